package syvilor.client.model.armor;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/** Full-body geo mesh + procedural pose for the BNTI Zhuk-3 armor layer. */
public class BNTIZhuk3LayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The mesh lives in the rigs folder, as for the corpse visual of the same vest.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/rigs/zhuk3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/zhuk_3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        return PlayerLayerGeoModel.resolveLayerAnimation(animatable);
    }
}
