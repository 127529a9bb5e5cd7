/*
 * Renders air drop entities through GeckoLib with an inline model whose geometry, texture and
 * animation paths are the same for every drop. Each frame, preRender hides the parachute bone once
 * the entity reports it has landed and, until then, turns the pose about the vertical axis by an
 * angle that grows with the entity's age, then hands off to the base renderer.
 */
package syvilor.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import syvilor.entity.AirDropEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/**
 * GeckoLib renderer for air drops; the model, texture and animation all come from the
 * syvilor namespace.
 */
public class AirDropEntityRenderer extends GeoEntityRenderer<AirDropEntity> {

    public AirDropEntityRenderer(EntityRendererProvider.Context context) {
        // The anonymous model ignores the animatable it is given, so every air drop shares these
        // three resources.
        super(context, new GeoModel<>() {
            @Override
            public ResourceLocation getModelResource(AirDropEntity animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/air_drop.geo.json");
            }

            @Override
            public ResourceLocation getTextureResource(AirDropEntity animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/air_drop.png");
            }

            @Override
            public ResourceLocation getAnimationResource(AirDropEntity animatable) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
            }
        });
        // Radius of the ground shadow, in blocks.
        this.shadowRadius = 0.6F;
    }

    @Override
    public void preRender(PoseStack poseStack, AirDropEntity animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
        // Hide the parachute once the drop has landed
        model.getBone("para").ifPresent(bone -> bone.setHidden(animatable.hasLanded()));
        // Slowly spin the drop while it is falling
        if (!animatable.hasLanded()) {
            // The angle is the tick count, interpolated by partialTick, times 0.6 degrees: at 100
            // ticks that is 60 degrees, about 12 degrees a second at 20 ticks a second.
            poseStack.mulPose(Axis.YP.rotationDegrees((animatable.tickCount + partialTick) * 0.6F));
        }
        // Bone visibility and rotation are set before this call so the base render draws with
        // them.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, colour);
    }
}
