package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person model for the LMT Sopmod buttstock, drawn with a texture
 * chosen per instance.
 */
public class LMTSopmodStockTppGeoModel extends PlayerLayerGeoModel {
    /**
     * Fixed per instance; one model object serves one colour variant.
     */
    private final ResourceLocation texture;

    /**
     * texturePath is a bare file name, e.g. "x" becomes syvilor:textures/model/x.png.
     * Invalid ResourceLocation characters make construction throw.
     */
    public LMTSopmodStockTppGeoModel(String texturePath) {
        this.texture = ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/" + texturePath + ".png");
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/stocks/sopmod.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return texture;
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // M4A1 player-rig animation, resolved through WeaponOverlayAnimation like the other M4A1
        // parts.
        return WeaponOverlayAnimation.resolve(ResourceLocation
                .fromNamespaceAndPath("syvilor", "animations/player_m4a1.animation.json"));
    }
}
