/*
 * Points GeckoLib at the carry handle geometry in the ironsight folder and paints it from
 * m4a1.png; no animation resource is given, and no returned path depends on the item passed in.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.ARCarryHandleItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ARCarryHandleModel extends GeoModel<ARCarryHandleItem> {

    @Override
    public ResourceLocation getModelResource(ARCarryHandleItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/ironsight/chandle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ARCarryHandleItem object) {
        // m4a1.png is also used by the barrel, buffer tube, pistol grip, handguard, front sight
        // and stock models, so editing that image shows on all of them.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ARCarryHandleItem object) {
        return null;
    }
}
