/*
 * Points GeckoLib at the ammo box block entity's geometry, texture and animation files in the
 * syvilor namespace; every method ignores the block entity passed in and returns the same fixed
 * path.
 */
package syvilor.client.model;

import syvilor.blocks.entity.AmmoBoxBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AmmoBoxGeoModel extends GeoModel<AmmoBoxBlockEntity> {
    @Override
    public ResourceLocation getModelResource(AmmoBoxBlockEntity animatable) {
        // The item model uses this same geometry path, so the placed box and the item share one
        // mesh.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/ammo_box.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AmmoBoxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ammo_box.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AmmoBoxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/ammo_box.animation.json");
    }
}
