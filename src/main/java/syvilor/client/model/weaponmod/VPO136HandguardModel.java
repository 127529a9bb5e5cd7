/*
 * Provides fixed GeckoLib resource locations for the VPO136HandguardItem: the akm_wood handguard
 * geometry paired with the ak74_wood_plum texture.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.VPO136HandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class VPO136HandguardModel extends GeoModel<VPO136HandguardItem> {
    @Override
    public ResourceLocation getModelResource(VPO136HandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/akm_wood.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VPO136HandguardItem animatable) {
        // Changing either file alone can misalign the texture, because the geometry's UVs index
        // into this image.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74_wood_plum.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VPO136HandguardItem animatable) {
        return null;
    }
}
