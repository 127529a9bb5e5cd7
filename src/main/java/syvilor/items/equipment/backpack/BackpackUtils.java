package syvilor.items.equipment.backpack;

import syvilor.inventory.grid.GridInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Loads and saves the grid of a backpack kept under INVENTORY_TAG in the stack's custom data.
 */
public class BackpackUtils {

    private static final String INVENTORY_TAG = "backpack_inventory";

    private BackpackUtils() {}

    /** A width x height grid, empty when nothing has been saved on the stack yet. */
    public static GridInventory getInventory(ItemStack stack, int width, int height, HolderLookup.Provider registries) {
        GridInventory grid = new GridInventory(width, height);
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains(INVENTORY_TAG)) {
            grid.loadNBT(tag.getCompound(INVENTORY_TAG), registries);
        }
        return grid;
    }

    /** Replaces only INVENTORY_TAG; other custom data keys on the stack are kept. */
    public static void saveInventory(ItemStack stack, GridInventory grid, HolderLookup.Provider registries) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put(INVENTORY_TAG, grid.saveNBT(registries));
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
