/*
 * Builds GeckoLib resources for MOEAKMHandguardItem: fixed handguard geometry, a texture chosen
 * per item through getTexture(), and no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MOEAKMHandguardItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class MOEAKMHandguardModel extends GeoModel<MOEAKMHandguardItem> {

    @Override
    public ResourceLocation getModelResource(MOEAKMHandguardItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/handguard/moe_akm.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MOEAKMHandguardItem object) {
        // The name from getTexture() is wrapped as textures/model/<name>.png, so "abc" yields
        // syvilor:textures/model/abc.png, and a file with that name must exist.
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/" + object.getTexture() + ".png");
    }

    @Override
    public ResourceLocation getAnimationResource(MOEAKMHandguardItem object) {

        return null;
    }
}
