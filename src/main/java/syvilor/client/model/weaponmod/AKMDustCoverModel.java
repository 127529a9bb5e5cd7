/*
 * Gives GeckoLib the receiver geometry and texture for the AKM dust cover item and names no
 * animation file for it.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AKMDustCoverItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKMDustCoverModel extends GeoModel<AKMDustCoverItem> {
    @Override
    public ResourceLocation getModelResource(AKMDustCoverItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/receiver/akm_dc.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMDustCoverItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKMDustCoverItem animatable) {
        // No animation resource is supplied; the dust cover is only given geometry and texture.
        return null;
    }
}
