/*
 * Supplies fixed GeckoLib resources for ColtA2PistolGripItem: grip geometry from the pistolgrip
 * folder, the m4a1.png texture, and no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.ColtA2PistolGripItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ColtA2PistolGripModel extends GeoModel<ColtA2PistolGripItem> {
    @Override
    public ResourceLocation getModelResource(ColtA2PistolGripItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/pistolgrip/a2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ColtA2PistolGripItem object) {
        // Shares m4a1.png with the buffer tube, barrel and other AR parts, so that one sheet must
        // hold UVs for all of them.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ColtA2PistolGripItem object) {
        // No animation resource is given for the grip.
        return null;
    }
}
