package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.stash.InventoryUtils;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.grid.MoveItemPacket;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drops of a dragged item on the stash grid: onto a stack it merges with, or into free cells.
 * The target of a move is the cell under the cursor less the grabbed cell offset, so the item
 * lands where it is drawn.
 */
public class StashDragHandler {

    /** Merges a stash stack into the stack under the cursor; false when there is none to merge into. */
    public boolean handleMerge(PlacedItem dragged, int dragStartX, int dragStartY, int dragOffsetX, int dragOffsetY,
                               int stashScroll, int gridX, int gridY, int cellSize, double mouseX, double mouseY) {
        if (mouseX < gridX || mouseY < gridY) return false;
        int col = (int) (mouseX - gridX) / cellSize;
        int row = (int) (mouseY - gridY) / cellSize + stashScroll;
        PlacedItem target = ClientPlayerData.getStash().getStash().getItemAt(col, row);
        if (target == null || target == dragged
                || !InventoryUtils.canMerge(dragged.getItem().getStack(), target.getItem().getStack())) {
            return false;
        }
        PacketDistributor.sendToServer(new MoveItemPacket(dragStartX, dragStartY,
                target.getGridX(), target.getGridY(), dragged.getItem().isRotated()));
        return true;
    }

    /**
     * Moves a stash item, or unequips an equipped one, to free stash cells. An unequip also
     * updates the client copy at once; a stash move waits for the server's sync.
     */
    public boolean handleMove(DragSource source, EquipmentSlotType equipmentSlot, PlacedItem dragged,
                              int dragStartX, int dragStartY, int dragOffsetX, int dragOffsetY, int stashScroll,
                              int gridX, int gridY, int cellSize, double mouseX, double mouseY) {
        if (mouseX < gridX || mouseY < gridY) return false;
        int x = (int) (mouseX - gridX) / cellSize - dragOffsetX;
        int y = (int) (mouseY - gridY) / cellSize - dragOffsetY + stashScroll;
        GridInventory stash = ClientPlayerData.getStash().getStash();
        if (source == DragSource.STASH) {
            if (!stash.canPlaceIgnoring(dragged.getItem(), x, y, dragged)) return false;
            PacketDistributor.sendToServer(new MoveItemPacket(dragStartX, dragStartY, x, y, dragged.getItem().isRotated()));
            return true;
        }
        if (source == DragSource.EQUIPMENT && equipmentSlot != null) {
            if (!stash.canPlaceIgnoring(dragged.getItem(), x, y, null)) return false;
            EquipmentSlotData slot = ClientPlayerData.getCharacter().getSlot(equipmentSlot);
            dragged.setGridPosition(x, y);
            stash.placeItem(dragged);
            if (slot != null) slot.setItem(null);
            PacketDistributor.sendToServer(new UnequipItemPacket(equipmentSlot, x, y, dragged.getItem().isRotated()));
            return true;
        }
        return false;
    }
}
