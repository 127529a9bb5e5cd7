/*
 * Renders the Saiga-9 held in third person as a player layer, with fixed geo, texture and
 * animation files.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person held model for the Saiga-9: its geometry and texture on the player_akm player animation.
 */
public class Saiga9HeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/saiga9.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga9.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // A fixed file rather than a WeaponOverlayAnimation lookup, so a pushed carry animation
        // does not change it; it is the same player_akm file the AKS-74U handguard falls back to.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json");
    }
}
