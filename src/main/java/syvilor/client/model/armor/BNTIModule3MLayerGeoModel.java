/*
 * Supplies GeckoLib with the BNTI Module-3M armor layer's resources: a fixed mesh and texture in
 * the syvilor namespace, plus an animation chosen by the shared layer helper from the animatable.
 */
package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the BNTI Module-3M armor layer. */
public class BNTIModule3MLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/bntimodule3m.geo.json");
    }

    /**
     * The texture is m3.png while the mesh is bntimodule3m, so renaming one file does not imply
     * the other.
     */
    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m3.png");
    }

    /**
     * The animation comes from the shared resolveLayerAnimation helper, so it follows the same
     * rule as the other layers.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
