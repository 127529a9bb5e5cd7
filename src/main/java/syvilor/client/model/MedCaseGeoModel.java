/*
 * Points GeckoLib at the medical case's mesh, texture and animation files in the syvilor
 * namespace. None of the getters reads its argument, so each medical case shares identical assets
 * whatever its state.
 */
package syvilor.client.model;

import syvilor.blocks.entity.MedCaseBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the medical case, under the same loot folders as the ammo box.
 */
public class MedCaseGeoModel extends GeoModel<MedCaseBlockEntity> {
    /**
     * The geometry is the only path inside the loot subfolder; the other two paths use the flat
     * folders.
     */
    @Override
    public ResourceLocation getModelResource(MedCaseBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/med_case.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MedCaseBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/med_case.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MedCaseBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/med_case.animation.json");
    }
}
