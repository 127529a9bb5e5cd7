/*
 * Player-layer model for the polymer AK-74M handguard overlay, with fixed geometry and texture.
 * Its animation is the shared player_akm clip file passed through WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

public class AK74MPolymerHandguardTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/ak74m_polymer.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74m_polymer.png");
    }

    /**
     * Uses the same player_akm clip file as the other player-layer overlays in this package, and
     * resolve decides the final resource.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
