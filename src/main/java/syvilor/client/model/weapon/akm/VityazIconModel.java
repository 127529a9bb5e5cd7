package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the Vityaz: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class VityazIconModel extends GeoModel<VityazIconAnimatable> {
    @Override
    public ResourceLocation getModelResource(VityazIconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/vityaz_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VityazIconAnimatable animatable) {
        // Same sheet as the Saiga-9, as for the Vityaz item and carry models.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga9.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VityazIconAnimatable animatable) {
        // Reuses the default AKM item clip set, like the Vityaz item model.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
    }
}
