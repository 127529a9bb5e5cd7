/*
 * Gives GeckoLib the resources for the AKM muzzle brake on a scav. It uses a fixed muzzle geometry
 * and the constant texture shared with MuzzleBrakeOverlay, and its animation comes from the item
 * in the animatable's equipment slot, or from the scav when that slot is null or empty.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.renderer.weaponmod.MuzzleBrakeOverlay;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * Scav AKM muzzle-brake GeckoLib model. Single base shape with the constant
 * {@link MuzzleBrakeOverlay#TEXTURE}.
 */
public class ScavAKMMuzzleBrakeGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/muzzle/akm_muzzle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        // Uses the overlay's texture constant, so both renderers draw the same image.
        return MuzzleBrakeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Missing and empty slots both collapse to ItemStack.EMPTY.
        ItemStack stack = (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
        // Nothing held means the scav-level animation; a held stack chooses its own animation.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
