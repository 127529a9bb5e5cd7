package syvilor.network.equipment;

import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.discovery.ItemUseGate;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.tool.DogtagItem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Server-side equip rules shared by the move handlers. A successful equip only writes the target
 * slot. Removing the item from where it came from is the caller's job after a true return.
 */
public class EquipmentService {

    /**
     * Equip an item to the specified slot.
     * Returns true on success, false if the equip was rejected
     * (use gate, non-equipment item, invalid slot, dogtag name mismatch,
     * missing or occupied slot, or a cross-slot conflict). Callers re-sync
     * on false. Shared by the backpack/pocket/pouch → equipment-slot handlers.
     */
    public static boolean equip(
            ServerPlayer player,
            CharacterData characterData,
            EquipmentSlotType slotType,
            PlacedItem item) {

        ItemStack itemStack = item.getItem().getStack();
        // Use gate — silently refuse if the player may not use this item.
        if (!ItemUseGate.allow(player, itemStack)) return false;
        if (!(itemStack.getItem() instanceof EquipmentItem equipmentItem)) return false;

        if (!equipmentItem.isValidForSlot(slotType)) {
            return false;
        }

        // Dogtag name token: a tag with an assigned name can only be worn
        // by the player of that name.
        if (!canEquipDogtag(player, slotType, itemStack)) {
            return false;
        }

        EquipmentSlotData targetSlot = characterData.getSlot(slotType);
        // Equip never replaces anything. A missing or occupied target slot refuses, so the slot
        // must be emptied before a swap.
        if (targetSlot == null || !targetSlot.isEmpty()) {
            return false;
        }

        if (!isSlotCompatible(characterData, slotType, equipmentItem)) {
            return false;
        }

        targetSlot.setItem(item);
        return true;
    }

    private static boolean canEquipDogtag(ServerPlayer player, EquipmentSlotType slotType, ItemStack stack) {
        // Only a DogtagItem going into the DOGTAG slot is checked. Any other slot or item passes.
        if (slotType != EquipmentSlotType.DOGTAG) return true;
        if (!(stack.getItem() instanceof DogtagItem)) return true;
        String bound = stack.getOrDefault(
                ModDataComponents.DOGTAG_NAME.get(), "");
        // A missing or blank name component means any player may wear the tag. A bound tag needs
        // an exact, case-sensitive match with the profile name.
        if (bound.isBlank()) return true;
        return bound.equals(player.getGameProfile().getName());
    }

    /**
     * Check if equipping this item to the target slot would conflict with already-equipped items.
     * Returns true if compatible, false if incompatible.
     */
    private static boolean isSlotCompatible(CharacterData characterData, EquipmentSlotType targetSlot, EquipmentItem newItem) {
        // Blocking is checked in both directions, so a conflict is refused whichever item went on
        // first. Empty slots, absent slots and stacks that are not EquipmentItem are skipped.
        for (EquipmentSlotType otherType : EquipmentSlotType.values()) {
            if (otherType == targetSlot) continue;

            EquipmentSlotData otherSlot = characterData.getSlot(otherType);
            if (otherSlot == null || otherSlot.isEmpty()) continue;

            ItemStack otherStack = otherSlot.getItem().getItem().getStack();
            if (!(otherStack.getItem() instanceof EquipmentItem otherItem)) continue;

            // Block if an already-equipped item blocks the target slot
            if (otherItem.getBlockedSlots().contains(targetSlot)) {
                return false;
            }

            // Block if the new item blocks an already-equipped slot
            if (newItem.getBlockedSlots().contains(otherType)) {
                return false;
            }
        }
        return true;
    }
}
