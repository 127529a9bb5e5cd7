/*
 * Reuses the AK74 held-weapon model's behaviour for the M4A1, swapping in the M4A1 geometry,
 * texture and animation locations.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.ak74.AK74HeldGeoModel;

import net.minecraft.resources.ResourceLocation;

public class M4A1HeldGeoModel extends AK74HeldGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/m4a1.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Unlike the M4A1 attachment models, this path is returned directly rather than through
        // WeaponOverlayAnimation.resolve.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json");
    }
}
