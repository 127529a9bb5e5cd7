package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Gas block MK12 per l'arma in TPP. Default {@code mk12.geo.json}; il costruttore
 * a 1 argomento permette un path geometria diverso.
 */
public class MK12GasBlockTppGeoModel extends PlayerLayerGeoModel {

    /**
     * Fixed at construction; the default is the MK12 gas block.
     */
    private final ResourceLocation model;

    public MK12GasBlockTppGeoModel() {
        this("geo/weapon/tpp_gun/gas_block/mk12.geo.json");
    }

    /**
     * modelPath is relative to the syvilor namespace. ResourceLocation throws on a path with
     * invalid characters.
     */
    public MK12GasBlockTppGeoModel(String modelPath) {
        this.model = ResourceLocation.fromNamespaceAndPath("syvilor", modelPath);
    }

    @Override public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) { return model; }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        // Uses its own mk12 texture, unlike the other M4 parts, even when a different geometry
        // path is given.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mk12.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The clip is player_m4a1 whatever geometry was chosen.
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_m4a1.animation.json"));
    }
}
