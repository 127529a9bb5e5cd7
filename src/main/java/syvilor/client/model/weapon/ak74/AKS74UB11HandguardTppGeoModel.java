/*
 * Player-layer model for the B-11 handguard on the AKS-74U, with fixed geometry, its own b11
 * texture and the shared player_akm animation. Each frame it also shows or hides the model's
 * kacvfg bone. The bone's state follows whether a KAC vertical foregrip is fitted to the stack
 * returned by SlingBackLayer.currentAk74Stack.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class AKS74UB11HandguardTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/b11.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b11.png");
    }

    /**
     * The parent's custom animations run first, then the foregrip bone is set. The check is
     * repeated every frame, so fitting or removing the foregrip shows up on the next render.
     */
    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
            AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        boolean vfg = KACVerticalForegripItem
                .isFittedTo(SlingBackLayer.currentAk74Stack());
        getBone("kacvfg").ifPresent(b -> b.setHidden(!vfg));
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
