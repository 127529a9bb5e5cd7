package syvilor.client.model.weapon.mosin;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the Mosin: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class MosinIconModel extends GeoModel<MosinIconAnimatable> {
    @Override
    public ResourceLocation getModelResource(MosinIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mosin_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MosinIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mosin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MosinIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mosin.animation.json");
    }
}
