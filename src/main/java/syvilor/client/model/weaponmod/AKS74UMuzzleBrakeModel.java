/*
 * Supplies GeckoLib with the resources for drawing AKS74UMuzzleBrakeItem: a fixed geometry file in
 * the syvilor namespace, the texture held by AKS74UMuzzleBrakeOverlay, and no animation file.
 */
package syvilor.client.model.weaponmod;

import syvilor.client.renderer.weaponmod.AKS74UMuzzleBrakeOverlay;
import syvilor.items.weaponmod.AKS74UMuzzleBrakeItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class AKS74UMuzzleBrakeModel extends GeoModel<AKS74UMuzzleBrakeItem> {

    @Override
    public ResourceLocation getModelResource(AKS74UMuzzleBrakeItem object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/moding/muzzle/aks74u_muzzle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(AKS74UMuzzleBrakeItem object) {
        // Reuses AKS74UMuzzleBrakeOverlay.TEXTURE, so this model and that overlay always draw one
        // image; changing the constant changes both.
        return AKS74UMuzzleBrakeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(AKS74UMuzzleBrakeItem object) {
        return null;
    }
}
