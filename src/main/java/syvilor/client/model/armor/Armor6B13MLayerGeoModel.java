/*
 * Supplies the resources for the worn 6B13M armor layer on a player: a fixed geo mesh and texture
 * in the syvilor namespace. The animation file is not fixed but is chosen for each animatable by
 * the shared layer resolver.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Body geo mesh + procedural pose for the 6B13M armor layer.
 */
public class Armor6B13MLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/6b13_ke.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6b13_ke.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Because this defers to PlayerLayerGeoModel.resolveLayerAnimation, the animation can
        // change with the player's state while the mesh and texture stay the same.
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
