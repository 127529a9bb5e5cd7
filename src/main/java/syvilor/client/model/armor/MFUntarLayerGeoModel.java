/*
 * Supplies GeckoLib with the MF-UNTAR armor layer's resources: a fixed mesh and texture in the
 * syvilor namespace and an animation the shared layer helper picks from the animatable.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the MF-UNTAR armor layer. */
public class MFUntarLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/mfun.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfun.png");
    }

    /**
     * The animation depends on the animatable through resolveLayerAnimation, while the mesh and
     * texture above never change.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
