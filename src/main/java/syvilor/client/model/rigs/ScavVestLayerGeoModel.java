/*
 * Supplies the scav vest geometry and texture for a full-body player layer. It has no procedural
 * pose of its own, so pose handling stays in PlayerLayerGeoModel.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the scav vest layer. */
public class ScavVestLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/scav_vest.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scav_vest.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The shared resolver chooses the clip from the animatable, as it does for the other layer
        // models.
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
