package syvilor.client.model.weapon.m9a3;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the M9A3: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class M9A3IconModel extends GeoModel<M9A3IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(M9A3IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/m9a3_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m9a3.animation.json");
    }
}
