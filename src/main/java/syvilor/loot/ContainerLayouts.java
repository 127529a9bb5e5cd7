package syvilor.loot;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.search.SearchManager;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * Placement rules for containers whose grid is split into slot areas. A null or empty layout
 * means the whole grid is one area.
 */
public final class ContainerLayouts {

    private ContainerLayouts() {}

    /** True if the w×h rectangle at (x, y) lies wholly inside one slot area of the layout. */
    public static boolean fits(List<SlotLayout> layout, int x, int y, int w, int h) {
        if (layout == null || layout.isEmpty()) return true;
        for (SlotLayout slot : layout) {
            if (x >= slot.x() && x + w <= slot.x() + slot.width()
                    && y >= slot.y() && y + h <= slot.y() + slot.height()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Places the item at the first free cell, scanning row by row, where both the grid and the
     * layout accept it; tries it rotated if it fits nowhere upright. Returns false (with the item
     * back in its original orientation) when there is no room.
     */
    public static boolean addItem(GridInventory inv, List<SlotLayout> layout, GridItem item) {
        if (tryAdd(inv, layout, item)) return true;
        item.rotate();
        if (tryAdd(inv, layout, item)) return true;
        item.rotate();
        return false;
    }

    private static boolean tryAdd(GridInventory inv, List<SlotLayout> layout, GridItem item) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y) && fits(layout, x, y, item.getWidth(), item.getHeight())) {
                    return inv.placeItem(new PlacedItem(item, x, y));
                }
            }
        }
        return false;
    }

    /**
     * The first cell (as y * width + x), scanning row by row, where the item fits the grid and the
     * layout and whose cell has been revealed by the search at {@code containerPos}.
     * Returns -1 when there is none.
     */
    public static int findFirstRevealedEmptySlot(GridInventory inv, List<SlotLayout> layout, GridItem item,
                                                 BlockPos containerPos) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (!inv.canPlace(item, x, y) || !fits(layout, x, y, item.getWidth(), item.getHeight())) continue;
                if (SearchManager.isRevealed(containerPos, x, y)) {
                    return y * inv.getWidth() + x;
                }
            }
        }
        return -1;
    }
}
