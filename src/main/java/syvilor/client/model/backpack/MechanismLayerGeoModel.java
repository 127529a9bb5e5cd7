/*
 * Supplies the resources for the worn mechanism backpack layer: a fixed geo mesh and texture in
 * the syvilor namespace. The animation is picked for each animatable by the shared layer resolver
 * rather than being hard-coded.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the mechanism backpack layer. */
public class MechanismLayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/mechanism.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mechanism.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // Uses the same resolver call as the other player layers shown, so this backpack poses in
        // step with them.
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
