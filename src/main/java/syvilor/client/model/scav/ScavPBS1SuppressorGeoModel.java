package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the PBS-1 suppressor as mounted on a Scav's rifle.
 * Resolves which muzzle variant to render from the rifle in the gear's slot.
 */
public class ScavPBS1SuppressorGeoModel extends GeoModel<ScavGearAnimatable> {

    /** The rifle the Scav is holding (may be empty). */
    private static net.minecraft.world.item.ItemStack heldStack(ScavGearAnimatable animatable) {
        // The null check comes first, so isEmpty is never called on a missing slot. Both cases
        // return EMPTY.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
    }

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        // The model variant depends on the held rifle. It comes from the same heldStack as the
        // animation, so the geometry and the animation always read the same stack.
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                syvilor.items.weaponmod.PBS1SuppressorItem.geoPath(heldStack(animatable), "scav_gear"));
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        // This reuses the PBS-1 overlay renderer's texture constant, so both draw from one
        // texture.
        return syvilor.client.renderer.weaponmod.PBS1SuppressorOverlay.TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Resolve the animation file of the rifle the Scav holds in this slot.
        net.minecraft.world.item.ItemStack stack = heldStack(animatable);
        // An empty stack falls back to the Scav-wide animation instead of a rifle-specific one.
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
