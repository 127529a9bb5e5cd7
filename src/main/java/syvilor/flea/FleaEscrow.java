package syvilor.flea;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * Moves offer units between a stash grid and the market. Units are identical stacks (same item,
 * same components); a stack's count is its number of units.
 */
public final class FleaEscrow {

    private FleaEscrow() {}

    /** Units in the whole stash that match the item at (gridX, gridY), 0 if that cell is empty. */
    public static int countMatching(GridInventory stash, int gridX, int gridY) {
        PlacedItem clicked = stash.getItemAt(gridX, gridY);
        if (clicked == null) return 0;
        ItemStack unit = clicked.getItem().getStack();
        int count = 0;
        for (PlacedItem placed : stash.getItems()) {
            ItemStack stack = placed.getItem().getStack();
            if (ItemStack.isSameItemSameComponents(stack, unit)) count += stack.getCount();
        }
        return count;
    }

    /**
     * Takes {@code quantity} units matching the item at (gridX, gridY) out of the stash, from the
     * clicked stack first. Returns a one-unit prototype, or null (stash unchanged) when there are
     * not enough units.
     */
    public static ItemStack withdrawMatching(GridInventory stash, int gridX, int gridY, int quantity) {
        PlacedItem clicked = stash.getItemAt(gridX, gridY);
        if (clicked == null || quantity <= 0 || countMatching(stash, gridX, gridY) < quantity) return null;
        ItemStack unit = clicked.getItem().getStack().copyWithCount(1);
        List<PlacedItem> order = new ArrayList<>();
        order.add(clicked);
        for (PlacedItem placed : stash.getItems()) {
            if (placed != clicked && ItemStack.isSameItemSameComponents(placed.getItem().getStack(), unit)) {
                order.add(placed);
            }
        }
        int need = quantity;
        for (PlacedItem placed : order) {
            if (need <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            int take = Math.min(stack.getCount(), need);
            need -= take;
            if (take >= stack.getCount()) stash.removeItem(placed);
            else stack.setCount(stack.getCount() - take);
        }
        return unit;
    }

    /** Puts all {@code quantity} units into the stash, or none of them when they do not all fit. */
    public static boolean deposit(GridInventory stash, ItemStack prototype, int quantity) {
        Map<PlacedItem, Integer> before = new IdentityHashMap<>();
        for (PlacedItem placed : stash.getItems()) before.put(placed, placed.getItem().getStack().getCount());
        if (depositPartial(stash, prototype, quantity) >= quantity) return true;
        // Roll back: drop the new stacks and restore the topped-up counts.
        stash.getItems().removeIf(placed -> !before.containsKey(placed));
        before.forEach((placed, count) -> placed.getItem().getStack().setCount(count));
        return false;
    }

    /**
     * Puts as many of the units as fit into the stash: matching stacks are topped up first, then
     * new stacks go to the first free cells. Returns the number of units moved.
     */
    public static int depositPartial(GridInventory stash, ItemStack prototype, int quantity) {
        if (quantity <= 0 || prototype.isEmpty()) return 0;
        int max = Math.max(1, prototype.getMaxStackSize());
        int left = quantity;
        for (PlacedItem placed : stash.getItems()) {
            if (left <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (!ItemStack.isSameItemSameComponents(stack, prototype)) continue;
            int add = Math.min(left, max - stack.getCount());
            if (add <= 0) continue;
            stack.setCount(stack.getCount() + add);
            left -= add;
        }
        while (left > 0) {
            int count = Math.min(left, max);
            ItemStack stack = prototype.copyWithCount(count);
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
            GridItem item = new GridItem(stack, size.width(), size.height());
            if (!stash.addItem(item)) {
                item.rotate();
                if (!stash.addItem(item)) break;
            }
            left -= count;
        }
        return quantity - left;
    }
}
