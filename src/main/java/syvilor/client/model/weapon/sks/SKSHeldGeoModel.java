package syvilor.client.model.weapon.sks;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponModBones;
import syvilor.items.ModItems;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Third-person held model for the SKS and the OP-SKS. Both share one geometry; the OP-SKS has its
 * own texture and shows its dovetail mount bone while the mount is fitted.
 */
public class SKSHeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/sks.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Same texture choice as the carry visuals of the two rifles.
        return WeaponModBones.equippedWeapon(animatable.getPlayer(), null).is(ModItems.OP_SKS.get())
                ? ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/opsks.png")
                : ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/sks.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_sks.animation.json");
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
                                    AnimationState<PlayerStanceAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        WeaponModBones.applySksMountBone(this, WeaponModBones.equippedWeapon(animatable.getPlayer(), null));
    }
}
