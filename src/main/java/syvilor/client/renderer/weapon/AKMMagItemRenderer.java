package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.items.firearm.AKMMagItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the AKM magazine: one fixed transform for GUI and one for every other context,
 * both with the same 135 degree yaw and -15 degree pitch.
 */
public class AKMMagItemRenderer extends GeoItemRenderer<AKMMagItem> {

    /**
     * Hands the AKM magazine's GeckoLib model and texture to the parent item renderer, with no
     * animation file named. It then sets a fixed placement per display context on each draw.
     * renderByItem wraps its translate, rotations and scale in a push/pop pair and draws through
     * the parent in between, so nothing leaks to the caller's stack.
     */
    public AKMMagItemRenderer() {
        // Because the animatable argument is never read, one pair of asset paths serves every
        // stack of this item.
        super(new GeoModel<AKMMagItem>() {
            @Override public ResourceLocation getModelResource(AKMMagItem animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/akm.geo.json"); }
            @Override public ResourceLocation getTextureResource(AKMMagItem animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm.png"); }
            @Override public ResourceLocation getAnimationResource(AKMMagItem animatable){ return null; }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        poseStack.pushPose();

        // The only test is for GUI. Every other ItemDisplayContext value shares the else branch.
        if (context == ItemDisplayContext.GUI) {
            poseStack.translate(0.6F, -0.5F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            // The pitch is applied to vertices before the yaw, so it tilts about the model's own X
            // axis. Swapping the two mulPose lines gives a different pose.
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            // Scale and rotation leave the origin fixed, so the model origin sits at (0.5, 0.3,
            // 0.5), halfway across x and z of a 0 to 1 span.
            poseStack.translate(0.5f, 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.15f, 0.15f, 0.15f);
        }

        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        // This restores the pose saved by pushPose and must pair with it one to one.
        poseStack.popPose();
    }
}
