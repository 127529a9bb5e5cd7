package syvilor.client.model.weapon.m9a3;

import syvilor.items.firearm.M9A3Mag17Item;

import net.minecraft.resources.ResourceLocation;

/**
 * GeckoLib model for the MP443 18-round magazine.
 * Uses the same texture (mp443.png) as the MP443 gun.
 */
public class MP443Mag18ItemModel extends M9A3Mag17ItemModel {

    /**
     * Only geo and texture are overridden; the animation resource comes from M9A3Mag17ItemModel.
     */
    @Override
    public ResourceLocation getModelResource(M9A3Mag17Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/mag/mp443mag.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Mag17Item animatable) {
        // Same sheet as the MP443 gun, so the magazine geo's UVs must fit that texture.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/mp443.png");
    }
}
