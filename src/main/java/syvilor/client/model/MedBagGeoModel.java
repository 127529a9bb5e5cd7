/*
 * Points GeckoLib at the medical bag's mesh, texture and animation files in the syvilor namespace.
 * The block entity argument is never read, so every medical bag draws and animates from the same
 * three files.
 */
package syvilor.client.model;

import syvilor.blocks.entity.MedBagBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the SMU06 medical bag, under the same loot folders as the ammo box.
 */
public class MedBagGeoModel extends GeoModel<MedBagBlockEntity> {
    /**
     * The smu06 suffix appears in all three file names, so renaming one asset means updating the
     * others to keep them paired.
     */
    @Override
    public ResourceLocation getModelResource(MedBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/medbag_smu06.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MedBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/medbag_smu06.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MedBagBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/medbag_smu06.animation.json");
    }
}
