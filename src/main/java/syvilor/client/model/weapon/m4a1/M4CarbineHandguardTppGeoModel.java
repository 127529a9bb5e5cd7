/*
 * Supplies GeckoLib with fixed geometry, texture and animation for an M4 carbine handguard layer
 * drawn over the player model; no state is kept and the animatable argument is never read.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Handguard M4 carbine per l'M4A1 in TPP.
 *
 * <p>Animazione: usa {@code player_m4a1} — il modello muove
 * rigidamente insieme al rig.
 */
public class M4CarbineHandguardTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/m4_carbine_hg.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Shares m4a1.png with the stock, front sight and flash hider layers, so the handguard
        // geometry's UVs must fit that same texture sheet.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_m4a1.animation.json"));
    }
}
