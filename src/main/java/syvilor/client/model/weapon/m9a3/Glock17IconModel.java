package syvilor.client.model.weapon.m9a3;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the Glock 17: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class Glock17IconModel extends GeoModel<Glock17IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(Glock17IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/glock17_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Glock17IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Glock17IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/glock17.animation.json");
    }
}
