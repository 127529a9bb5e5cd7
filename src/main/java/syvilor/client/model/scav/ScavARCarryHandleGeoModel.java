/*
 * Gives GeckoLib the geometry, texture and animation for a carry-handle sight part on a scav. The
 * model and texture paths are constant. The animation tracks whatever stack occupies the
 * animatable's slot.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

public class ScavARCarryHandleGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/ironsight/chandle.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Null and empty slots are folded into ItemStack.EMPTY, so the choice below needs only
        // isEmpty.
        var stack = slotData != null && !slotData.isEmpty()
                ? slotData.getItem().getItem().getStack()
                : ItemStack.EMPTY;
        // With a stack, the animation is resolved from it; without one, from the scav, so the part
        // still animates when the slot is bare.
        return stack.isEmpty() ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
