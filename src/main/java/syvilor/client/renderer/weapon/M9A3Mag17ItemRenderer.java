/*
 * Places the M9A3 17-round magazine model per display context and lets GeckoLib draw it. The model
 * and its assets come from M9A3Mag17ItemModel. renderByItem pushes a pose, applies a translate,
 * two rotations and a scale, calls the parent renderer and then pops the pose.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.m9a3.M9A3Mag17ItemModel;
import syvilor.items.firearm.M9A3Mag17Item;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the M9A3 17-round magazine: one fixed transform for GUI and one for every other context,
 * both with the same 135 degree yaw and -15 degree pitch.
 */
public class M9A3Mag17ItemRenderer extends GeoItemRenderer<M9A3Mag17Item> {

    public M9A3Mag17ItemRenderer() {
        super(new M9A3Mag17ItemModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Without this save and the popPose below, the offset and scale would stay on the caller's
        // stack.
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            // Worked example: a model point one unit along +X becomes 0.4 after scaling. The 135
            // degree yaw turns it to about (-0.283, 0, -0.283), and this offset moves it to about
            // (0.317, -0.5, -0.283).
            poseStack.translate(0.6F, -0.5F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            poseStack.translate(0.5f, 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.15f, 0.15f, 0.15f);
        }

        // This runs inside the pushed pose so the parent sees the transform.
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
