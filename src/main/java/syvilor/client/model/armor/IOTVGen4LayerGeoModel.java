/*
 * Supplies GeckoLib with the IOTV Gen4 armor layer's resources: mesh and texture are fixed paths
 * in the syvilor namespace, and the animation is resolved per animatable by the shared layer
 * helper.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the IOTV Gen4 armor layer. */
public class IOTVGen4LayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/gen4_assault.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/gen4_assault.png");
    }

    /**
     * Routing through resolveLayerAnimation keeps this layer on the same animation rule as every
     * other layer model, instead of a file of its own.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
