package syvilor.client.model.weapon.mp5;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the MP5: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class MP5IconModel extends GeoModel<MP5IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(MP5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mp5_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MP5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MP5IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp5.animation.json");
    }
}
