/*
 * Returns fixed GeckoLib resources for KACVerticalForegripItem: foregrip geometry, the kac_vfg.png
 * texture, and no animation file; the item passed in is never read.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class KACVerticalForegripModel extends GeoModel<KACVerticalForegripItem> {

    @Override
    public ResourceLocation getModelResource(KACVerticalForegripItem object) {
        // Geometry sits in the foregrip folder, apart from the handguard parts, and renaming
        // kac_vfg.geo.json means editing this path.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/foregrip/kac_vfg.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(KACVerticalForegripItem object) {
        // Texture path is fixed; renaming kac_vfg.png under the syvilor assets means
        // changing this string as well.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/kac_vfg.png");
    }

    @Override
    public ResourceLocation getAnimationResource(KACVerticalForegripItem object) {
        // No animation file is supplied for the foregrip.
        return null;
    }
}
