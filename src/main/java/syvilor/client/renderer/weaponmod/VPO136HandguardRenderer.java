/*
 * Draws the handguard through GeckoLib with a placement chosen by display context. In the
 * inventory slot it is shifted 0.3 along X and scaled to 0.35, and elsewhere it is shifted by
 * 0.5/0.35/0.5 and scaled to 0.16, with a 90° turn about Y in both cases.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.VPO136HandguardModel;
import syvilor.items.weaponmod.VPO136HandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for the VPO-136 handguard. Both the GUI and the non-GUI paths apply
 * a 90° YP rotation; only translation and scale differ.
 */
public class VPO136HandguardRenderer extends GeoItemRenderer<VPO136HandguardItem> {
    // Placement of the model in the inventory slot
    private static final float GUI_POS_X = 0.3f;
    /**
     * Equal to zero, so the slot placement moves the model along X only.
     */
    private static final float GUI_POS_Y = -0.00f;
    private static final float GUI_SCALE = 0.35f;

    public VPO136HandguardRenderer() {
        super(new VPO136HandguardModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Saved here and restored after the super call, so the caller's stack leaves this method
        // unchanged.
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
