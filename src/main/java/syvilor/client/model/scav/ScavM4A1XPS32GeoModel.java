/*
 * Gives GeckoLib a fixed geo model and texture for the XPS3-2 sight drawn on a scav's M4A1, and
 * takes the animation file from the stack in the animatable's equipment slot.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Scav-rig model of the XPS3-2 holographic sight on an M4A1. */
public class ScavM4A1XPS32GeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/scopes/xps3_2_m4a1.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/xps32.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        var stack = (slotData == null || slotData.isEmpty())
                ? net.minecraft.world.item.ItemStack.EMPTY
                : slotData.getItem().getItem().getStack();
        // An empty stack, including one from null or empty slot data, falls back to the scav-wide
        // animation; otherwise the held stack's animation is used.
        return stack.isEmpty()
                ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
