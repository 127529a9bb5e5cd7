/*
 * Renders the AR carry handle item through GeckoLib. renderByItem brackets the base render with
 * push and pop. Inside, it applies a context-dependent translate, a 90° Y rotation and a uniform
 * scale: constants give the GUI a raised, slightly smaller icon, and one inline placement covers
 * all other contexts.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.ARCarryHandleModel;
import syvilor.items.weaponmod.ARCarryHandleItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ARCarryHandleRenderer extends GeoItemRenderer<ARCarryHandleItem> {
    /**
     * GUI placement. Unlike the handguards, the icon is also raised 0.2 on Y and scaled to 0.30.
     * Both offsets are in block units because the translate comes before the scale.
     */
    private static final float GUI_POS_X = 0.35f;
    private static final float GUI_POS_Y = 0.2f;
    private static final float GUI_SCALE = 0.30f;

    public ARCarryHandleRenderer() {
        super(new ARCarryHandleModel());
    }

    @Override
    @SuppressWarnings("deprecation")
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        // Balanced by popPose after the super call, so the handle's transforms do not affect later
        // draws.
        poseStack.pushPose();

        if (transformType == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0.0f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            // Non-GUI contexts: 0.5 on X, 0.45 up, 0.55 on Z, at 0.2 scale.
            poseStack.translate(0.5f, 0.45f, 0.55f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90.0f));
            poseStack.scale(0.2f, 0.2f, 0.2f);
        }

        super.renderByItem(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
