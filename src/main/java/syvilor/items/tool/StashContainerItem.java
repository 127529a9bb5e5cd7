package syvilor.items.tool;

import syvilor.inventory.grid.GridInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/**
 * Contract for container items that carry an internal grid inventory.
 * Implemented by {@link MrHolodilnickThermalBagItem} and {@link LuckyScavJunkBoxItem}.
 */
public interface StashContainerItem {

    int getGridWidth();

    int getGridHeight();

    /**
     * Both implementations return a width x height grid that is empty when nothing has been saved
     * yet.
     */
    GridInventory loadInventory(ItemStack stack, HolderLookup.Provider registries);

    /**
     * Stores the grid back into the stack's custom data.
     */
    void persistInventory(ItemStack stack, GridInventory grid, HolderLookup.Provider registries);

    /** Whether this container is willing to hold the given content stack. */
    boolean isAllowedItem(ItemStack content);

    /** Optional label describing the allowed contents (e.g. "FOOD & DRINK" for the thermal bag), or null. */
    default String getContentsLabel() {
        return null;
    }
}
