/*
 * Draws the AK74MagItem with STANAG 30-round geometry and the shared m4a1.png texture; both
 * getters return fixed resources.
 */
package syvilor.client.model.weapon.m4a1;

import syvilor.items.firearm.AK74MagItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Modello dell'item {@link AK74MagItem} come caricatore STANAG da 30, nessuna anim.
 */
public class StanagMagItemModel extends GeoModel<AK74MagItem> {

    @Override
    public ResourceLocation getModelResource(AK74MagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/stanag30.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74MagItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AK74MagItem animatable) {
        // Null for every animatable: this model names no animation file.
        return null;
    }
}
