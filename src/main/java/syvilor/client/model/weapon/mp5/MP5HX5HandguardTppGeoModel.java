/*
 * Renders the MP5 HX5 handguard as a third-person layer on the player, sharing the MP5 texture and
 * the player MP5 animation resolved through WeaponOverlayAnimation. On each animation pass it
 * shows the foregrip bone only when a KAC vertical foregrip is fitted to the MP5 stack that
 * SlingBackLayer reports.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

public class MP5HX5HandguardTppGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/handguard/mp5hx5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png");
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
            AnimationState<PlayerStanceAnimatable> animationState) {
        // The inherited per-pass setup runs first, then foregrip visibility is set again every
        // pass, so fitting or removing the grip shows on the next render.
        super.setCustomAnimations(animatable, instanceId, animationState);
        boolean fitted = KACVerticalForegripItem.isFittedTo(SlingBackLayer.currentMp5Stack());
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(
                ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp5.animation.json"));
    }
}
