package syvilor.items.equipment.rigs;

import syvilor.inventory.grid.GridInventory;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Loads and saves the grid of a rig kept under INVENTORY_TAG in the stack's custom data.
 */
public class RigUtils {

    private static final String INVENTORY_TAG = "rig_inventory";

    private RigUtils() {}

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

    /** True if the w x h rectangle at (x, y) lies wholly inside one slot of the layout. */
    public static boolean fitsInLayout(List<RigSlot> layout, int x, int y, int width, int height) {
        for (RigSlot slot : layout) {
            if (x >= slot.x() && x + width <= slot.x() + slot.width()
                    && y >= slot.y() && y + height <= slot.y() + slot.height()) {
                return true;
            }
        }
        return false;
    }
}
