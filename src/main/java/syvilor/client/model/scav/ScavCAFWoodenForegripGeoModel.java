/*
 * Gives GeckoLib the CAF wooden foregrip part for a scav. The model and texture paths are fixed.
 * Its animation is chosen from the stack in the animatable's slot, or from the scav when that slot
 * is bare.
 */
package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * CAF wooden foregrip.
 */
public class ScavCAFWoodenForegripGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/handguard/caf_wooden.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/caf_wood.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // Null and empty slot data both reduce to ItemStack.EMPTY, leaving one isEmpty check for
        // the branch below.
        var stack = slotData != null && !slotData.isEmpty()
            ? slotData.getItem().getItem().getStack()
            : ItemStack.EMPTY;
        // A held stack resolves its own animation; otherwise the scav's animation applies, so the
        // part moves with the gun it sits on.
        return stack.isEmpty() ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }
}
