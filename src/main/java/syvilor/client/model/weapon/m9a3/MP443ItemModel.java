package syvilor.client.model.weapon.m9a3;

import syvilor.items.firearm.M9A3Item;

import net.minecraft.resources.ResourceLocation;

/**
 * GeckoLib model for the MP443 firearm.
 * Uses textures/model/mp443.png.
 * Reuses M9A3ItemModel but supplies its own geo and animation files.
 */
public class MP443ItemModel extends M9A3ItemModel {

    /**
     * All three getters are overridden, so M9A3ItemModel's own geo, texture and animation are
     * never used for this item.
     */
    @Override
    public ResourceLocation getModelResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/mp443.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/mp443.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3Item animatable) {
        // Must stay in step with MP443IconModel, which plays the same animation file on a
        // different geo.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/weapon/mp443.animation.json");
    }
}
