/*
 * Returns fixed geometry, texture and animation locations for the third-person SOK-12 polymer
 * handguard layer, ignoring the animatable argument. The animation is the AKM player clip, routed
 * through WeaponOverlayAnimation.resolve like the other overlays here.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/** Third-person (flat-arm) geo model for the SOK-12 polymer handguard. */
public class SOK12HandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/handguard/sok_12_polymer_hg.geo.json");
    }

    @Override public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The texture file is saiga12.png rather than a file named after the handguard, so editing
        // that image also changes this overlay.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga12.png");
    }

    @Override public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
