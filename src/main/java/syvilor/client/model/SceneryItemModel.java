package syvilor.client.model;

import syvilor.items.SceneryItem;

import net.minecraft.resources.ResourceLocation;

/** Item model that mirrors {@link SceneryGeoModel} but pulls the model/texture from
 *  the {@link SceneryItem} rather than the block entity.
 *
 *  <p>No animation resource. */
public class SceneryItemModel extends FrozenGuiGeoModel<SceneryItem> {
    /**
     * Model and texture are read from each SceneryItem, so one model class covers every scenery
     * item without a per-item subclass.
     */
    @Override
    public ResourceLocation getModelResource(SceneryItem animatable) { return animatable.model(); }
    @Override
    public ResourceLocation getTextureResource(SceneryItem animatable) { return animatable.texture(); }
    @Override
    public ResourceLocation getAnimationResource(SceneryItem animatable) { return null; }
}
