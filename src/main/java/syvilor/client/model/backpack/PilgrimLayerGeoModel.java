/*
 * Supplies GeckoLib with the Pilgrim backpack layer's resources: a constant mesh and texture in
 * the syvilor namespace, and an animation chosen per animatable by the helper shared with the
 * other layers.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the Pilgrim backpack layer. */
public class PilgrimLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/pilgrim.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/pilgrim.png");
    }

    /**
     * Delegation keeps the backpack's animation choice in one shared place, resolveLayerAnimation,
     * rather than fixed to a file here.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
