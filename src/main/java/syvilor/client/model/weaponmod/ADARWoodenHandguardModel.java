/*
 * Gives GeckoLib the geometry and texture for the ADAR wooden handguard item and names no
 * animation file for it.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.ADARWoodenHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ADARWoodenHandguardModel extends GeoModel<ADARWoodenHandguardItem> {
    @Override
    public ResourceLocation getModelResource(ADARWoodenHandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/adar_w_hg.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ADARWoodenHandguardItem animatable) {
        // Same texture location as the ADAR wooden stock model, so both parts draw from one image.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/adar215.png");
    }
    @Override
    public ResourceLocation getAnimationResource(ADARWoodenHandguardItem animatable) {
        return null;
    }
}
