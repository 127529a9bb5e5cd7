/*
 * Supplies GeckoLib with fixed geometry and texture locations for the SOK12PolymerHandguardItem,
 * independent of the instance passed in.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.SOK12PolymerHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * SOK 12 klassische Polymer Handguard
 */
public class SOK12PolymerHandguardModel extends GeoModel<SOK12PolymerHandguardItem> {
    @Override
    public ResourceLocation getModelResource(SOK12PolymerHandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/sok_12_polymer_hg.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SOK12PolymerHandguardItem animatable) {
        // The texture path points at the saiga12 sheet rather than a handguard-specific image, so
        // changing that image changes this part as well.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga12.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SOK12PolymerHandguardItem animatable) {
        return null;
    }
}
