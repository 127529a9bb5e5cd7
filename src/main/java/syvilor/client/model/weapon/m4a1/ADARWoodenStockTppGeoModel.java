/*
 * Returns fixed player-rig locations for the ADAR 2-15 wooden buttstock, with its geometry taken
 * from the stocks folder; the animatable argument is never consulted.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person model for the ADAR 2-15 wooden buttstock.
 */
public class ADARWoodenStockTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/stocks/adar_w.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Same adar215.png sheet that the ADAR handguard model uses.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/adar215.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The M4A1 rig animation path goes through WeaponOverlayAnimation.resolve, and that call's
        // result is returned.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json"));
    }
}
