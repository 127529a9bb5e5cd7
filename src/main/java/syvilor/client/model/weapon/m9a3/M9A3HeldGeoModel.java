/*
 * Gives the M9A3 third-person held layer its geometry, texture and player animation.
 * Glock17HeldGeoModel extends it and overrides all three lookups, so editing these methods leaves
 * the Glock unchanged, while any other behaviour added here does reach it.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person held model for the M9A3: its geometry and texture on the player_m9a3 player animation.
 */
public class M9A3HeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/m9a3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // M9A3HolsterGeoModel returns this same file.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_m9a3.animation.json");
    }
}
