/*
 * Supplies GeckoLib with the MBSS UCP backpack layer's resources: a fixed mesh and texture in the
 * syvilor namespace and an animation resolved from the animatable by the shared layer helper.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the MBSS UCP backpack layer. */
public class MbssUcpLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/mbss_ucp.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mbss_ucp.png");
    }

    /**
     * The animation is not fixed to this backpack; it is whatever resolveLayerAnimation returns
     * for the animatable on each call.
     */
    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
