package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Held model for the AKS-74U. Reuses the AK-74 held model's animation and custom animations; only
 * the gun geometry and texture differ.
 */
public class AKS74UHeldGeoModel extends AK74HeldGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/aks74u.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/aks74u.png");
    }
}
