/*
 * Hands GeckoLib constant geo, texture and animation locations for filing cabinet block entities;
 * the animatable argument is ignored, so all cabinets share one set of files.
 */
package syvilor.client.model;

import syvilor.blocks.entity.FilingCabinetBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the filing cabinet, under the same loot folders as the ammo box.
 */
public class FilingCabinetGeoModel extends GeoModel<FilingCabinetBlockEntity> {
    @Override
    public ResourceLocation getModelResource(FilingCabinetBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/filing_cabinet.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(FilingCabinetBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/filing_cabinet.png");
    }

    @Override
    public ResourceLocation getAnimationResource(FilingCabinetBlockEntity animatable) {
        // GeckoLib applies animations by bone name, so the bones keyed in this animation file must
        // exist in the geo file above.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/filing_cabinet.animation.json");
    }
}
