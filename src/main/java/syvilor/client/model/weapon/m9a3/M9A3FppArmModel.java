/*
 * Supplies the GeckoLib resources for the first-person arm model from three locations given at
 * construction. The geometry and texture pass through FppArmAssets before use, while the animation
 * location is returned as given.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.weapon.FppArmAssets;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class M9A3FppArmModel extends GeoModel<M9A3ArmAnimatable> {

    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public M9A3FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(M9A3ArmAnimatable animatable) {
        // Resolved on every call rather than cached.
        return FppArmAssets.geo(geo);
    }

    @Override
    public ResourceLocation getTextureResource(M9A3ArmAnimatable animatable) {
        return FppArmAssets.texture(texture);
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3ArmAnimatable animatable) {
        return animation;
    }
}
