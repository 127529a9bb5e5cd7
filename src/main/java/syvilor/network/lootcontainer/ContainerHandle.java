package syvilor.network.lootcontainer;

import syvilor.inventory.grid.GridInventory;
import syvilor.loot.SlotLayout;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A loot container as the loot packets see it, whatever it is: a container block, a crate lying on
 * the ground, an air drop, a worn rig or backpack, or a container item in the stash.
 * {@link ContainerResolver} turns a client-sent address into one.
 */
public interface ContainerHandle {

    /** The live grid; changes to it are kept by {@link #setChanged()}. */
    GridInventory getInventory();

    /** Persists the grid after a change. */
    void setChanged();

    /** Name sent to the client: a LootContainerType name, or a title for other containers. */
    String typeName();

    int gridWidth();

    int gridHeight();

    /** Areas that items must lie inside. Empty means the whole grid is free. */
    default List<SlotLayout> layout() {
        return List.of();
    }

    /** Whether this container takes the item at all. Most take anything that fits. */
    default boolean acceptsItem(ItemStack stack) {
        return true;
    }
}
