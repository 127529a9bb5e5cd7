/*
 * Returns fixed GeckoLib resources for MTU002SHandguardItem: handguard geometry, its own texture,
 * and no animation file; each method gives the same location whatever item is passed.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MTU002SHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MTU002SHandguardModel extends GeoModel<MTU002SHandguardItem> {

    @Override
    public ResourceLocation getModelResource(MTU002SHandguardItem object) {
        // Renaming mtu002s.geo.json in the handguard folder means editing this path.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/mtu002s.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MTU002SHandguardItem object) {
        // Texture path is fixed; renaming mtu002s.png under the syvilor assets means
        // changing this string as well.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mtu002s.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MTU002SHandguardItem object) {
        // No animation resource is given for this handguard.
        return null;
    }
}
