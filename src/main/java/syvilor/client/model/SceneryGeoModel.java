/*
 * Lets each scenery block entity supply its own geometry and texture locations, while the
 * animation location is always null, so no animation file is named.
 */
package syvilor.client.model;

import syvilor.blocks.entity.SceneryBlockEntity;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class SceneryGeoModel extends GeoModel<SceneryBlockEntity> {
    @Override
    public ResourceLocation getModelResource(SceneryBlockEntity animatable) {
        return animatable.model();
    }
    @Override
    public ResourceLocation getTextureResource(SceneryBlockEntity animatable) {
        return animatable.texture();
    }
    @Override
    public ResourceLocation getAnimationResource(SceneryBlockEntity animatable) {
        return null;
    }
}
