/*
 * Gives GeckoLib a Colt A2 buffer-tube stock part for a scav. The geometry and texture are
 * constant. The animation follows whatever stack occupies the animatable's equipment slot.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

public class ScavColtA2BufferTubeGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/stocks/colt_a2.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A missing slot and an empty slot are both turned into ItemStack.EMPTY, so one isEmpty
        // check settles the branch.
        var stack = slotData != null && !slotData.isEmpty()
                ? slotData.getItem().getItem().getStack()
                : ItemStack.EMPTY;
        // With a stack, the animation comes from that stack; without one, from the scav, so the
        // stock still animates.
        return stack.isEmpty() ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
