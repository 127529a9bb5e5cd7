/*
 * Maps every AR15Barrel145Item to the same GeckoLib resources: barrel geometry from the barrel
 * folder, the m4a1.png texture sheet, and no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AR15Barrel145Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AR15Barrel145Model extends GeoModel<AR15Barrel145Item> {

    @Override
    public ResourceLocation getModelResource(AR15Barrel145Item object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/barrel/ar15_14.5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AR15Barrel145Item object) {
        // The texture ignores the item instance; this barrel paints from the m4a1.png sheet shared
        // by several AR parts here, so its UVs must fit that sheet.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AR15Barrel145Item object) {
        return null;
    }
}
