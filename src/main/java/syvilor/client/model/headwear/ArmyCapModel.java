/*
 * Gives the army cap item, shown in GUIs and as a dropped item, the same mesh and texture as the
 * worn ArmyCapLayerGeoModel, plus a fixed animation file.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.ArmyCapItem;

import net.minecraft.resources.ResourceLocation;

/** Geo mesh + texture for the army cap item in GUIs and dropped-item rendering. */
public class ArmyCapModel extends FrozenGuiGeoModel<ArmyCapItem> {

    @Override
    public ResourceLocation getModelResource(ArmyCapItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/bearcapblk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ArmyCapItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/army_cap.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ArmyCapItem animatable) {
        // The item form uses one fixed animation, unlike the worn layer, which picks its animation
        // for each player.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
