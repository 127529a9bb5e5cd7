/*
 * Supplies GeckoLib resources for the AKM wooden handguard on a scav. Geometry and texture are
 * fixed, and the animation follows the item in the animatable's equipment slot on the scav, using
 * the scav-wide animation when that slot is null or empty.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

public class ScavAKMWoodenHandguardGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/akm_wood.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/akm_wood.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slot = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Null and empty slots both map to ItemStack.EMPTY.
        ItemStack stack = (slot != null && !slot.isEmpty())
                ? slot.getItem().getItem().getStack() : ItemStack.EMPTY;
        // Falls back to the scav-level animation when no stack is held.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
