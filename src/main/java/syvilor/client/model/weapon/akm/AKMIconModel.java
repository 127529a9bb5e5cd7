package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the AKM: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class AKMIconModel extends GeoModel<AKMIconAnimatable> {
    @Override
    public ResourceLocation getModelResource(AKMIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/akm_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKMIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
    }
}
