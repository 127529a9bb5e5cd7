package syvilor.client.model.weapon.vpo101;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the VPO-101: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class VPO101IconModel extends GeoModel<VPO101IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(VPO101IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/vpo101_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VPO101IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/vpo101.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VPO101IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/vpo101.animation.json");
    }
}
