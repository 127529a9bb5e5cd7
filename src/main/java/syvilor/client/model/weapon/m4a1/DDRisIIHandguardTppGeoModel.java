package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;
import syvilor.client.renderer.layer.SlingBackLayer;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;

/**
 * TPP geometry for the DD RIS II handguard, drawn with a texture chosen per
 * instance. The KAC Vertical Foregrip bone ("kacvfg") is visible only while
 * the foregrip is fitted.
 */
public class DDRisIIHandguardTppGeoModel extends PlayerLayerGeoModel {

    /**
     * Built once in the constructor; every draw of this instance uses the same texture.
     */
    private final ResourceLocation texture;

    /**
     * texturePath is a bare name without folder or extension, e.g. "x" becomes
     * syvilor:textures/model/x.png. It must hold only characters ResourceLocation accepts,
     * or construction throws.
     */
    public DDRisIIHandguardTppGeoModel(String texturePath) {
        this.texture = ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/" + texturePath + ".png");
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/handguard/ris_2_9_5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return texture;
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
            AnimationState<PlayerStanceAnimatable> animationState) {
        // Base stance handling runs first; the foregrip visibility rule is then applied on top.
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Fitted state is read from the stack SlingBackLayer currently holds, not from the
        // animatable, so it reflects whatever that layer set before this draw.
        boolean fitted = KACVerticalForegripItem.isFittedTo(SlingBackLayer.currentAk74Stack());
        // Recomputed every frame, so removing the foregrip hides the bone on the next draw. A geo
        // without a "kacvfg" bone is left untouched.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // M4A1 player-rig animation, resolved through WeaponOverlayAnimation like the other M4A1
        // parts.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json"));
    }
}
