/*
 * Tells GeckoLib where the wooden crate's mesh, texture and animation live in the syvilor
 * namespace. The block entity passed in is unused, so every wooden crate renders and animates from
 * these same fixed files.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WoodenCrateBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the wooden crate, under the same loot folders as the ammo box.
 */
public class WoodenCrateGeoModel extends GeoModel<WoodenCrateBlockEntity> {
    /**
     * The wooden_crate base name links all three assets, so a rename must change each path
     * together.
     */
    @Override
    public ResourceLocation getModelResource(WoodenCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/wooden_crate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/wooden_crate.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WoodenCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/wooden_crate.animation.json");
    }
}
