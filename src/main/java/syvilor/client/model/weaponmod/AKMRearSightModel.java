/*
 * Gives GeckoLib the iron sight geometry for the AKM rear sight item, takes its texture from
 * RearSightOverlay, and names no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.client.renderer.weaponmod.RearSightOverlay;
import syvilor.items.weaponmod.AKMRearSightItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKMRearSightModel extends GeoModel<AKMRearSightItem> {
    @Override
    public ResourceLocation getModelResource(AKMRearSightItem animatable) {
        return ResourceLocation.fromNamespaceAndPath(
                "syvilor", "geo/weapon/moding/ironsight/akm_rs.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKMRearSightItem animatable) {
        // Shares the overlay's TEXTURE constant, so model and overlay change texture together.
        return RearSightOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AKMRearSightItem animatable) {
        return null;
    }
}
