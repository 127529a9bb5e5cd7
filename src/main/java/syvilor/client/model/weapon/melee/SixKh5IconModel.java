package syvilor.client.model.weapon.melee;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the 6Kh5 bayonet: a separate icon geo with the blade's own texture and
 * first-person animation file.
 */
public class SixKh5IconModel extends GeoModel<SixKh5IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(SixKh5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/6kh5_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SixKh5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6kh5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SixKh5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/6kh5.animation.json");
    }
}
