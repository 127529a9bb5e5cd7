package syvilor.client.model.weaponmod;

import syvilor.items.weaponmod.MFIHKMountItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Render-only rail of the MFI HK mount, drawn under an installed XPS3-2. It uses the gun-rig mount
 * mesh, which shares its root bones with {@link XPS32OnMountModel}, so the sight sits on the rail.
 */
public class MFIHKMountScopedModel extends GeoModel<MFIHKMountItem> {
    @Override
    public ResourceLocation getModelResource(MFIHKMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mount/mfi_hk.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MFIHKMountItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mfi_hk.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MFIHKMountItem animatable) {
        // No animation file; the shared roots are reset below, as for the sight.
        return null;
    }

    @Override
    public void setCustomAnimations(MFIHKMountItem animatable, long instanceId, AnimationState<MFIHKMountItem> animationState) {
        EOTechXPS32Model.resetSharedRoots(this);
    }
}
