/*
 * Supplies the third-person rear sight layer on the player. It uses a fixed iron sight geometry,
 * the texture shared through RearSightOverlay.TEXTURE, and the player AKM clip set passed through
 * WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.weaponmod.RearSightOverlay;

import net.minecraft.resources.ResourceLocation;

public class AKMRearSightTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/ironsight/akm_rs.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The texture comes from the RearSightOverlay constant rather than a path here, so this
        // layer shares that overlay's texture.
        return RearSightOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
