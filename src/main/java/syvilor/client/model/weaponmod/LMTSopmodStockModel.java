/*
 * Builds GeckoLib resources for LMTSopmodStockItem: stock geometry from the stocks folder, a
 * texture chosen per item through getTexture(), and no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.LMTSopmodStockItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class LMTSopmodStockModel extends GeoModel<LMTSopmodStockItem> {

    @Override
    public ResourceLocation getModelResource(LMTSopmodStockItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/stocks/sopmod.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(LMTSopmodStockItem object) {
        // The item's texture name becomes textures/model/<name>.png, e.g. "abc" resolves to
        // syvilor:textures/model/abc.png; the name must omit the folder and the .png extension.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/" + object.getTexture() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(LMTSopmodStockItem object) {

        return null;
    }
}
