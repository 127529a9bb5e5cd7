/*
 * Returns constant player-rig locations for the Colt A2 rear sight, kept in the ironsight geometry
 * folder; the animatable argument is unused.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Player-rig geometry for the Colt A2 rear sight.
 */
public class ColtA2RearSightTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/ironsight/a2_rs.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Unlike the carry handle, buffer tube and pistol grip, this part has its own a2_rs.png
        // texture rather than the shared m4a1.png sheet.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/a2_rs.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Uses the M4A1 rig animation via WeaponOverlayAnimation.resolve.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json"));
    }
}
