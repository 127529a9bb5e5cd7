/*
 * Gives GeckoLib the geometry, texture and animation for an AR-15 barrel part drawn on a scav. The
 * geometry and texture paths are fixed. The animation follows the stack in the animatable's
 * equipment slot.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

public class ScavAR15Barrel145GeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/barrel/ar15_14.5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A missing slot (null) and an empty slot both become ItemStack.EMPTY, so one isEmpty
        // check below covers both cases.
        var stack = slotData != null && !slotData.isEmpty()
                ? slotData.getItem().getItem().getStack()
                : ItemStack.EMPTY;
        // When a stack is present, that stack picks the animation; with no stack, the scav as a
        // whole picks it.
        return stack.isEmpty() ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
