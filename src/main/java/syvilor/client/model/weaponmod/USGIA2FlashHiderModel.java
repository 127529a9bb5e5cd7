/*
 * Points GeckoLib at the USGI A2 muzzle geometry and the m4a1 texture sheet for the
 * USGIA2FlashHiderItem, returning the same locations for every instance.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.USGIA2FlashHiderItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class USGIA2FlashHiderModel extends GeoModel<USGIA2FlashHiderItem> {
    @Override
    public ResourceLocation getModelResource(USGIA2FlashHiderItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/muzzle/usgi_a2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(USGIA2FlashHiderItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(USGIA2FlashHiderItem animatable) {
        // Returns null instead of an animation location, so this model declares no animation file.
        return null;
    }
}
