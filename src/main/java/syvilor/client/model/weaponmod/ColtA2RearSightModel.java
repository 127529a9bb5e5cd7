/*
 * Resolves ColtA2RearSightItem to rear-sight geometry in the ironsight folder and to its own
 * a2_rs.png texture, with no animation file; the item instance does not affect any path.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.ColtA2RearSightItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ColtA2RearSightModel extends GeoModel<ColtA2RearSightItem> {
    @Override
    public ResourceLocation getModelResource(ColtA2RearSightItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/ironsight/a2_rs.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ColtA2RearSightItem object) {
        // Unlike the carry handle in the same folder, this sight has its own sheet instead of
        // m4a1.png.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/a2_rs.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ColtA2RearSightItem object) {
        return null;
    }
}
