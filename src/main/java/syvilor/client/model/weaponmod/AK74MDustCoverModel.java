/*
 * Gives GeckoLib the receiver geometry and texture for the AK74M dust cover item and names no
 * animation file for it.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AK74MDustCoverItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AK74MDustCoverModel extends GeoModel<AK74MDustCoverItem> {
    @Override
    public ResourceLocation getModelResource(AK74MDustCoverItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/moding/receiver/ak74m_dc.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(AK74MDustCoverItem animatable) {
        // The texture path does not match this part's own name, so changing it affects only this
        // model.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak102.png");
    }
    @Override
    public ResourceLocation getAnimationResource(AK74MDustCoverItem animatable) {
        return null;
    }
}
