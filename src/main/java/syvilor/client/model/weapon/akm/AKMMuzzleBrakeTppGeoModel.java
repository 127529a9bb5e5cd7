/*
 * Supplies the third-person muzzle brake layer on the player. It uses a fixed muzzle geometry, the
 * texture shared through MuzzleBrakeOverlay.TEXTURE, and the player AKM clip set passed through
 * WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.weaponmod.MuzzleBrakeOverlay;

import net.minecraft.resources.ResourceLocation;

public class AKMMuzzleBrakeTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/muzzle/akm_muzzle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The texture comes from the MuzzleBrakeOverlay constant rather than a path here, so this
        // layer shares that overlay's texture.
        return MuzzleBrakeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
