/*
 * Renders the Colt A2 rear sight item through its GeckoLib model, choosing a GUI or in-world
 * transform by display context. In both cases it then shifts the model along Z by a fixed offset
 * before the base GeckoLib render.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.ColtA2RearSightModel;
import syvilor.items.weaponmod.ColtA2RearSightItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class ColtA2RearSightRenderer extends GeoItemRenderer<ColtA2RearSightItem> {
    private static final float GUI_POS_X = -1.6f;
    private static final float GUI_POS_Y = -0.3f;
    private static final float GUI_SCALE = 0.8f;
    // Z offset applied to the model in every display context.
    private static final float MODEL_OFFSET_Z = 2.1875f;   // 3.5 * 0.625

    public ColtA2RearSightRenderer() {
        super(new ColtA2RearSightModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                            PoseStack poseStack, MultiBufferSource bufferSource,
                            int packedLight, int packedOverlay) {
        // Popped after rendering, so the caller's pose is restored.
        poseStack.pushPose();
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            poseStack.translate(0.5f, 0.45f, 0.55f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.2f, 0.2f, 0.2f);
        }
        // Applied after the context scale, so the offset is in model units: in-world it moves the
        // model 2.1875 × 0.2 = 0.4375 block units, and in the GUI 2.1875 × 0.8 = 1.75, along the
        // axis left by the 90° yaw.
        poseStack.translate(0, 0, MODEL_OFFSET_Z);
        super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
