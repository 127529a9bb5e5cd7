/*
 * Gives GeckoLib the VPO-101 five-round magazine model and texture, naming no animation file, and
 * fixes the model's placement per display context. Construction builds the model source once. Each
 * draw then pushes a pose, applies translate, yaw, pitch and scale in that call order, draws
 * through the parent renderer and pops the pose, so the caller's stack is left as it was.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.items.firearm.VPO101Mag5Item;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the VPO-101 5-round magazine: one fixed transform for GUI and one for every other context,
 * both with the same 135 degree yaw and -15 degree pitch.
 */
public class VPO101MagItemRenderer extends GeoItemRenderer<VPO101Mag5Item> {

    public VPO101MagItemRenderer() {
        // The anonymous model never reads its argument, so every instance resolves to the same
        // paths.
        super(new GeoModel<VPO101Mag5Item>() {
            @Override public ResourceLocation getModelResource(VPO101Mag5Item animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/vpo101mag.geo.json"); }
            @Override public ResourceLocation getTextureResource(VPO101Mag5Item animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/vpo101.png"); }
            @Override public ResourceLocation getAnimationResource(VPO101Mag5Item animatable){ return null; }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Saves the incoming pose; the popPose at the end must match it one to one.
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            // Worked example: a point one unit along model +X scales to 0.4. The yaw turns it to
            // about (-0.283, 0, -0.283), and this offset takes it to about (0.317, -0.5, -0.283).
            poseStack.translate(0.6F, -0.5F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            poseStack.translate(0.5f, 0.3f, 0.5f);
            // Vertices see the pitch before this yaw, so the tilt is about the model's own X axis.
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.15f, 0.15f, 0.15f);
        }

        // This must precede popPose so the parent draws with this matrix.
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
