/*
 * Supplies the AKS-74U icon geo, texture and animation file as fixed locations that ignore the
 * animatable; being typed on AK74IconAnimatable, it can serve that class and its subclasses.
 */
package syvilor.client.model.weapon.ak74;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * Typed on AK74IconAnimatable, so it serves the subclasses as well.
 */
public class AKS74UIconModel extends GeoModel<AK74IconAnimatable> {
    @Override
    public ResourceLocation getModelResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/aks74u_icon.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AK74IconAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/aks74u.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AK74IconAnimatable animatable) {
        // Unlike the AK-74M icon model, which reuses the AK-74 file, this one points at a separate
        // AKS-74U animation file.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/aks74u.animation.json");
    }
}
