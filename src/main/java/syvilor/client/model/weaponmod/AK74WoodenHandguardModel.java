/*
 * Gives GeckoLib the geometry and texture for the AK74 wooden handguard item and names no
 * animation file for it.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AK74WoodenHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AK74WoodenHandguardModel extends GeoModel<AK74WoodenHandguardItem> {
    @Override
    public ResourceLocation getModelResource(AK74WoodenHandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/ak74_wood.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74WoodenHandguardItem animatable) {
        // This handguard has its own texture file, separate from the polymer handguards.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74_wood.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AK74WoodenHandguardItem animatable) {
        return null;
    }
}
