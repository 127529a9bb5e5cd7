/*
 * Supplies GeckoLib with the 6B23-1 armor layer's resources: a fixed mesh and texture in the
 * syvilor namespace, and an animation picked by the helper shared with the other layer models.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the 6B23-1 armor layer. */
public class Armor6B23_1LayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/6b23_1.geo.json");
    }

    /**
     * The texture is named b6231 while the mesh is 6b23_1, so the two names cannot be derived from
     * each other.
     */
    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/b6231.png");
    }

    /**
     * Delegating means the animation follows whatever resolveLayerAnimation returns for this
     * animatable rather than a file fixed to this layer.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
