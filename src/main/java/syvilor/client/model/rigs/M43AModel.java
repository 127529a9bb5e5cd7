/*
 * Maps the M43-A rig item to its GeckoLib geometry, texture and animation files, all fixed
 * locations in the syvilor namespace. The item instance passed in is ignored, so every M43-A item
 * shares one set of resources.
 */
package syvilor.client.model.rigs;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.items.equipment.rigs.M43AItem;

import net.minecraft.resources.ResourceLocation;

/**
 * M43-A rig GeoModel. Plays the commando animation set; built on
 * {@link FrozenGuiGeoModel}.
 */
public class M43AModel extends FrozenGuiGeoModel<M43AItem> {

    @Override
    public ResourceLocation getModelResource(M43AItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/rigs/m43_a.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M43AItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/m43_a.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M43AItem animatable) {
        // Uses the shared commando animation file instead of a rig-specific one; the item argument
        // has no effect on the choice.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/commando.animation.json");
    }
}
