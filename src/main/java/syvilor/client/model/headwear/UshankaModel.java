/*
 * Gives the ushanka item, seen in GUIs and as a dropped item, the same mesh and texture as the
 * worn UshankaLayerGeoModel, with a fixed animation file.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.UshankaItem;

import net.minecraft.resources.ResourceLocation;

/** Geo mesh + texture for the ushanka item in GUIs and dropped-item rendering. */
public class UshankaModel extends FrozenGuiGeoModel<UshankaItem> {

    @Override
    public ResourceLocation getModelResource(UshankaItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/ushanka.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UshankaItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ushanka.png");
    }

    @Override
    public ResourceLocation getAnimationResource(UshankaItem animatable) {
        // This is the same fixed animation file used by the other headwear item forms shown.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
