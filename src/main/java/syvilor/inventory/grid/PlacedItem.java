package syvilor.inventory.grid;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * A grid item anchored at a cell: gridX, gridY is its top-left cell. Items held outside a grid
 * (equipment slots, pockets) sit at 0,0.
 */
public class PlacedItem {

    private final GridItem item;
    private int gridX;
    private int gridY;

    public PlacedItem(GridItem item, int gridX, int gridY) {
        this.item = item;
        this.gridX = gridX;
        this.gridY = gridY;
    }

    public PlacedItem(GridItem item) {
        this(item, 0, 0);
    }

    public GridItem getItem() {
        return item;
    }

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }

    public void setGridPosition(int gridX, int gridY) {
        this.gridX = gridX;
        this.gridY = gridY;
    }

    /**
     * True when the cell x, y lies inside this item's current footprint.
     */
    public boolean covers(int x, int y) {
        return x >= gridX && x < gridX + item.getWidth()
                && y >= gridY && y < gridY + item.getHeight();
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = item.save(provider);
        tag.putInt("X", gridX);
        tag.putInt("Y", gridY);
        return tag;
    }

    public static PlacedItem load(CompoundTag tag, HolderLookup.Provider provider) {
        return new PlacedItem(GridItem.load(tag, provider), tag.getInt("X"), tag.getInt("Y"));
    }
}
