package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.CAFWoodenForegripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class CAFWoodenForegripModel extends GeoModel<CAFWoodenForegripItem> {

    @Override
    public ResourceLocation getModelResource(CAFWoodenForegripItem object) {
        // Geometry path is fixed; renaming the geo file under the syvilor assets means
        // changing this string too.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/caf_wooden.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(CAFWoodenForegripItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/caf_wood.png");
    }

    @Override
    public ResourceLocation getAnimationResource(CAFWoodenForegripItem object) {
        // No animation file is supplied for this foregrip.
        return null;
    }
}
