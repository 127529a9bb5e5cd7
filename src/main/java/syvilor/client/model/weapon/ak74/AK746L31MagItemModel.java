/*
 * Gives the standalone 6L31 magazine item its GeckoLib geometry and texture, taken from the
 * moding/magazine path rather than the third-person tpp_gun copy.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.items.firearm.AK746L31MagItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Model for the standalone 6L31 magazine item {@link AK746L31MagItem}; it has no animations.
 */
public class AK746L31MagItemModel extends GeoModel<AK746L31MagItem> {
    @Override
    public ResourceLocation getModelResource(AK746L31MagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/magazine/6l31.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK746L31MagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l31.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AK746L31MagItem animatable) {
        // Null stands for no animation file, so any change that adds animations to this item has
        // to return a resource here.
        return null;
    }
}
