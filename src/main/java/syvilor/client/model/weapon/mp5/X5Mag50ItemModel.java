/*
 * Gives GeckoLib the geometry and texture for the X5 magazine item, both in the syvilor namespace,
 * and names no animation file for it.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.items.firearm.X5Mag50Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model for {@link X5Mag50Item}.
 */
public class X5Mag50ItemModel extends GeoModel<X5Mag50Item> {

    @Override
    public ResourceLocation getModelResource(X5Mag50Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/magazine/x_5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(X5Mag50Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/x_5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(X5Mag50Item animatable) {
        // No animation resource is supplied, for every item instance alike, so nothing here needs
        // an animation file to exist.
        return null;
    }
}
