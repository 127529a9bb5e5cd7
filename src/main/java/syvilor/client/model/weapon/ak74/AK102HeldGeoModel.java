package syvilor.client.model.weapon.ak74;

import syvilor.client.model.PlayerStanceAnimatable;

import net.minecraft.resources.ResourceLocation;

/**
 * Held model for the AK-102. Reuses the AK-74 held model's animation and custom animations;
 * only the gun geometry and texture differ.
 */
public class AK102HeldGeoModel extends AK74HeldGeoModel {
    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // Only the geometry and texture change; the player_akm animation and the dust cover hiding
        // come from AK74HeldGeoModel.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/tpp_gun/ak102.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak102.png");
    }
}
