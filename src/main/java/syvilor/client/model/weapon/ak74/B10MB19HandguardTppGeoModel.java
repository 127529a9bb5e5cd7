/*
 * Player-layer model for the B-10M/B-19 handguard, drawn with the polymer AK-74M texture and the
 * shared player_akm animation. Each frame it shows the model's kacvfg bone only while a KAC
 * vertical foregrip is fitted to SlingBackLayer.currentAk74Stack.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class B10MB19HandguardTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/b10m_b19.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74m_polymer.png");
    }

    /**
     * Runs the parent's custom animations first, then sets the foregrip bone. With no foregrip
     * fitted the bone is hidden, and the check repeats each frame.
     */
    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
            AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        boolean fitted = KACVerticalForegripItem.isFittedTo(SlingBackLayer.currentAk74Stack());
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json"));
    }
}
