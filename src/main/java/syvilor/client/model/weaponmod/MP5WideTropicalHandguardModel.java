/*
 * Supplies GeckoLib with fixed resources for MP5WideTropicalHandguardItem: handguard geometry from
 * the handguard folder, the mp5.png texture, and no animation file; the item argument is never
 * used.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MP5WideTropicalHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MP5WideTropicalHandguardModel extends GeoModel<MP5WideTropicalHandguardItem> {
    @Override
    public ResourceLocation getModelResource(MP5WideTropicalHandguardItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/mp5wt.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MP5WideTropicalHandguardItem object) {
        // Shares mp5.png with MP5HX5HandguardModel, so edits to that image show on both
        // handguards.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MP5WideTropicalHandguardItem object) {
        // No animation file is supplied for this part.
        return null;
    }
}
