/*
 * Gives GeckoLib the geometry and texture for the AK74M polymer handguard item and names no
 * animation file for it.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.AK74MPolymerHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AK74MPolymerHandguardModel extends GeoModel<AK74MPolymerHandguardItem> {
    @Override
    public ResourceLocation getModelResource(AK74MPolymerHandguardItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/moding/handguard/ak74m_polymer.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(AK74MPolymerHandguardItem animatable) {
        // Same texture location as the AK100 handguard model; replacing this image changes both
        // parts.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74m_polymer.png");
    }
    @Override
    public ResourceLocation getAnimationResource(AK74MPolymerHandguardItem animatable) {
        return null;
    }
}
