/*
 * Supplies GeckoLib with the M4 carbine handguard geometry, the shared m4a1.png texture, and no
 * animation file; none of these results depend on the item instance.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.M4CarbineHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class M4CarbineHandguardModel extends GeoModel<M4CarbineHandguardItem> {

    @Override
    public ResourceLocation getModelResource(M4CarbineHandguardItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/m4_carbine_hg.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M4CarbineHandguardItem object) {
        // Same m4a1.png sheet as the other AR parts, so this handguard's UVs must fit that layout.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M4CarbineHandguardItem object) {
        // No animation resource is given for the handguard.
        return null;
    }
}
