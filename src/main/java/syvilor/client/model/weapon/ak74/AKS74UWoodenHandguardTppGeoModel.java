/*
 * Draws the AKS-74U wooden handguard as a third-person player layer with a fixed geo and texture.
 * Its animation comes from WeaponOverlayAnimation, so the part follows the carry model's animation
 * whenever a carry layer has pushed one.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person AKS-74U wooden handguard layer. It has no bone toggles and shares the player AKM
 * animation through WeaponOverlayAnimation.
 */
public class AKS74UWoodenHandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/handguard/aks74u_wooden_handguard.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/aks74u_wooden_handguard.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The innermost pushed file wins, e.g. a carry layer that pushes its own animation makes
        // the handguard play it; with nothing pushed, or null on top, player_akm is used.
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
