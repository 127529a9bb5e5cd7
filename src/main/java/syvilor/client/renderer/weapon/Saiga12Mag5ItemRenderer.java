/*
 * Hands GeckoLib the Saiga-12 five-round magazine model and texture, naming no animation file, and
 * sets the model's placement on every draw. The constructor builds the model source once.
 * renderByItem pushes a pose, applies either the GUI transform or the shared one for every other
 * context, draws through the parent renderer and pops the pose.
 */
package syvilor.client.renderer.weapon;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.items.firearm.Saiga12Mag5Item;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

/**
 * Renders the Saiga-12 5-round magazine: one fixed transform for GUI and one for every other context,
 * both with the same 135 degree yaw and -15 degree pitch.
 */
public class Saiga12Mag5ItemRenderer extends GeoItemRenderer<Saiga12Mag5Item> {

    public Saiga12Mag5ItemRenderer() {
        // The anonymous model ignores the animatable passed in, so every instance maps to these
        // two assets.
        super(new GeoModel<Saiga12Mag5Item>() {
            @Override public ResourceLocation getModelResource(Saiga12Mag5Item animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/saiga12mag.geo.json"); }
            @Override public ResourceLocation getTextureResource(Saiga12Mag5Item animatable){ return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga12.png"); }
            @Override public ResourceLocation getAnimationResource(Saiga12Mag5Item animatable){ return null; }
        });
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Isolates this item's transform; a missing popPose would shift everything drawn after it
        // with this stack.
        poseStack.pushPose();

        // Only GUI gets the larger scale. Hand, head, ground and frame contexts all fall to the
        // else branch.
        if (context == ItemDisplayContext.GUI) {
            poseStack.translate(0.6F, -0.5F, 0.0F);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            // Pitch reaches vertices before yaw, tilting about the model's own X axis. Reordering
            // these two lines changes the pose.
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            // A scale of 0.4 against 0.15 below makes the GUI icon about 2.7 times larger.
            poseStack.scale(0.4f, 0.4f, 0.4f);
        } else {
            poseStack.translate(0.5f, 0.3f, 0.5f);
            poseStack.mulPose(Axis.YP.rotationDegrees(135.0F));
            poseStack.mulPose(Axis.XP.rotationDegrees(-15.0F));
            poseStack.scale(0.15f, 0.15f, 0.15f);
        }

        // This must stay between push and pop so the parent draws with this matrix.
        super.renderByItem(stack, context, poseStack, bufferSource, packedLight, packedOverlay);
        poseStack.popPose();
    }
}
