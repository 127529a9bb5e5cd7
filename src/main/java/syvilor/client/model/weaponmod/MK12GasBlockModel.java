/*
 * Returns fixed GeckoLib resources for MK12GasBlockItem: geometry from the gas_block folder, a
 * texture of its own, and no animation file; the item argument is not read.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MK12GasBlockItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MK12GasBlockModel extends GeoModel<MK12GasBlockItem> {
    @Override
    public ResourceLocation getModelResource(MK12GasBlockItem object) {
        // Shares the gas_block folder with M4FrontSightModel; renaming mk12.geo.json means editing
        // this path.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/gas_block/mk12.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MK12GasBlockItem object) {
        // Uses its own mk12.png; renaming that file under the syvilor assets means changing
        // this string.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mk12.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MK12GasBlockItem object) {
        // No animation file is supplied for the gas block.
        return null;
    }
}
