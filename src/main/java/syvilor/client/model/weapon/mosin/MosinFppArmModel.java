/*
 * Stores the geometry, texture and animation locations passed to the constructor and hands them to
 * GeckoLib for the Mosin first-person arms. The geometry and texture locations go through
 * FppArmAssets on every request, while the animation location is returned exactly as supplied.
 */
package syvilor.client.model.weapon.mosin;

import syvilor.client.model.weapon.FppArmAssets;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** First-person arm model for the Mosin rifle — resources are supplied by the caller. */
public class MosinFppArmModel extends GeoModel<MosinArmAnimatable> {
    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public MosinFppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(MosinArmAnimatable animatable) {
        return FppArmAssets.geo(geo);
    }

    @Override
    public ResourceLocation getTextureResource(MosinArmAnimatable animatable) {
        return FppArmAssets.texture(texture);
    }

    @Override
    public ResourceLocation getAnimationResource(MosinArmAnimatable animatable) {
        // Unlike the geometry and texture getters, this one returns the constructor value with no
        // FppArmAssets lookup.
        return animation;
    }
}
