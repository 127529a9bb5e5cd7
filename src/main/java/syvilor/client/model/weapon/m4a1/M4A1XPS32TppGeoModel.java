/*
 * Supplies GeckoLib with fixed geometry, texture and animation for an XPS3-2 sight layer on the
 * player model; each getter ignores its animatable argument, so one instance serves every player.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Mirino XPS3-2 per l'M4A1 in TPP.
 *
 * <p>Animazione: usa {@code player_m4a1} — il modello muove insieme al rig.
 */
public class M4A1XPS32TppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/scopes/xps3_2_m4a1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Own texture sheet, separate from the m4a1.png sheet used by the handguard, stock, front
        // sight and flash hider layers in this package.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The clip name goes through WeaponOverlayAnimation.resolve and whatever it returns is
        // handed back unchanged.
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_m4a1.animation.json"));
    }
}
