/*
 * Returns constant player-rig locations for the 14.5-inch AR-15 barrel; none of the getters read
 * the animatable, so every instance draws identically.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Player-rig geometry for the moddable 14.5" M4A1 barrel.
 */
public class AR15Barrel145TppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/barrel/ar15_14.5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Draws from the shared m4a1.png sheet, the same one the held M4A1 model uses.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Uses the M4A1 rig animation, passed through WeaponOverlayAnimation.resolve as for the
        // other M4A1 parts.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json"));
    }
}
