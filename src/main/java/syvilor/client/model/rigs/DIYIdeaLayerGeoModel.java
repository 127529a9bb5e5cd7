/*
 * Supplies the DIY Idea rig geometry and texture for a full-body player layer. It has no
 * setCustomAnimations override, so its pose is whatever PlayerLayerGeoModel applies.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the DIY Idea rig layer. */
public class DIYIdeaLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/diy_idea.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/diy_idea.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Clip selection is left to the shared resolver that the other layer models also call.
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
