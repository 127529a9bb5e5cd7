/*
 * Returns fixed player-rig locations for the ADAR 2-15 wooden handguard; every getter ignores its
 * animatable and builds paths in the syvilor namespace.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person model for the ADAR 2-15 wooden handguard.
 */
public class ADARWoodenHandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/adar_w_hg.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Shares adar215.png with the ADAR wooden stock model, so both parts draw from one texture
        // sheet.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/adar215.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Uses the M4A1 rig animation, resolved through WeaponOverlayAnimation.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json"));
    }
}
