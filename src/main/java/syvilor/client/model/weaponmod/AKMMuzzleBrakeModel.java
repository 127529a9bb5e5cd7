/*
 * Gives GeckoLib the muzzle geometry for the AKM muzzle brake item, takes its texture from
 * MuzzleBrakeOverlay, and names no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.client.renderer.weaponmod.MuzzleBrakeOverlay;
import syvilor.items.weaponmod.AKMMuzzleBrakeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKMMuzzleBrakeModel extends GeoModel<AKMMuzzleBrakeItem> {
    @Override
    public ResourceLocation getModelResource(AKMMuzzleBrakeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/muzzle/akm_muzzle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMMuzzleBrakeItem animatable) {
        // Shares the overlay's TEXTURE constant, so both always point at one texture location.
        return MuzzleBrakeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AKMMuzzleBrakeItem animatable) {
        return null;
    }
}
