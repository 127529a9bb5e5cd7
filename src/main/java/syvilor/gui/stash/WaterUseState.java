/*
 * Holds the use popup's target between begin and confirm. begin records where the item sits (zone,
 * cell, pocket slot, equipment slot, container position) and the range of uses, and confirm sends
 * all of it with the chosen amount in one UseItemPacket. The popup counts as open only while an
 * item is set, so reset and close both end it.
 */
package syvilor.gui.stash;

import syvilor.event.EatingHandler;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.context.UseItemPacket;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The popup that picks how many uses of a drink (or other item with several uses) to consume.
 * Confirming asks the server to use that many.
 */
public class WaterUseState extends AmountPopupState {

    private PlacedItem item;
    private DragSource source;
    private int gridX, gridY, pocketSlot;
    private EquipmentSlotType equipmentSlot;
    /**
     * Null is turned into BlockPos.ZERO here and in begin, so the packet is always given a
     * position.
     */
    private BlockPos containerPos = BlockPos.ZERO;

    public void begin(PlacedItem item, DragSource source, int gridX, int gridY, int pocketSlot,
                      EquipmentSlotType equipmentSlot) {
        begin(item, source, gridX, gridY, pocketSlot, equipmentSlot, BlockPos.ZERO);
    }

    /** Starts at every remaining use. Items without a use counter count as one use. */
    public void begin(PlacedItem item, DragSource source, int gridX, int gridY, int pocketSlot,
                      EquipmentSlotType equipmentSlot, BlockPos containerPos) {
        this.item = item;
        this.source = source;
        this.gridX = gridX;
        this.gridY = gridY;
        this.pocketSlot = pocketSlot;
        this.equipmentSlot = equipmentSlot;
        this.containerPos = containerPos == null ? BlockPos.ZERO : containerPos;
        // A stack reporting zero uses still gives a range of 1 to 1.
        this.maxAmount = Math.max(1, EatingHandler.getConsumableUses(item.getItem().getStack()));
        this.amount = maxAmount;
        stopDragging();
    }

    @Override
    public boolean isActive() {
        return item != null;
    }

    @Override
    public void confirm() {
        if (item == null) return;
        PacketDistributor.sendToServer(new UseItemPacket(source, gridX, gridY, pocketSlot,
                equipmentSlot, false, amount, containerPos));
        // Clearing the item makes a second confirm return at the null check instead of sending
        // again.
        reset();
    }

    public void reset() {
        item = null;
        stopDragging();
    }

    @Override
    protected void close() {
        reset();
    }

    public PlacedItem getItem() { return item; }

    public int getMaxUses() { return maxAmount; }
}
