/*
 * Draws the AKS-74U muzzle brake on a scav. A helper reads the stack held in the animatable's
 * equipment slot, and both the geometry and animation lookups use it.
 * AKS74UMuzzleBrakeItem.geoPath picks the geometry path from that stack, the texture is the
 * constant shared with AKS74UMuzzleBrakeOverlay, and the animation falls back to the scav when
 * nothing is held.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.renderer.weaponmod.AKS74UMuzzleBrakeOverlay;
import syvilor.items.weaponmod.AKS74UMuzzleBrakeItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * Scav AKS-74U muzzle-brake GeckoLib model. The {@code .geo.json} path is
 * chosen from the held weapon via {@link AKS74UMuzzleBrakeItem#geoPath};
 * a single shared texture is used.
 */
public class ScavAKS74UMuzzleBrakeGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        // The geometry path is recomputed on each call under the scav_gear category, and geoPath
        // may receive ItemStack.EMPTY for a null or empty slot.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                AKS74UMuzzleBrakeItem.geoPath(heldStack(animatable), "scav_gear"));
    }

    /**
     * Returns the stack in the scav slot this animatable is bound to, or ItemStack.EMPTY when the
     * slot is null or empty.
     */
    private static ItemStack heldStack(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return (slot != null && !slot.isEmpty()) ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        // Reuses the overlay's texture constant, so the scav model and the overlay share one
        // image.
        return AKS74UMuzzleBrakeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        ItemStack stack = heldStack(animatable);
        // An empty held stack selects the scav-level animation; otherwise the stack resolves its
        // own.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
