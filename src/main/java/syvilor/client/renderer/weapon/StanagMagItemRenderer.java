/*
 * Places the STANAG magazine model per display context and has GeckoLib draw it.
 * StanagMagItemModel supplies the model and its assets. Each renderByItem call pushes a pose,
 * applies a translate, two rotations and a scale, calls the parent renderer and pops the pose
 * again.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.m4a1.StanagMagItemModel;
import syvilor.items.firearm.AK74MagItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the STANAG magazine: one fixed transform for GUI and one for every other context,
 * both with the same 135 degree yaw and -15 degree pitch.
 */
public class StanagMagItemRenderer extends GeoItemRenderer<AK74MagItem> {

    public StanagMagItemRenderer() {
        super(new StanagMagItemModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Paired with the popPose below; without it the scale would stay on the caller's stack.
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            poseStack.translate(0.6F, -0.5F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            // Scale and rotation leave the origin fixed, so the model origin sits at (0.5, 0.3,
            // 0.5), centred on x and z of a 0 to 1 span.
            poseStack.translate(0.5f, 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.15f, 0.15f, 0.15f);
        }

        // This runs before popPose so the transform applies to the draw.
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
