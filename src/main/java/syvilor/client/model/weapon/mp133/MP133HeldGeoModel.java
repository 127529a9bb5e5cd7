/*
 * Points the MP-133's third-person layer at a tpp_gun geometry, the same mp133 texture the item
 * model uses, and the player_mp133 animation file. No method reads its argument, so every player
 * gets the same three locations.
 */
package syvilor.client.model.weapon.mp133;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Third-person held model for the MP-133: its geometry and texture on the player_mp133 player animation.
 */
public class MP133HeldGeoModel extends PlayerLayerGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/mp133.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp133.png");
    }

    /**
     * GeckoLib applies animation tracks to bones by name, so the bones in the tpp geometry must
     * use the names animated in player_mp133.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player_mp133.animation.json");
    }
}
