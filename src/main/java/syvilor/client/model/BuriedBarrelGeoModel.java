/*
 * Gives GeckoLib the geo, texture and animation files for buried barrel block entities as fixed
 * paths in the syvilor namespace; none of the three methods reads the animatable, so every barrel
 * renders from the same assets.
 */
package syvilor.client.model;

import syvilor.blocks.entity.BuriedBarrelBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the buried barrel cache, under the same loot folders as the ammo box.
 */
public class BuriedBarrelGeoModel extends GeoModel<BuriedBarrelBlockEntity> {
    @Override
    public ResourceLocation getModelResource(BuriedBarrelBlockEntity animatable) {
        // The path is resolved under assets/syvilor, so moving or renaming the geo file breaks the
        // model until this string matches again.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/buried_barrel_cache.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(BuriedBarrelBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/buried_barrel_cache.png");
    }

    @Override
    public ResourceLocation getAnimationResource(BuriedBarrelBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/buried_barrel_cache.animation.json");
    }
}
