/*
 * Supplies GeckoLib with fixed geometry, texture and animation for a 16-inch barrel layer drawn on
 * the player model; all three getters return constant resources whatever animatable they receive.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.weapon.WeaponOverlayAnimation;

import net.minecraft.resources.ResourceLocation;

/**
 * Canna da 16 pollici per l'arma in TPP.
 *
 * <p>Animazione: usa {@code player_m4a1} — il modello muove
 * rigidamente insieme al rig.
 */
public class MolotArms16BarrelTppGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // Geometry is adar_16 and is textured from ar-15_barrel.png rather than the m4a1.png sheet
        // used by the other M4A1 parts here, so this geometry's UVs must match that barrel
        // texture.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/barrel/adar_16.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ar-15_barrel.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return WeaponOverlayAnimation.resolve(ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_m4a1.animation.json"));
    }
}
