/*
 * Third-person layer for the 6L31 magazine. It shares the texture of the standalone item model but
 * loads a separate tpp_gun copy of the geometry.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person model for the 6L31 magazine, animated with the {@code player_akm} animation
 * resolved through {@link WeaponOverlayAnimation}.
 */
public class AK746L31TppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/magazine/6l31.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6l31.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Resolved the same way as the AK-100 handguard layer, so the magazine and the handguard
        // get the same animation file for the same input.
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
