/*
 * Returns fixed geometry, texture and animation locations for the third-person MTU-002S handguard
 * layer, ignoring the animatable argument. The animation is the shared AKM player clip, routed
 * through WeaponOverlayAnimation.resolve rather than used directly.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/** Third-person (flat-arm) geo model for the MTU-002S hand guard. */
public class MTU002SHandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/handguard/mtu002s.geo.json");
    }

    @Override public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mtu002s.png");
    }

    @Override public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Points at the same AKM animation file as the other overlay models in this package, so
        // this layer follows the AKM player clips.
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
