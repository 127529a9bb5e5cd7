package syvilor.client.model.armor;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.armor.Armor6B13MItem;

import net.minecraft.resources.ResourceLocation;

/**
 * Geo mesh + texture for the 6B13M item in GUIs and dropped-item rendering. The worn form is {@link
 * Armor6B13MLayerGeoModel}.
 */
public class Armor6B13MModel extends FrozenGuiGeoModel<Armor6B13MItem> {

    @Override
    public ResourceLocation getModelResource(Armor6B13MItem animatable) {
        // Shares this mesh and texture with Armor6B13MLayerGeoModel, so a rename must touch both
        // classes.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/armor/6b13_ke.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Armor6B13MItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/6b13_ke.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Armor6B13MItem animatable) {
        // The item form always plays this one fixed animation file. Only the worn layer resolves
        // its animation per player.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/paca.animation.json");
    }
}
