/*
 * Supplies GeckoLib with a fixed barrel geometry from the barrel folder and the ar-15_barrel.png
 * texture. The animation is chosen per call from the stack in the Scav's equipment slot that the
 * animatable points at, so the barrel animates with whatever that slot holds.
 */
package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/** Barrel slot model for the Molot Arms 16" barrel. */
public class ScavMolotArms16BarrelGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/barrel/adar_16.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ar-15_barrel.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Resolve the animation file of the rifle the Scav holds in this slot.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A null or empty slot entry maps to ItemStack.EMPTY instead of walking the getItem chain,
        // which would need a present entry.
        net.minecraft.world.item.ItemStack stack = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // The choice rests on the stack alone. Empty gives the Scav's own animation, and anything
        // else is handed whole to resolveAnimationForStack.
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
