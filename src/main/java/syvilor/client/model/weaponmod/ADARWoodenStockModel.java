/*
 * Gives GeckoLib the stock geometry and texture for the ADAR wooden stock item and names no
 * animation file for it.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.ADARWoodenStockItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ADARWoodenStockModel extends GeoModel<ADARWoodenStockItem> {
    @Override
    public ResourceLocation getModelResource(ADARWoodenStockItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/stocks/adar_w.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ADARWoodenStockItem animatable) {
        // Same texture location as the ADAR wooden handguard model.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/adar215.png");
    }
    @Override
    public ResourceLocation getAnimationResource(ADARWoodenStockItem animatable) {
        return null;
    }
}
