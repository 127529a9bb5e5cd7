/*
 * Points GeckoLib at the jacket block entity's mesh, texture and animation files, all in the
 * syvilor namespace. Each getter ignores the block entity it receives, so every jacket shares one
 * set of assets.
 */
package syvilor.client.model;

import syvilor.blocks.entity.JacketBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the jacket, under the same loot folders as the ammo box.
 */
public class JacketGeoModel extends GeoModel<JacketBlockEntity> {
    /**
     * Only the mesh path goes through a loot subfolder; the texture and animation paths sit
     * directly in their top folders.
     */
    @Override
    public ResourceLocation getModelResource(JacketBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/jacket.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(JacketBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/jacket.png");
    }

    @Override
    public ResourceLocation getAnimationResource(JacketBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/jacket.animation.json");
    }
}
