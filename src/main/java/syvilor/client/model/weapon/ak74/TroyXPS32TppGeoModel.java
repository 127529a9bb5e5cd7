/*
 * Returns fixed geometry, texture and animation locations for the third-person XPS3-2 optic layer
 * placed on the Troy handguard, ignoring the animatable argument. The animation is the AKM player
 * clip, routed through WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/** Third-person (flat-arm) geo model for the XPS3-2 optic mounted on the Troy handguard. */
public class TroyXPS32TppGeoModel extends PlayerLayerGeoModel {
    @Override public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The geometry is specific to the Troy handguard mount; the texture is the same xps32.png
        // used by the MTU-002S-mounted optic.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/scopes/xps3_2_ak_troy_hg.geo.json");
    }

    @Override public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
    }

    @Override public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
