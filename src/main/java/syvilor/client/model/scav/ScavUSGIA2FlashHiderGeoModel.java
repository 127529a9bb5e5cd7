package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the A2 flash hider as mounted on a Scav's rifle.
 * Resolves which model variant to render from the rifle in the gear's slot.
 */
public class ScavUSGIA2FlashHiderGeoModel extends GeoModel<ScavGearAnimatable> {

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        // A missing or empty slot hands geoPath ItemStack.EMPTY, not null.
        net.minecraft.world.item.ItemStack held = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // The model variant follows the held rifle. It reads the same slot as
        // getAnimationResource, so the flash hider geometry and its animation come from one rifle.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                syvilor.items.weaponmod.USGIA2FlashHiderItem.geoPath(held, "scav_gear"));
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        // The texture stays fixed whichever model variant geoPath picks.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/m4a1.png");
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Same rifle -> template mapping the other Scav gear models use, so the
        // flash hider stays synced with the model the Scav is holding.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        net.minecraft.world.item.ItemStack stack = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // An empty stack falls back to the Scav-wide animation instead of a rifle-specific one.
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
