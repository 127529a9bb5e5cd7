package syvilor.client.model.weapon.m9a3;

import syvilor.items.firearm.M9A3Mag17Item;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the M9A3 17-round magazine. Uses the same texture (m9a3.png) as the M9A3
 * gun, and has no animation.
 */
public class M9A3Mag17ItemModel extends GeoModel<M9A3Mag17Item> {

    @Override
    public ResourceLocation getModelResource(M9A3Mag17Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/mag/m9a3mag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Mag17Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3Mag17Item animatable) {
        return null;
    }
}
