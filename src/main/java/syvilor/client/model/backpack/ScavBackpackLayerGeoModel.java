/*
 * Supplies GeckoLib with the scav backpack layer's resources: a constant mesh and texture in the
 * syvilor namespace, and an animation resolved per animatable by the helper shared with the other
 * layer models.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the scav backpack layer. */
public class ScavBackpackLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/scavbackpack.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scavbackpack.png");
    }

    /**
     * The animation follows resolveLayerAnimation for the given animatable, so this layer animates
     * by the same rule as the other player layers.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
