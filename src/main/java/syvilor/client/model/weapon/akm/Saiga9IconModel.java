package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the Saiga-9: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class Saiga9IconModel extends GeoModel<Saiga9IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(Saiga9IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/saiga9_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Saiga9IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga9.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Saiga9IconAnimatable animatable) {
        // Reuses the default AKM item clip set, like the Saiga-9 item model.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
    }
}
