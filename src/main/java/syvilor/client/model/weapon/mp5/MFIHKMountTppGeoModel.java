/*
 * Supplies the MP5's third-person MFI HK mount layer with fixed geometry and texture paths. Its
 * animation location is whatever WeaponOverlayAnimation.resolve returns for player_mp5. None of
 * the methods read the animatable, so the layer does not vary from player to player.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person MFI HK mount layer for the MP5, animated with the player MP5 animation through
 * WeaponOverlayAnimation.
 */
public class MFIHKMountTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/mount/mfi_hk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfi_hk.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // MP5HeldGeoModel returns this same path unchanged; this layer hands it to resolve and
        // uses the location resolve gives back.
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp5.animation.json"));
    }
}
