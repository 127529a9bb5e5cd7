/*
 * Returns the ground cache's model, texture and animation to GeckoLib as constant namespaced
 * paths, the same for every ground cache block entity since the animatable is never consulted.
 */
package syvilor.client.model;

import syvilor.blocks.entity.GroundCacheBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the ground cache, under the same loot folders as the ammo box.
 */
public class GroundCacheGeoModel extends GeoModel<GroundCacheBlockEntity> {
    @Override
    public ResourceLocation getModelResource(GroundCacheBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/ground_cache.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(GroundCacheBlockEntity animatable) {
        // ResourceLocation rejects uppercase letters and spaces in a path, so a renamed asset file
        // must keep a lowercase name for this lookup to build.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ground_cache.png");
    }

    @Override
    public ResourceLocation getAnimationResource(GroundCacheBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/ground_cache.animation.json");
    }
}
