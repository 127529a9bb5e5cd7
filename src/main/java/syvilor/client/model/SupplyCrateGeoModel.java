/*
 * Tells GeckoLib where the supply crate's mesh, texture and animation live in the syvilor
 * namespace. The block entity argument is never consulted, so every supply crate renders and
 * animates from these same fixed files.
 */
package syvilor.client.model;

import syvilor.blocks.entity.SupplyCrateBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the supply crate, under the same loot folders as the ammo box.
 */
public class SupplyCrateGeoModel extends GeoModel<SupplyCrateBlockEntity> {
    /**
     * Only the geometry goes under the loot subfolder; texture and animation stay in their flat
     * folders.
     */
    @Override
    public ResourceLocation getModelResource(SupplyCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/supply_crate.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SupplyCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/supply_crate.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SupplyCrateBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/supply_crate.animation.json");
    }
}
