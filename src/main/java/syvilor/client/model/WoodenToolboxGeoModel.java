/*
 * Tells GeckoLib where the wooden toolbox's mesh, texture and animation live in the syvilor
 * namespace. None of the getters reads the block entity, so every wooden toolbox shares one
 * constant set of resources.
 */
package syvilor.client.model;

import syvilor.blocks.entity.WoodenToolboxBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the wooden toolbox, under the same loot folders as the ammo box.
 */
public class WoodenToolboxGeoModel extends GeoModel<WoodenToolboxBlockEntity> {
    /**
     * Note wooden_toolbox is one word after the underscore, unlike tool_box in the other toolbox
     * model; the paths must match the asset file names exactly.
     */
    @Override
    public ResourceLocation getModelResource(WoodenToolboxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/wooden_toolbox.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(WoodenToolboxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/wooden_toolbox.png");
    }

    @Override
    public ResourceLocation getAnimationResource(WoodenToolboxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/wooden_toolbox.animation.json");
    }
}
