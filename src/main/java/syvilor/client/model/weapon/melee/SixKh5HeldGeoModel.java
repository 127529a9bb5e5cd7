/*
 * Resolves the three resources PlayerLayerGeoModel asks for to draw the 6Kh5 bayonet in a player's
 * hand in third person. It overrides nothing else, so all bone handling comes from the base class.
 */
package syvilor.client.model.weapon.melee;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person held model for the 6Kh5 bayonet: its geometry and texture on the player_6kh5 player animation.
 */
public class SixKh5HeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/6kh5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // SixKh5IconModel uses this sheet too, so repainting it changes the icon as well.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6kh5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_6kh5.animation.json");
    }
}
