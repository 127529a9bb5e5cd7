package syvilor.client.model.weapon.akm;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib icon model for the VPO-136: a separate icon geo with the gun's own texture and
 * item animation.
 */
public class VPO136IconModel extends GeoModel<VPO136IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(VPO136IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/vpo136_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(VPO136IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/vpo136.png");
    }

    @Override
    public ResourceLocation getAnimationResource(VPO136IconAnimatable animatable) {
        // Reuses the default AKM item clip set, like the VPO-136 item model.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/akm.animation.json");
    }
}
