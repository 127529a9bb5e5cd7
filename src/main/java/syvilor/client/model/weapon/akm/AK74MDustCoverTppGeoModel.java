/*
 * Returns fixed geometry, texture and animation locations for the third-person AK-74M dust cover
 * layer, ignoring the animatable argument. The animation is the AKM player clip, routed through
 * WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person (flat-arm) geo model for the AK-74M dust cover.
 */
public class AK74MDustCoverTppGeoModel extends PlayerLayerGeoModel {
    @Override public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/receiver/ak74m_dc.geo.json");
    }

    @Override public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The dust cover draws from ak102.png, so its UVs must line up with that shared sheet.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak102.png");
    }

    @Override public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
