/*
 * Gives GeckoLib the PC block entity's mesh, texture and animation locations in the syvilor
 * namespace. The getters return constants and ignore the block entity, so all PCs share one model.
 */
package syvilor.client.model;

import syvilor.blocks.entity.PcBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the PC, under the same loot folders as the ammo box.
 */
public class PcGeoModel extends GeoModel<PcBlockEntity> {
    /**
     * Changing the base name here without renaming the texture and animation keeps the three
     * resources out of step.
     */
    @Override
    public ResourceLocation getModelResource(PcBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/pc.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PcBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/pc.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PcBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/pc.animation.json");
    }
}
