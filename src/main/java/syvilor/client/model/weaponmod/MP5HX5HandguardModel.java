/*
 * Maps MP5HX5HandguardItem to handguard geometry, the mp5.png texture, and no animation file; all
 * three results are the same for every item.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MP5HX5HandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MP5HX5HandguardModel extends GeoModel<MP5HX5HandguardItem> {
    @Override
    public ResourceLocation getModelResource(MP5HX5HandguardItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/mp5hx5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MP5HX5HandguardItem object) {
        // mp5.png is shared with MP5WideTropicalHandguardModel, so both handguards use one texture
        // layout.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MP5HX5HandguardItem object) {
        // No animation resource is given for this handguard.
        return null;
    }
}
