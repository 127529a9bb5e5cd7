package syvilor.client.model.weapon.sks;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the SKS: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class SKSIconModel extends GeoModel<SKSIconAnimatable> {
    @Override
    public ResourceLocation getModelResource(SKSIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/sks_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SKSIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/sks.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SKSIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/sks.animation.json");
    }
}
