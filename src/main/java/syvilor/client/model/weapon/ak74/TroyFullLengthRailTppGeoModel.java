/*
 * Returns fixed geometry, texture and animation locations for the third-person Troy full-length
 * rail layer; none depend on the animatable argument. The geometry comes from the gas_block
 * folder, and the texture is the AK-74M polymer sheet.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person (flat-arm) geo model for the Troy Defense full-length top
 * rail.
 */
public class TroyFullLengthRailTppGeoModel extends PlayerLayerGeoModel {
    @Override public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/gas_block/troy_combo.geo.json");
    }

    @Override public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Uses ak74m_polymer.png, so this rail's UVs must match that shared texture sheet.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m_polymer.png");
    }

    /** Reuses the AKM animation resource. */
    @Override public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
