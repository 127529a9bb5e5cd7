/*
 * Gives GeckoLib the gas block geometry for the AKM gas tube item, takes its texture from
 * GasTubeOverlay, and names no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.client.renderer.weaponmod.GasTubeOverlay;
import syvilor.items.weaponmod.AKMGasTubeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKMGasTubeModel extends GeoModel<AKMGasTubeItem> {
    @Override
    public ResourceLocation getModelResource(AKMGasTubeItem animatable) {
        return ResourceLocation.fromNamespaceAndPath(
                "syvilor", "geo/weapon/moding/gas_block/akm_gas.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMGasTubeItem animatable) {
        // Using the overlay's TEXTURE constant keeps the model and overlay on one texture
        // location.
        return GasTubeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AKMGasTubeItem animatable) {
        return null;
    }
}
