/*
 * Resolves fixed geometry and texture locations for the EOTechXPS32Item. In its custom-animation
 * hook it passes all bone work to a static helper on EOTechXPS32Model, with this model as the
 * target.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.EOTechXPS32Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Mounted (external) render model for the XPS 3-2.
 */
public class XPS32OnMountModel extends GeoModel<EOTechXPS32Item> {
    @Override
    public ResourceLocation getModelResource(EOTechXPS32Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/scopes/xps3_2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(EOTechXPS32Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
    }

    @Override
    public ResourceLocation getAnimationResource(EOTechXPS32Item animatable) {
        return null;
    }

    /**
     * Overrides GeckoLib's per-render animation hook and ignores the instance id and animation
     * state, so every instance gets the same reset whatever its state.
     */
    @Override
    public void setCustomAnimations(EOTechXPS32Item animatable, long instanceId, AnimationState<EOTechXPS32Item> animationState) {
        // Reset the bone roots shared with the EOTechXPS32Model
        EOTechXPS32Model.resetSharedRoots(this);
    }
}
