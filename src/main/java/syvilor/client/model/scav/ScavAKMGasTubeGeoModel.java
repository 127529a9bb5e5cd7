/*
 * Gives GeckoLib the resources for the AKM gas tube on a scav. It uses a fixed gas-block geometry
 * and the constant texture shared with GasTubeOverlay, and its animation follows the item in the
 * animatable's equipment slot, falling back to the scav when that slot is null or empty.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * Scav AKM gas-block GeckoLib model. Single base shape with the constant
 * {@link GasTubeOverlay#TEXTURE}.
 */
public class ScavAKMGasTubeGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/gas_block/akm_gas.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        // Shares the overlay's texture constant instead of naming its own path here.
        return GasTubeOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Null and empty slots both yield ItemStack.EMPTY.
        ItemStack stack = (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
        // An empty stack selects the scav-wide animation; otherwise the held stack resolves it.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
