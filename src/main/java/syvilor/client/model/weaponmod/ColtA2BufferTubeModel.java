/*
 * Returns constant GeckoLib resource locations for ColtA2BufferTubeItem: geometry from the stocks
 * folder, the m4a1.png texture sheet, and no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.ColtA2BufferTubeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ColtA2BufferTubeModel extends GeoModel<ColtA2BufferTubeItem> {
    @Override
    public ResourceLocation getModelResource(ColtA2BufferTubeItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/stocks/colt_a2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ColtA2BufferTubeItem object) {
        // Same m4a1.png sheet as the other AR parts in this package; the geometry's UVs have to
        // line up with it.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ColtA2BufferTubeItem object) {
        // No animation file is supplied for this part.
        return null;
    }
}
