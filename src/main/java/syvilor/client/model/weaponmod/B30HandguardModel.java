/*
 * Gives GeckoLib the B30 handguard geometry from the handguard folder, the ak74m_polymer.png
 * texture and a null animation resource; none of the three results depend on the item passed in.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.B30HandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class B30HandguardModel extends GeoModel<B30HandguardItem> {

    @Override
    public ResourceLocation getModelResource(B30HandguardItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/b30.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(B30HandguardItem object) {
        // Shared with B10MB19HandguardModel, so changes to this image appear on both handguards.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/ak74m_polymer.png");
    }

    @Override
    public ResourceLocation getAnimationResource(B30HandguardItem object) {
        return null;
    }
}
