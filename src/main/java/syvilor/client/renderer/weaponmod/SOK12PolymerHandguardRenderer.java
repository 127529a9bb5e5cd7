/*
 * Draws the polymer handguard through GeckoLib, placed by display context. In the inventory slot
 * it is moved by the GUI constants, turned 135° about Y, tilted -15° about X and shrunk to 0.25.
 * Elsewhere it is moved by 0.5/0.35/0.5, turned 90° about Y and shrunk to 0.16.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.SOK12PolymerHandguardModel;
import syvilor.items.weaponmod.SOK12PolymerHandguardItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for the SOK-12 polymer handguard. The GUI path rotates 135° around Y
 * and -15° around X; the non-GUI path rotates 90° around Y.
 */
public class SOK12PolymerHandguardRenderer extends GeoItemRenderer<SOK12PolymerHandguardItem> {
    // Placement of the model in the inventory slot
    private static final float GUI_POS_X = 0.55f;
    private static final float GUI_POS_Y = 0.10f;
    private static final float GUI_SCALE = 0.25f;

    public SOK12PolymerHandguardRenderer() {
        super(new SOK12PolymerHandguardModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            poseStack.translate(GUI_POS_X, GUI_POS_Y, 0);
            // Each mulPose multiplies onto the stack, so the X tilt reaches the model before the Y
            // turn; swapping these two lines gives a different final orientation.
            poseStack.mulPose(Axis.YP.rotationDegrees(135f));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15f));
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
