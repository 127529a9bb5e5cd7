/*
 * Draws the handguard item through GeckoLib with one of two fixed placements chosen by display
 * context. In the inventory slot it uses the GUI constants and a 0.35 scale, and in every other
 * context a 0.5/0.35/0.5 offset and a 0.16 scale, with the same 90° turn about Y in both.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.MTU002SHandguardModel;
import syvilor.items.weaponmod.MTU002SHandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for the MTU-002S handguard. Both the GUI and the non-GUI paths
 * apply a 90° YP rotation; only translation and scale differ.
 */
public class MTU002SHandguardRenderer extends GeoItemRenderer<MTU002SHandguardItem> {
    // Placement of the model in the inventory slot
    private static final float GUI_POS_X = 0.1f;
    /**
     * Written as -0.00f but equal to zero, so in the slot the model is shifted along X only.
     */
    private static final float GUI_POS_Y = -0.00f;
    private static final float GUI_SCALE = 0.35f;

    public MTU002SHandguardRenderer() {
        super(new MTU002SHandguardModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Paired with the pop below, this push keeps these transforms from leaking into whatever
        // the caller draws next on the same stack.
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(GUI_SCALE, GUI_SCALE, GUI_SCALE);
        } else {
            poseStack.translate(0.5f, 0.35f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.16f, 0.16f, 0.16f);
        }

        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
