/*
 * Supplies the third-person geometry, texture and animation locations for the Molot drum magazine
 * drawn on the player rig; each getter ignores its animatable argument and builds fixed locations
 * in the syvilor namespace.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * TPP (third-person) geometry for the Molot drum magazine.
 */
public class MolotDrumTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The geometry comes from the tpp_gun folder, separate from the moding copy that the item
        // model uses.
        return ResourceLocation.fromNamespaceAndPath(
                "syvilor",
                "geo/weapon/tpp_gun/magazine/molot75.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/molot75.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The AKM rig animation path is passed through WeaponOverlayAnimation.resolve, and that
        // call's result is returned.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor",
                        "animations/player_akm.animation.json"));
    }
}
