/*
 * Moves a single item out of one zone of a character's inventory and, if needed, puts it back. The
 * zone string selects the source: an equipment slot chosen by enum ordinal, a pocket index, or a
 * cell of the grid stored inside the equipped rig, backpack or pouch. extractFromPlayer removes
 * the item and returns a copy of its stack, and restoreToPlayer takes that same zone and
 * coordinates to put the stack back. Callers run extract first and restore only on a stack extract
 * returned, so an item is never left outside both inventory and destination.
 */
package syvilor.network.lootcontainer;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Extracts an {@link ItemStack} from a player inventory zone (equipment slot,
 * pocket, rig, backpack, pouch) identified by the zone string + coordinates.
 *
 * <p>If the extracted item cannot be placed into the container, callers must
 * re-insert it via {@link #restoreToPlayer}.
 */
public class PlayerZoneExtractor {

    /**
     * Returns ItemStack.EMPTY, with nothing changed, for an unknown zone, an out-of-range ordinal,
     * an empty or missing slot, a wrong item type in the slot or an empty cell; otherwise the
     * source is cleared before the copy is returned.
     */
    public static ItemStack extractFromPlayer(CharacterData character, ServerPlayer player, String zone, int srcX, int srcY) {
        return switch (zone) {
            case "EQUIP" -> {
                EquipmentSlotType[] slotTypes = EquipmentSlotType.values();
                // srcX is read as an EquipmentSlotType ordinal, so with, say, 8 slot types only 0
                // to 7 are accepted; srcY is ignored here.
                if (srcX < 0 || srcX >= slotTypes.length) yield ItemStack.EMPTY;
                EquipmentSlotType slotType = slotTypes[srcX];
                EquipmentSlotData esd = character.getSlot(slotType);
                if (esd == null || esd.isEmpty()) yield ItemStack.EMPTY;
                // The stack is copied before the slot is cleared, so the returned stack does not
                // share its object with the inventory entry that setItem(null) drops.
                ItemStack s = esd.getItem().getItem().getStack().copy();
                esd.setItem(null);
                yield s;
            }
            case "POCKET" -> {
                // Pockets are addressed by the single index srcX; srcY plays no part.
                PlacedItem p = character.getPocketInventory().getItem(srcX);
                if (p == null) yield ItemStack.EMPTY;
                ItemStack s = p.getItem().getStack().copy();
                character.getPocketInventory().setItem(srcX, null);
                yield s;
            }
            case "RIG" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                // Not copied: this is the equipped rig's own stack, and its stored grid is
                // rewritten through it further down.
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rigItem)) yield ItemStack.EMPTY;
                // The grid size comes from the rig item type, so the same stack always reads back
                // with the same dimensions.
                GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
                PlacedItem p = inv.getItemAt(srcX, srcY);
                if (p == null) yield ItemStack.EMPTY;
                ItemStack s = p.getItem().getStack().copy();
                // Removal works on the PlacedItem found at the clicked cell, and saveInventory is
                // then given the same rig stack so the emptied cell is written back before the
                // copy leaves.
                inv.removeItem(p);
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
                yield s;
            }
            case "BACKPACK" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack bpStack = slot.getItem().getItem().getStack();
                if (!(bpStack.getItem() instanceof BackpackItem bpItem)) yield ItemStack.EMPTY;
                GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
                PlacedItem p = inv.getItemAt(srcX, srcY);
                if (p == null) yield ItemStack.EMPTY;
                ItemStack s = p.getItem().getStack().copy();
                inv.removeItem(p);
                BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
                yield s;
            }
            case "POUCH" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) yield ItemStack.EMPTY;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) yield ItemStack.EMPTY;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
                PlacedItem p = inv.getItemAt(srcX, srcY);
                if (p == null) yield ItemStack.EMPTY;
                ItemStack s = p.getItem().getStack().copy();
                inv.removeItem(p);
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
                yield s;
            }
            // Any other zone extracts nothing, which callers treat as a refused move.
            default -> ItemStack.EMPTY;
        };
    }

    /**
     * Rebuilds a grid item from the stack and puts it at srcX, srcY of the zone it came from;
     * zones, slots or containers that no longer qualify are left unchanged and the stack is
     * dropped without error.
     */
    public static void restoreToPlayer(CharacterData character, ServerPlayer player, String zone, int srcX, int srcY, ItemStack stack) {
        // Width and height come from the size registry for the stack, not from the item as it lay,
        // so any rotation it had is lost here.
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        GridItem gridItem = new GridItem(stack, size.width(), size.height());
        PlacedItem placed = new PlacedItem(gridItem, srcX, srcY);

        switch (zone) {
            case "EQUIP" -> {
                EquipmentSlotType[] slotTypes = EquipmentSlotType.values();
                // Same ordinal check as in extraction; an out-of-range srcX leaves the equipment
                // untouched.
                if (srcX < 0 || srcX >= slotTypes.length) return;
                EquipmentSlotType slotType = slotTypes[srcX];
                EquipmentSlotData esd = character.getSlot(slotType);
                if (esd != null) esd.setItem(placed);
            }
            // The pocket entry is overwritten at index srcX with the rebuilt item, whatever it
            // holds at that moment.
            case "POCKET" -> character.getPocketInventory().setItem(srcX, placed);
            case "RIG" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                // The rig must still be equipped and still be a RigItem; the grid is read, the
                // item placed back with the rotation retry, and the grid saved into the rig stack.
                if (slot == null || slot.isEmpty()) return;
                ItemStack rigStack = slot.getItem().getItem().getStack();
                if (!(rigStack.getItem() instanceof RigItem rigItem)) return;
                GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
                placeBack(inv, placed);
                RigUtils.saveInventory(rigStack, inv, player.registryAccess());
            }
            case "BACKPACK" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (slot == null || slot.isEmpty()) return;
                ItemStack bpStack = slot.getItem().getItem().getStack();
                if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return;
                GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
                placeBack(inv, placed);
                BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
            }
            case "POUCH" -> {
                EquipmentSlotData slot = character.getSlot(EquipmentSlotType.POUCH);
                if (slot == null || slot.isEmpty()) return;
                ItemStack pouchStack = slot.getItem().getItem().getStack();
                if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return;
                GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
                placeBack(inv, placed);
                PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
            }
        }
    }

    /**
     * The stack carries no orientation, so a grid item goes back unrotated first. An item that lay
     * rotated may not fit so; it then goes back rotated, into the footprint it has just left.
     */
    private static void placeBack(GridInventory inv, PlacedItem placed) {
        if (inv.placeItem(placed)) return;
        placed.getItem().rotate();
        inv.placeItem(placed);
    }
}
