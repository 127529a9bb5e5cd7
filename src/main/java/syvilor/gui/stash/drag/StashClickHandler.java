package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.grid.PlacedItem;

/**
 * Turns a click on the stash grid into the start of a drag: which item was grabbed, the cell it
 * sits at and which of its cells the cursor holds.
 */
public class StashClickHandler {

    /**
     * item is null for a click on an empty cell. dragStartX/Y is the item's own cell, which stash
     * packets name it by; dragOffsetX/Y is the grabbed cell within the item.
     */
    public record DragResult(PlacedItem item, int dragStartX, int dragStartY,
                             int dragOffsetX, int dragOffsetY, boolean splitMode) {}

    /** Null when the click is outside the visible grid. */
    public DragResult handleClick(double mouseX, double mouseY, int gridX, int gridY, int cellSize,
                                  int cols, int visibleRows, int scroll, boolean splitMode) {
        if (mouseX < gridX || mouseY < gridY) return null;
        int col = (int) (mouseX - gridX) / cellSize;
        int row = (int) (mouseY - gridY) / cellSize;
        if (col >= cols || row >= visibleRows) return null;
        PlacedItem item = ClientPlayerData.getStash().getStash().getItemAt(col, row + scroll);
        if (item == null) return new DragResult(null, col, row + scroll, 0, 0, false);
        return new DragResult(item, item.getGridX(), item.getGridY(),
                col - item.getGridX(), row + scroll - item.getGridY(), splitMode);
    }
}
