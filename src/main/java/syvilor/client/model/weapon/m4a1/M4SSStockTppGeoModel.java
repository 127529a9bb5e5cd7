/*
 * Supplies GeckoLib with fixed geometry, texture and animation for an M4 SS stock layer on the
 * player model, with no per-instance state and no use of the animatable argument.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Stock M4 SS per l'M4A1 in TPP.
 *
 * <p>Animazione: usa {@code player_m4a1} — il modello muove
 * rigidamente insieme al rig.
 */
public class M4SSStockTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/stocks/m4_ss.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Uses the same clip name as the other M4A1 part layers, so the stock is driven by the
        // same animation as the handguard, barrel and sight.
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_m4a1.animation.json"));
    }
}
