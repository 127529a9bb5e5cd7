/*
 * Gives GeckoLib the PBS-1 suppressor geometry, the texture held by PBS1SuppressorOverlay, and no
 * animation file; the item passed in does not affect any result.
 */
package syvilor.client.model.weaponmod;

import syvilor.client.renderer.weaponmod.PBS1SuppressorOverlay;
import syvilor.items.weaponmod.PBS1SuppressorItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class PBS1SuppressorModel extends GeoModel<PBS1SuppressorItem> {

    @Override
    public ResourceLocation getModelResource(PBS1SuppressorItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/suppressor/pbs_1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PBS1SuppressorItem object) {
        // Reads PBS1SuppressorOverlay.TEXTURE so the model and that overlay always share one
        // image; changing the constant changes both.
        return PBS1SuppressorOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(PBS1SuppressorItem object) {
        return null;
    }
}
