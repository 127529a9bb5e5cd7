/*
 * Gives the mechanism item its fixed mesh, texture and animation file, all in the syvilor
 * namespace. The mesh and texture paths match those of MechanismLayerGeoModel, so the item form
 * and the worn form draw the same assets.
 */
package syvilor.client.model.backpack;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.backpack.MechanismItem;

import net.minecraft.resources.ResourceLocation;

/** Geo mesh + texture for the mechanism item. */
public class MechanismModel extends FrozenGuiGeoModel<MechanismItem> {

    @Override
    public ResourceLocation getModelResource(MechanismItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/backpack/mechanism.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MechanismItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mechanism.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MechanismItem animatable) {
        // The worn layer chooses its animation for each player, but the item form always uses this
        // one file.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/mechanism.animation.json");
    }
}
