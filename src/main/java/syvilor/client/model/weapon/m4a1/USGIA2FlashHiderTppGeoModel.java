/*
 * Supplies GeckoLib with resources for a USGI A2 flash hider layer on the player model; geometry
 * is chosen on each call from the stack SlingBackLayer currently exposes, so that stack must be
 * set before GeckoLib asks for the model resource.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.items.weaponmod.USGIA2FlashHiderItem;

import net.minecraft.resources.ResourceLocation;

public class USGIA2FlashHiderTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                USGIA2FlashHiderItem.geoPath(SlingBackLayer.currentAk74Stack(), "weapon/tpp_gun"));
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Unlike the geometry, the clip never depends on the stack and is always the M4A1 one.
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_m4a1.animation.json"));
    }
}
