/*
 * Draws the MK12 gas block item through its GeckoLib model inside a pushed pose. GUI slots get the
 * tuned offset, a 135° yaw, a -15° pitch and a 1.2 scale; every other context gets a fixed
 * in-world offset, a 90° yaw and a 0.3 scale.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.MK12GasBlockModel;
import syvilor.items.weaponmod.MK12GasBlockItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * GeckoLib renderer for the MK12 gas block, with hand-set GUI and in-world
 * framing.
 */
public class MK12GasBlockRenderer extends GeoItemRenderer<MK12GasBlockItem> {

    // GUI slot placement and scale.
    private static final float GUI_POS_X = 0.7f;
    private static final float GUI_POS_Y = -0.6f;
    private static final float GUI_SCALE = 1.2f;

    public MK12GasBlockRenderer() {
        super(new MK12GasBlockModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                             PoseStack poseStack, MultiBufferSource bufferSource,
                             int packedLight, int packedOverlay) {
        // The push here and the pop after the base render confine these transforms to this item.
        poseStack.pushPose();
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(135f));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15f));
            // At 1.2, the GUI model is four times its in-world size of 0.3.
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            // Used for all non-GUI contexts.
            poseStack.translate(0.5f, 0.4f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.3f, 0.3f, 0.3f);
        }
        super.renderByItem(stack, displayContext, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
