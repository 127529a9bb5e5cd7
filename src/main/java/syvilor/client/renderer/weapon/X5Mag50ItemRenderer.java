/*
 * Positions the X-5 50-round drum model per display context and lets GeckoLib draw it.
 * X5Mag50ItemModel supplies the model and its assets. renderByItem pushes a pose, stacks a
 * translate, two rotations and a scale, calls the parent renderer and then pops the pose.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.client.model.weapon.mp5.X5Mag50ItemModel;
import syvilor.items.firearm.X5Mag50Item;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the X-5 50-round drum: one fixed transform for GUI and one for every other context,
 * both with the same 135 degree yaw and -15 degree pitch.
 */
public class X5Mag50ItemRenderer extends GeoItemRenderer<X5Mag50Item> {

    public X5Mag50ItemRenderer() {
        super(new X5Mag50ItemModel());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Keeps the transform local; without the popPose below it would leak into later draws.
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            // Vertices get the scale first and this offset last, so the model origin lands at
            // (0.6, -0.5, 0).
            poseStack.translate(0.6F, -0.5F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            poseStack.translate(0.5f, 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            // A scale of 0.15 here against 0.4 in GUI makes in-world and held views about 2.7
            // times smaller.
            poseStack.scale(0.15f, 0.15f, 0.15f);
        }

        // This stays inside the pushed pose so the transform reaches the draw.
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
