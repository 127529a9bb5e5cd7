/*
 * Supplies the Thunderbolt rig geometry and texture for a full-body player layer. It has no
 * setCustomAnimations override, so posing is left to PlayerLayerGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the Thunderbolt rig layer. */
public class ThunderboltLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/thunderbolt.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/thunderbolt.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The animation comes from the shared layer resolver, not from a file named in this class.
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
