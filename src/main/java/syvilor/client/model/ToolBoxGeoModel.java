/*
 * Tells GeckoLib where the tool box's mesh, texture and animation live in the syvilor namespace.
 * The getters ignore the block entity, so each tool box shares one fixed set of resources.
 */
package syvilor.client.model;

import syvilor.blocks.entity.ToolBoxBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Block-entity model for the tool box, under the same loot folders as the ammo box.
 */
public class ToolBoxGeoModel extends GeoModel<ToolBoxBlockEntity> {
    /**
     * The tool_box base name must stay the same across all three paths for the assets to remain
     * paired.
     */
    @Override
    public ResourceLocation getModelResource(ToolBoxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/tool_box.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ToolBoxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/tool_box.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ToolBoxBlockEntity animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/tool_box.animation.json");
    }
}
