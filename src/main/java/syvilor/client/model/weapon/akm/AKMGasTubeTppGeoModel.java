/*
 * Supplies the third-person gas block layer on the player. It uses a fixed geometry, the texture
 * shared through GasTubeOverlay.TEXTURE, and the player AKM clip set passed through
 * WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;

import net.minecraft.resources.ResourceLocation;

public class AKMGasTubeTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/gas_block/akm_gas.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The texture is taken from the GasTubeOverlay constant rather than a path here, so this
        // layer shares that overlay's texture.
        return GasTubeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
