/*
 * Supplies GeckoLib with the Hexgrid plate carrier layer's resources: mesh and texture fixed in
 * the syvilor namespace, animation resolved per animatable by the helper shared with the other
 * layer models.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the Hexgrid plate carrier layer. */
public class HexgridPlateCarrierLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/hgrid.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/hgrid.png");
    }

    /**
     * Unlike the constant mesh and texture, this result depends on the animatable through
     * resolveLayerAnimation, so it can change between calls.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
