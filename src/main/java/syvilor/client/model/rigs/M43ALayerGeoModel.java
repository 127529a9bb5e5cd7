/*
 * Supplies the GeckoLib resources for drawing the M43-A rig on the player render layer. Geometry
 * and texture are fixed locations in the syvilor namespace, while the animation is picked per
 * animatable by the resolver inherited from the parent model.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * M43-A model for the player render layer. Resolves the layer animation
 * through {@link PlayerLayerGeoModel#resolveLayerAnimation}.
 */
public class M43ALayerGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/rigs/m43_a.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/m43_a.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // The rig moves with whatever animation the parent resolves for this animatable, rather
        // than with a file of its own.
        return resolveLayerAnimation(animatable);
    }
}
