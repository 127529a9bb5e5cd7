/*
 * Builds GeckoLib resources for DDRisIIHandguardItem: geometry is fixed, but the texture is chosen
 * per item from its getTexture() name, so one geometry can take several skins; no animation file
 * is given.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.DDRisIIHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class DDRisIIHandguardModel extends GeoModel<DDRisIIHandguardItem> {

    @Override
    public ResourceLocation getModelResource(DDRisIIHandguardItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/ris_2_9_5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(DDRisIIHandguardItem object) {
        // The texture name is wrapped as textures/model/<name>.png; a name of "abc" gives
        // syvilor:textures/model/abc.png, so the name must carry no folder or extension and a
        // matching file must exist.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/" + object.getTexture() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(DDRisIIHandguardItem object) {

        return null;
    }
}
