/*
 * Draws the Mosin in a player's hand in third person from its own geometry, texture and
 * player_mosin animation. After the base class's bone pass, it hands this model and the player's
 * equipped weapon to WeaponModBones.applyMountBone.
 */
package syvilor.client.model.weapon.mosin;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponModBones;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Third-person held model for the Mosin. Its mount bones follow the mount fitted to the gun in the
 * player's active weapon slot.
 */
public class MosinHeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/mosin.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mosin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mosin.animation.json");
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
                                    AnimationState<PlayerStanceAnimatable> animationState) {
        // The base pass runs first, so nothing applyMountBone sets on a bone is overwritten by the
        // base class in the same call.
        super.setCustomAnimations(animatable, instanceId, animationState);
        // The weapon is looked up again on each call rather than cached here, so the bones follow
        // the current stack.
        WeaponModBones.applyMountBone(this, WeaponModBones.equippedWeapon(animatable.getPlayer(), null));
    }
}
