/*
 * Gives GeckoLib the muzzle geometry for the AK74 muzzle brake item, takes its texture from the
 * matching overlay class, and names no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.client.renderer.weaponmod.AK74MuzzleBrakeOverlay;
import syvilor.items.weaponmod.AK74MuzzleBrakeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AK74MuzzleBrakeModel extends GeoModel<AK74MuzzleBrakeItem> {
    @Override
    public ResourceLocation getModelResource(AK74MuzzleBrakeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/moding/muzzle/ak74_muzzle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74MuzzleBrakeItem animatable) {
        // Reading the overlay's TEXTURE constant keeps model and overlay on one texture location.
        return AK74MuzzleBrakeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AK74MuzzleBrakeItem animatable) {
        return null;
    }
}
