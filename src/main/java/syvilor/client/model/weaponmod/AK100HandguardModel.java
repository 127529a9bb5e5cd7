/*
 * Gives GeckoLib the geometry and texture for the AK100 handguard item and names no animation file
 * for it.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AK100HandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AK100HandguardModel extends GeoModel<AK100HandguardItem> {
    @Override
    public ResourceLocation getModelResource(AK100HandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/moding/handguard/ak100.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(AK100HandguardItem animatable) {
        // Same texture location as the AK74M polymer handguard model, so both handguards draw from
        // one image.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74m_polymer.png");
    }
    @Override
    public ResourceLocation getAnimationResource(AK100HandguardItem animatable) {
        return null;
    }
}
