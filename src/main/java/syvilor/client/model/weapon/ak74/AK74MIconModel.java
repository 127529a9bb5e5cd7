/*
 * Returns fixed AK-74M icon assets; no getter reads the animatable passed in, so every caller gets
 * the same three resources.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Typed on AK74IconAnimatable, so it serves the subclasses as well.
 */
public class AK74MIconModel extends GeoModel<AK74IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/ak74m_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AK74IconAnimatable animatable) {
        // The AK-74 clip set rather than an AK-74M one; AK74IconAnimatable plays its idle clip
        // from it.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/ak74.animation.json");
    }
}
