/*
 * Supplies the third-person sight layer with a fixed scopes geometry and the xps32 texture. Its
 * animation location is what WeaponOverlayAnimation.resolve returns for player_mp5, the same call
 * the MFI HK mount layer makes.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person XPS3-2 sight on the MP5's MFI HK mount, animated with the player MP5 animation
 * through WeaponOverlayAnimation.
 */
public class XPS32TppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/scopes/xps3_2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // GeckoLib matches animation tracks to bones by name, so the sight's bones move with
        // whichever tracks in the resolved file share their names.
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp5.animation.json"));
    }
}
