package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Held model for the AK-74M. Reuses the AK-74 held model's animation and custom animations; only
 * the gun geometry and texture differ.
 */
public class AK74MHeldGeoModel extends AK74HeldGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/ak74m.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m.png");
    }
}
