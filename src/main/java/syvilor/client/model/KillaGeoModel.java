/*
 * Swaps in Killa's own geometry and skin on top of ScavGeoModel for scav entities; animation and
 * everything else come from the parent unchanged.
 */
package syvilor.client.model;

import syvilor.entity.ScavEntity;

import net.minecraft.resources.ResourceLocation;

public class KillaGeoModel extends ScavGeoModel {
    /**
     * Both locations are built once, so every call returns the same instance whatever entity is
     * passed.
     */
    private static final ResourceLocation MODEL = ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/killa.geo.json");
    private static final ResourceLocation SKIN = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scav/killa.png");

    @Override
    public ResourceLocation getModelResource(ScavEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ScavEntity animatable) {
        return SKIN;
    }
}
