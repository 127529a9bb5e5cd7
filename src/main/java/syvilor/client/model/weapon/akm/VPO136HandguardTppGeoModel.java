/*
 * Returns constant third-person locations for the VPO-136 handguard, reusing the AKM wooden
 * handguard geometry and giving the part its look through the texture choice alone; the animatable
 * argument is ignored.
 */
package syvilor.client.model.weapon.akm;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person (player-rig) model for the VPO-136 handguard: the
 * {@code akm_wood} geo drawn with the {@code ak74_wood_plum.png} texture.
 */
public class VPO136HandguardTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/akm_wood.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74_wood_plum.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Uses the AKM rig animation file, resolved through WeaponOverlayAnimation, as the other
        // AKM attachment models do.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor",
                        "animations/player_akm.animation.json"));
    }
}
