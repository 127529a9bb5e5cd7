/*
 * Stores the geometry, texture and animation locations passed to the constructor and hands them to
 * GeckoLib for the 6Kh5 first-person arms. The geometry and texture locations go through
 * FppArmAssets on every request, while the animation location is returned exactly as supplied.
 */
package syvilor.client.model.weapon.melee;

import syvilor.client.model.weapon.FppArmAssets;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** First-person arm model for the 6Kh5 melee weapon — resources are supplied by the caller. */
public class SixKh5FppArmModel extends GeoModel<SixKh5ArmAnimatable> {
    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public SixKh5FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(SixKh5ArmAnimatable animatable) {
        return FppArmAssets.geo(geo);
    }

    @Override
    public ResourceLocation getTextureResource(SixKh5ArmAnimatable animatable) {
        return FppArmAssets.texture(texture);
    }

    @Override
    public ResourceLocation getAnimationResource(SixKh5ArmAnimatable animatable) {
        // Unlike the other two getters, this one does no FppArmAssets lookup.
        return animation;
    }
}
