/*
 * Maps the Rotor43SuppressorItem to its GeckoLib resources: a fixed suppressor geometry file and
 * texture in the syvilor namespace. They are the same for every item instance, because the
 * animatable argument is never read.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.Rotor43SuppressorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Rotor 43 5.56x
 */
public class Rotor43SuppressorModel extends GeoModel<Rotor43SuppressorItem> {
    @Override
    public ResourceLocation getModelResource(Rotor43SuppressorItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/suppressor/r43_556.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Rotor43SuppressorItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/r43_556.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Rotor43SuppressorItem animatable) {
        // No animation resource path is given; null is returned instead.
        return null;
    }
}
