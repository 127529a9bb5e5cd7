/*
 * Supplies GeckoLib with the geometry, texture and animation for the MP133 first-person arms, all
 * three fixed at construction. Geometry and texture locations pass through FppArmAssets before
 * use, while the animation location is handed back as given.
 */
package syvilor.client.model.weapon.mp133;

import syvilor.client.model.weapon.FppArmAssets;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MP133FppArmModel extends GeoModel<MP133ArmAnimatable> {

    private final ResourceLocation geo;
    private final ResourceLocation texture;
    private final ResourceLocation animation;

    public MP133FppArmModel(ResourceLocation geo, ResourceLocation texture, ResourceLocation animation) {
        this.geo = geo;
        this.texture = texture;
        this.animation = animation;
    }

    @Override
    public ResourceLocation getModelResource(MP133ArmAnimatable a) {
        return FppArmAssets.geo(geo);
    }

    @Override
    public ResourceLocation getTextureResource(MP133ArmAnimatable a) {
        return FppArmAssets.texture(texture);
    }

    @Override
    public ResourceLocation getAnimationResource(MP133ArmAnimatable a) {
        // Returned unchanged, unlike geometry and texture, so the arms always use the animation
        // file passed to the constructor.
        return animation;
    }
}
