package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Front sight M4A1 per l'arma in TPP.
 *
 * <p>Animazione: usa {@code player_m4a1} — il modello muove
 * rigidamente insieme al rig.
 *
 * <p>Risolve a {@code geo/weapon/tpp_gun/gas_block/m4_fs.geo.json} di default;
 * il costruttore a 1 argomento permette un path geometria diverso.
 */
public class M4FrontSightTppGeoModel extends PlayerLayerGeoModel {

    /**
     * Fixed at construction; every render returns the same geometry.
     */
    private final ResourceLocation model;

    public M4FrontSightTppGeoModel() {
        // The default is the M4 front sight; other gas-block geometries go through the
        // one-argument constructor.
        this("geo/weapon/tpp_gun/gas_block/m4_fs.geo.json");
    }

    /**
     * modelPath is relative to the syvilor namespace. ResourceLocation throws on a path with
     * invalid characters.
     */
    public M4FrontSightTppGeoModel(String modelPath) {
        this.model = ResourceLocation.fromNamespaceAndPath("syvilor", modelPath);
    }

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return model;
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The clip is player_m4a1 whatever geometry was chosen.
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_m4a1.animation.json"));
    }
}
