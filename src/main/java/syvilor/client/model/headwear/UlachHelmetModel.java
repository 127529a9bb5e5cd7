package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.headwear.UlachHelmetItem;

import net.minecraft.resources.ResourceLocation;

/**
 * Item form — what you see in the GUI and on the dropped entity. The texture comes from the item's
 * texture path.
 */
public class UlachHelmetModel extends FrozenGuiGeoModel<UlachHelmetItem> {

    @Override
    public ResourceLocation getModelResource(UlachHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/ulach_iiia.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(UlachHelmetItem animatable) {
        // The texture is built from the item's own path on every call, so items sharing this mesh
        // can show different textures.
        return ResourceLocation.fromNamespaceAndPath("syvilor", animatable.getTexturePath());
    }

    @Override
    public ResourceLocation getAnimationResource(UlachHelmetItem animatable) {
        // The item form uses the shared untar animation file instead of the per-player resolver.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }
}
