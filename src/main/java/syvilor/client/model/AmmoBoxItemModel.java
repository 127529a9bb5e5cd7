/*
 * Supplies the ammo box item's geometry, texture and animation through FrozenGuiGeoModel, using
 * the same three syvilor paths as the block entity model; each method ignores the item passed in.
 */
package syvilor.client.model;

import syvilor.items.AmmoBoxItem;

import net.minecraft.resources.ResourceLocation;

public class AmmoBoxItemModel extends FrozenGuiGeoModel<AmmoBoxItem> {
    @Override
    public ResourceLocation getModelResource(AmmoBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/loot/ammo_box.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AmmoBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ammo_box.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AmmoBoxItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/ammo_box.animation.json");
    }
}
