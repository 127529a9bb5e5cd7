/*
 * Supplies player-rig locations for the KAC RIS handguard. On each custom animation pass, it also
 * hides or shows the foregrip bone, depending on the rifle stack that SlingBackLayer reports. The
 * base custom animation runs first, and the bone flag is written after it.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

/**
 * TPP geometry for the KAC RIS handguard. The KAC Vertical Foregrip bone
 * ("kacvfg") is visible only while the foregrip is fitted.
 */
public class KACRISHandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/kac_ris.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/kac_ris.png");
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
            AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // The host stack comes from SlingBackLayer rather than from the animatable argument, and
        // KACVerticalForegripItem.isFittedTo decides whether the grip is mounted.
        boolean fitted = KACVerticalForegripItem.isFittedTo(SlingBackLayer.currentAk74Stack());
        // The flag is written both ways on every pass, so a bone hidden earlier reappears once the
        // grip is fitted; if the geometry has no kacvfg bone, the Optional is empty and nothing
        // changes.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json"));
    }
}
