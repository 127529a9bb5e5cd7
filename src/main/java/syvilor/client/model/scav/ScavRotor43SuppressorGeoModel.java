package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the ROTOR 43 suppressor as mounted on a Scav's rifle.
 * Resolves which model variant to render from the rifle in the gear's slot.
 */
public class ScavRotor43SuppressorGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A missing or empty slot hands geoPath ItemStack.EMPTY, not null.
        net.minecraft.world.item.ItemStack held = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // The model variant follows the held rifle. This must read the same slot as
        // getAnimationResource, or the suppressor geometry and its animation could come from
        // different rifles.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                syvilor.items.weaponmod.Rotor43SuppressorItem.geoPath(held, "scav_gear"));
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/r43_556.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Same rifle -> template mapping the other Scav gear models use, so the
        // suppressor stays synced with the model the Scav is holding.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        net.minecraft.world.item.ItemStack stack = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // With no rifle in the slot, the Scav-wide animation is used, so the suppressor still has
        // an animation file.
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
