/*
 * Supplies the geometry, texture and animation resources for the third-person MOE AKM handguard
 * layer. The geometry path is fixed. The texture is recomputed on every call from the stack
 * returned by SlingBackLayer.currentAk74Stack(), through MOEAKMHandguardOverlays.textureOf, which
 * falls back to its default basename when no MOE handguard is installed. The animation is the AKM
 * player clip, passed through WeaponOverlayAnimation.resolve.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.layer.SlingBackLayer;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person (flat-arm) geo model for the MOE AKM handguard. The texture
 * follows the handguard installed on the current AK-family weapon.
 */
public class MOEAKMHandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/handguard/moe_akm.geo.json");
    }

    @Override public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // The basename is wrapped as textures/model/<basename>.png, so with no MOE handguard
        // installed this yields textures/model/moe_akm_blk.png.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/" + MOEAKMHandguardOverlays.textureOf(SlingBackLayer.currentAk74Stack()) + ".png");
    }

    @Override public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
