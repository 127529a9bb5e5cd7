/*
 * Resolves the resources GeckoLib needs for B10MB19HandguardItem: geometry taken straight from
 * geo/weapon/moding rather than its handguard subfolder, the ak74m_polymer.png texture, and no
 * animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.B10MB19HandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class B10MB19HandguardModel extends GeoModel<B10MB19HandguardItem> {

    @Override
    public ResourceLocation getModelResource(B10MB19HandguardItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/b10m_b19.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(B10MB19HandguardItem object) {
        // Same ak74m_polymer.png sheet as B30HandguardModel, so both handguards rely on one
        // texture layout.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m_polymer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(B10MB19HandguardItem object) {
        return null;
    }
}
