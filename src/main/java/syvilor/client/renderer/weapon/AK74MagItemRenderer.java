/*
 * Gives GeckoLib a model and a texture for the AK-74 magazine, with no animation file named, and
 * places that model for each display context before GeckoLib draws it. The constructor fixes the
 * model once. Each draw pushes a pose, stacks a translate, two rotations and a scale, hands the
 * stack to the parent renderer and then pops it.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.items.firearm.AK74MagItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the AK-74 6L20 magazine: one fixed transform for GUI and one for every other context,
 * both with the same 135 degree yaw and -15 degree pitch.
 */
public class AK74MagItemRenderer extends GeoItemRenderer<AK74MagItem> {

    public AK74MagItemRenderer() {
        // The anonymous model ignores its animatable argument, so every stack of this item
        // resolves to the same two assets.
        super(new GeoModel<AK74MagItem>() {
            @Override public ResourceLocation getModelResource(AK74MagItem animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/6l20.geo.json"); }
            @Override public ResourceLocation getTextureResource(AK74MagItem animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l20.png"); }
            @Override public ResourceLocation getAnimationResource(AK74MagItem animatable){ return null; }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Keeps the transforms below local to this item; without the matching popPose they would
        // carry into whatever is drawn next with this stack.
        poseStack.pushPose();

        if (context == ItemDisplayContext.GUI) {
            // The stack applies calls to vertices in reverse order: scale, then pitch, then yaw,
            // then this offset. So the model origin lands at (0.6, -0.5, 0).
            poseStack.translate(0.6F, -0.5F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            // A scale of 0.4 against 0.15 in the other branch draws the GUI icon about 2.7 times
            // larger.
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            poseStack.translate(0.5f, 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.15f, 0.15f, 0.15f);
        }

        // This must run before popPose so the parent draws with the transformed matrix.
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
