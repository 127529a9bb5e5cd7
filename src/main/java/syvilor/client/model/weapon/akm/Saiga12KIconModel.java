package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the Saiga-12K: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class Saiga12KIconModel extends GeoModel<Saiga12KIconAnimatable> {
    @Override
    public ResourceLocation getModelResource(Saiga12KIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/saiga12_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Saiga12KIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga12.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Saiga12KIconAnimatable animatable) {
        // Reuses the default AKM item clip set, like the Saiga-12K item model.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
    }
}
