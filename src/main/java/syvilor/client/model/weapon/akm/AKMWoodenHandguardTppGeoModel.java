/*
 * Supplies the third-person wooden handguard layer on the player. It uses a fixed handguard
 * geometry, its own wood texture, and the player AKM clip set passed through
 * WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

public class AKMWoodenHandguardTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/akm_wood.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Unlike the gas block, muzzle and rear sight layers, this texture is a path written here
        // rather than an overlay constant.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm_wood.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
