/*
 * Decides whether a placed item may go into an empty equipment slot of a character. The item must
 * be an EquipmentItem valid for that slot, and the slot must exist and be empty. Then each other
 * occupied slot is checked both ways: the worn item must not block the target slot, and the new
 * item must not block that occupied slot. A null argument gives false.
 */
package syvilor.gui.equipment;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;

import java.util.Set;

public final class EquipmentCompatibility {

    private EquipmentCompatibility() {}

    public static boolean canEquip(CharacterData data, EquipmentSlotType slotType, PlacedItem item) {
        if (data == null || slotType == null || item == null) {
            return false;
        }
        // Non-equipment stacks can never be equipped; the pattern variable gives the typed item
        // used for the slot and block checks below.
        if (!(item.getItem().getStack().getItem() instanceof EquipmentItem equipment)) {
            return false;
        }
        if (!equipment.isValidForSlot(slotType)) {
            return false;
        }
        EquipmentSlotData targetSlot = data.getSlot(slotType);
        // A missing slot is refused the same as an occupied one, so this never replaces an item
        // already worn.
        if (targetSlot == null || !targetSlot.isEmpty()) {
            return false;
        }
        // Slots that are empty or hold a non-equipment item are skipped. For example, if a worn
        // item blocks slotType, or the new item blocks the slot that item sits in, the result is
        // false.
        for (EquipmentSlotType occupiedType : EquipmentSlotType.values()) {
            if (occupiedType == slotType) {
                continue;
            }
            EquipmentSlotData occupied = data.getSlot(occupiedType);
            if (occupied == null || occupied.isEmpty()) {
                continue;
            }
            if (!(occupied.getItem().getItem().getStack().getItem() instanceof EquipmentItem occupiedItem)) {
                continue;
            }
            Set<EquipmentSlotType> existingBlocks = occupiedItem.getBlockedSlots(occupied.getItem().getItem().getStack());
            if (existingBlocks.contains(slotType)) {
                return false;
            }
            // Depends only on the new item's stack, so it gives the same set on every pass of the
            // loop.
            Set<EquipmentSlotType> newBlocks = equipment.getBlockedSlots(item.getItem().getStack());
            if (newBlocks.contains(occupiedType)) {
                return false;
            }
        }
        return true;
    }
}
