/*
 * Draws the rail model through GeckoLib, turning it 90° about Y in every display context and
 * choosing offset and scale by context. The inventory slot gets 0.4/0.20/0 and 0.35, and every
 * other context gets 0.4/0.50/0.6 and 0.20.
 */
package syvilor.client.renderer.weaponmod;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weaponmod.TWSDogLegRailModel;
import syvilor.items.weaponmod.TWSDogLegRailItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renderer for the TWS dog-leg rail. Both the GUI and the non-GUI paths apply
 * a 90° YP rotation; only translation and scale differ.
 */
public class TWSDogLegRailRenderer extends GeoItemRenderer<TWSDogLegRailItem> {
    public TWSDogLegRailRenderer() {
        super(new TWSDogLegRailModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            poseStack.translate(0.4f, 0.20f, 0);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.35f, 0.35f, 0.35f);
        } else {
            // The stack applies scale, then turn, then offset to the model, so these offsets are
            // in the caller's units and are not scaled by 0.20.
            poseStack.translate(0.4f, 0.50f, 0.6f);
            poseStack.mulPose(Axis.YP.rotationDegrees(90f));
            poseStack.scale(0.20f, 0.20f, 0.20f);
        }

        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
