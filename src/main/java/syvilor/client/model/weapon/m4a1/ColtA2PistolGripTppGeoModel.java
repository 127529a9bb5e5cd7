/*
 * Returns constant player-rig locations for the Colt A2 pistol grip; the animatable is never read,
 * so every call gives the same result.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Player-rig geometry for the Colt A2 pistol grip.
 */
public class ColtA2PistolGripTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/pistolgrip/a2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The texture is the m4a1.png sheet also used by the rifle.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Uses the M4A1 rig animation, resolved through WeaponOverlayAnimation.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json"));
    }
}
