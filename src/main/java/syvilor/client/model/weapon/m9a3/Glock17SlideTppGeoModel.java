/*
 * Supplies the geometry, texture and player animation for a separate slide mesh drawn with the
 * Glock 17 third-person layer. Its texture and animation file are the same ones that
 * Glock17HeldGeoModel and Glock17HolsterGeoModel return.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person Glock 17 slide, drawn over the held Glock 17 with the same player animation.
 */
public class Glock17SlideTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/receiver/gslide.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // If this path changes without the one in Glock17HeldGeoModel, the slide and the frame
        // play different clips.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_glock17.animation.json");
    }
}
