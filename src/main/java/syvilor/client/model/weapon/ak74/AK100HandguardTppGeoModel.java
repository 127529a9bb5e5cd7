/*
 * Supplies the third-person AK-100 handguard layer. It pairs fixed geometry with the polymer
 * AK-74M texture and passes the player_akm animation through WeaponOverlayAnimation.resolve. On
 * each frame it also updates the foregrip bone's visibility.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Third-person model for the AK-100 handguard. The {@code kacvfg} bone is shown only while a
 * {@link KACVerticalForegripItem} is fitted to the current AK.
 */
public class AK100HandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/handguard/ak100.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m_polymer.png");
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
            AnimationState<PlayerStanceAnimatable> animationState) {
        // The parent's custom animations run first, and the foregrip toggle below is applied after
        // them on every frame.
        super.setCustomAnimations(animatable, instanceId, animationState);

        // Recomputed each frame from the AK stack that SlingBackLayer reports, so fitting or
        // removing the grip changes the model on the next frame.
        boolean fitted = KACVerticalForegripItem.isFittedTo(SlingBackLayer.currentAk74Stack());
        // If the geometry has no kacvfg bone, the Optional is empty and nothing is changed.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Goes through WeaponOverlayAnimation.resolve rather than returning the path directly, as
        // the 6L31 magazine layer does, so both layers get the same result for the same input.
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json"));
    }
}
