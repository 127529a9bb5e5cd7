/*
 * Points geckolib at fixed deadscav assets for the placed scav body block entity: one geometry
 * file, one texture and one animation file in the syvilor namespace. Every method ignores its
 * argument, so all bodies render alike.
 */
package syvilor.client.model;

import syvilor.blocks.entity.ScavBodyBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ScavBodyGeoModel extends GeoModel<ScavBodyBlockEntity> {
    @Override
    public ResourceLocation getModelResource(ScavBodyBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/deadscav.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ScavBodyBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/dead_scav.png");
    }
    @Override
    public ResourceLocation getAnimationResource(ScavBodyBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/deadscav.animation.json");
    }
}
