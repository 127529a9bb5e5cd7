/*
 * Gives GeckoLib the sports bag's mesh, texture and animation locations in the syvilor namespace.
 * Each getter returns a constant and ignores the block entity, so all sports bags share the same
 * assets.
 */
package syvilor.client.model;

import syvilor.blocks.entity.SportsBagBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the sports bag, under the same loot folders as the ammo box.
 */
public class SportsBagGeoModel extends GeoModel<SportsBagBlockEntity> {
    /**
     * The shared base name sports_bag ties the three files together; a rename has to touch all
     * three paths.
     */
    @Override
    public ResourceLocation getModelResource(SportsBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/sports_bag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SportsBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/sports_bag.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SportsBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/sports_bag.animation.json");
    }
}
