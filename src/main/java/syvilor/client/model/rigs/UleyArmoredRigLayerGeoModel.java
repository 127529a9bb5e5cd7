/*
 * Supplies the 6B5-15 Uley armored rig geometry and texture for a full-body player layer. With no
 * setCustomAnimations override, its pose is only what PlayerLayerGeoModel applies.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the 6B5-15 Uley armored rig layer. */
public class UleyArmoredRigLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/6b5_15_uley.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6b5_15_uley.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The clip is chosen by the shared resolver, the same call that every layer model here
        // makes.
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
