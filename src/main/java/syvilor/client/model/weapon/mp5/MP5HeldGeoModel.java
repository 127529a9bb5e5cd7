/*
 * Supplies the MP5's third-person held layer: a fixed tpp_gun geometry, the mp5 texture and the
 * player_mp5 animation, with nothing chosen per player.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person held model for the MP5: its geometry and texture on the player_mp5 player animation.
 */
public class MP5HeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/mp5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // This path goes to GeckoLib unchanged, while the MFI HK mount and XPS3-2 sight layers
        // first pass the same path through WeaponOverlayAnimation.resolve.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp5.animation.json");
    }
}
