/*
 * Gives GeckoLib the geometry and texture for the AKM wooden handguard item and names no animation
 * file for it.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AKMWoodenHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKMWoodenHandguardModel extends GeoModel<AKMWoodenHandguardItem> {
    @Override
    public ResourceLocation getModelResource(AKMWoodenHandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/akm_wood.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(AKMWoodenHandguardItem animatable) {
        // Uses its own wooden texture file, separate from the AKM dust cover's texture.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm_wood.png");
    }
    @Override
    public ResourceLocation getAnimationResource(AKMWoodenHandguardItem animatable) {
        return null;
    }
}
