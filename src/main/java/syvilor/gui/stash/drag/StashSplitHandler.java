package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.stash.InventoryUtils;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;

/**
 * Decides whether a split-drag of a stash stack may end on a stash cell: the cell must take a
 * stack of the item's size, or hold a stack the split part can merge into.
 */
public class StashSplitHandler {

    /** Null when the target cell cannot take the new stack. The popup starts at half the stack. */
    public SplitResult handleSplit(PlacedItem item, int sourceX, int sourceY, int targetX, int targetY, int maxAmount) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        PlacedItem occupant = stash.getItemAt(targetX, targetY);
        boolean fits = occupant == null && stash.canPlace(item.getItem(), targetX, targetY);
        boolean merges = occupant != null && occupant != item
                && InventoryUtils.canMerge(item.getItem().getStack(), occupant.getItem().getStack());
        if (!fits && !merges) return null;
        int x = merges ? occupant.getGridX() : targetX;
        int y = merges ? occupant.getGridY() : targetY;
        return new SplitResult(sourceX, sourceY, x, y, Math.max(1, maxAmount / 2));
    }
}
