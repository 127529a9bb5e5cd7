/*
 * Renders the AK103 magazine item through GeckoLib, with one fixed geometry and texture and no
 * animation resource. renderByItem saves the pose and applies a GUI transform or a general one. It
 * then lets the parent draw and restores the pose, so no transform outlives the call.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.items.firearm.AK103MagItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AK103MagItemRenderer extends GeoItemRenderer<AK103MagItem> {

    public AK103MagItemRenderer() {
        super(new GeoModel<AK103MagItem>() {
            @Override public ResourceLocation getModelResource(AK103MagItem animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/6l23.geo.json"); }
            @Override public ResourceLocation getTextureResource(AK103MagItem animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l23.png"); }
            @Override public ResourceLocation getAnimationResource(AK103MagItem animatable){ return null; }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The push is matched by the pop after the parent draw, so the caller's pose is left
        // unchanged.
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            // Because this translation is applied first, the 0.6 and -0.5 offsets are not shrunk
            // by the 0.4 scale that follows.
            poseStack.translate(0.6F, -0.5F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            // Every non-GUI context, such as hand or ground, shares this one placement: a
            // 0.5/0.3/0.5 offset and a 0.15 scale.
            poseStack.translate(0.5f, 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.15f, 0.15f, 0.15f);
        }

        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
