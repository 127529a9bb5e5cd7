package syvilor.gui.stash;

import syvilor.character.data.ClientPlayerData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Client-side lookups for quick moves and drops: free cells, stacks an item can merge into, and
 * the merge itself. Stacks merge as the server merges them: roubles into a rouble stack below
 * 1,000,000, anything else into a stack of the same item below its max stack size.
 */
public final class InventoryUtils {

    private static final int RUB_STACK_MAX = 1_000_000;

    private InventoryUtils() {}

    public static boolean canMerge(ItemStack source, ItemStack target) {
        if (source.isEmpty() || target.isEmpty()) return false;
        if (source.is(ModItems.RUB.get()) && target.is(ModItems.RUB.get())) {
            return target.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) < RUB_STACK_MAX;
        }
        return source.is(target.getItem()) && target.getCount() < target.getMaxStackSize();
    }

    /** canMerge, with the rouble test already decided by the caller. */
    public static boolean canMergeWithRubles(ItemStack source, ItemStack target, boolean isRubles) {
        if (isRubles) {
            return target.is(ModItems.RUB.get())
                    && target.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) < RUB_STACK_MAX;
        }
        return canMerge(source, target);
    }

    /**
     * Moves as much of source onto target as target takes. Returns true when anything moved;
     * onEmptied runs when source is used up.
     */
    public static boolean doMerge(ItemStack source, ItemStack target, boolean isRubles, Runnable onEmptied) {
        int left;
        int moved;
        if (isRubles) {
            int sourceAmount = source.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            int targetAmount = target.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            moved = Math.min(RUB_STACK_MAX - targetAmount, sourceAmount);
            if (moved <= 0) return false;
            target.set(ModDataComponents.RUB_AMOUNT.get(), targetAmount + moved);
            left = sourceAmount - moved;
            source.set(ModDataComponents.RUB_AMOUNT.get(), left);
        } else {
            moved = Math.min(target.getMaxStackSize() - target.getCount(), source.getCount());
            if (moved <= 0) return false;
            target.grow(moved);
            source.shrink(moved);
            left = source.getCount();
        }
        if (left <= 0) onEmptied.run();
        return true;
    }

    /** First stack in the grid that stack can merge into, or null. */
    public static PlacedItem findMergeTarget(GridInventory grid, ItemStack stack) {
        for (PlacedItem placed : grid.getItems()) {
            if (canMerge(stack, placed.getItem().getStack())) return placed;
        }
        return null;
    }

    /** As findMergeTarget; rig items always lie inside its layout. */
    public static PlacedItem findMergeTargetInRig(GridInventory grid, List<RigSlot> layout, GridItem item) {
        return findMergeTarget(grid, item.getStack());
    }

    /** Pocket slot holding a stack the item can merge into, or -1. */
    public static int findMergeTargetSlot(PocketInventory pockets, PlacedItem item) {
        for (int slot = 0; slot < pockets.size(); slot++) {
            PlacedItem placed = pockets.getItem(slot);
            if (placed != null && placed != item && canMerge(item.getItem().getStack(), placed.getItem().getStack())) {
                return slot;
            }
        }
        return -1;
    }

    /** {x, y} of the first free cell, row by row, or null. */
    public static int[] findFirstEmptySpot(GridInventory grid, GridItem item) {
        return findFirstEmptySpotInStash(grid, item, grid.getWidth(), grid.getHeight());
    }

    /** findFirstEmptySpot over the first cols × rows cells only. */
    public static int[] findFirstEmptySpotInStash(GridInventory grid, GridItem item, int cols, int rows) {
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (grid.canPlace(item, x, y)) return new int[] { x, y };
            }
        }
        return null;
    }

    /** First free cell whose footprint lies inside the rig layout, or null. */
    public static int[] findSpotInRig(GridInventory grid, List<RigSlot> layout, GridItem item) {
        for (int y = 0; y < grid.getHeight(); y++) {
            for (int x = 0; x < grid.getWidth(); x++) {
                if (grid.canPlace(item, x, y)
                        && RigUtils.fitsInLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                    return new int[] { x, y };
                }
            }
        }
        return null;
    }

    /** Whether the item's footprint at (x, y) lies inside the worn rig's layout. */
    public static boolean fitsInRig(int x, int y, PlacedItem item) {
        EquipmentSlotData rig = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null || rig.isEmpty() || !(rig.getItem().getItem().getStack().getItem() instanceof RigItem rigItem)) {
            return false;
        }
        return RigUtils.fitsInLayout(rigItem.getLayout(), x, y, item.getItem().getWidth(), item.getItem().getHeight());
    }
}
