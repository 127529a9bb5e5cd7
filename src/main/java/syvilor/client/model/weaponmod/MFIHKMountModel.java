package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MFIHKMountItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Standalone item model of the MFI HK mount, drawn while no optic is installed on it. */
public class MFIHKMountModel extends GeoModel<MFIHKMountItem> {
    @Override
    public ResourceLocation getModelResource(MFIHKMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/mount/mfi_hk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MFIHKMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfi_hk.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MFIHKMountItem animatable) {
        return null;
    }
}
