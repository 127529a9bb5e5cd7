/*
 * Resolves M4FrontSightItem to geometry in the gas_block folder, the m4a1.png texture, and no
 * animation file; each method returns the same location for every item.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.M4FrontSightItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class M4FrontSightModel extends GeoModel<M4FrontSightItem> {
    @Override
    public ResourceLocation getModelResource(M4FrontSightItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/gas_block/m4_fs.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M4FrontSightItem object) {
        // Shares m4a1.png with the other AR parts, so changes to that sheet affect this sight.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M4FrontSightItem object) {
        return null;
    }
}
