/*
 * Gives GeckoLib fixed resources for M4SSStockItem: stock geometry from the stocks folder, the
 * m4a1.png texture, and no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.M4SSStockItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class M4SSStockModel extends GeoModel<M4SSStockItem> {

    @Override
    public ResourceLocation getModelResource(M4SSStockItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/stocks/m4_ss.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M4SSStockItem object) {
        // Same m4a1.png sheet as the buffer tube and the other AR parts, so the stock's UVs must
        // match it.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M4SSStockItem object) {
        return null;
    }
}
