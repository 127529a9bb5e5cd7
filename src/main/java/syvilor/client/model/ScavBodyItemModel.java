package syvilor.client.model;

import syvilor.items.ScavBodyItem;

import net.minecraft.resources.ResourceLocation;

/**
 * Item model for {@link ScavBodyItem} — the same deadscav geckolib asset used to render
 * the placed body block.
 */
public class ScavBodyItemModel extends FrozenGuiGeoModel<ScavBodyItem> {

    /**
     * These three paths mirror ScavBodyGeoModel, so the item shows the same model, texture and
     * animation as the placed block.
     */
    @Override
    public ResourceLocation getModelResource(ScavBodyItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/deadscav.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavBodyItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/block/dead_scav.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavBodyItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/deadscav.animation.json");
    }
}
