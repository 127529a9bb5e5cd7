/*
 * Supplies fixed third-person geometry, texture and animation locations for the TWS Dog Leg rail
 * on the player rig, ignoring the animatable passed to each getter.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person (player-rig) model for the TWS Dog Leg rail.
 */
public class TWSDogLegRailTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/receiver/dog_leg_rail.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/dog_leg_rail.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Shares the AKM player animation file with the other AKM attachment models here, passed
        // through WeaponOverlayAnimation.resolve.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor",
                        "animations/player_akm.animation.json"));
    }
}
