package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.renderer.weaponmod.DustCoverOverlay;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Held model for the base AK-74. Subclasses such as the AK-102 override only the model and
 * texture resources and reuse the animation and the stock dust cover hiding.
 */
public class AK74HeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/ak74.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Unlike the handguard and magazine layers, this path is returned directly, not through
        // WeaponOverlayAnimation.resolve.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_akm.animation.json");
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // The stock dust cover is hidden after the base pass on every frame, for subclasses such
        // as the AK-102 too.
        super.setCustomAnimations(animatable, instanceId, animationState);
        DustCoverOverlay.hideStockDustCover(this);
    }
}
