/*
 * Gives GeckoLib the safe's mesh, texture and animation locations in the syvilor namespace. The
 * block entity passed in is unused, so every safe resolves to the same three files on each call.
 */
package syvilor.client.model;

import syvilor.blocks.entity.SafeBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the safe, under the same loot folders as the ammo box.
 */
public class SafeGeoModel extends GeoModel<SafeBlockEntity> {
    /**
     * Only this mesh path includes the loot subfolder; texture and animation paths do not.
     */
    @Override
    public ResourceLocation getModelResource(SafeBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/safe.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SafeBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/safe.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SafeBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/safe.animation.json");
    }
}
