package syvilor.gui.stash;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.equipment.EquipmentCompatibility;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacket;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacket;
import syvilor.network.equipment.pouch.MovePocketToPouchPacket;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacket;
import syvilor.network.equipment.pouch.MovePouchToRigPacket;
import syvilor.network.equipment.pouch.MoveRigToPouchPacket;
import syvilor.network.equipment.rig.MovePocketToRigPacket;
import syvilor.network.equipment.rig.MoveRigToBackpackPacket;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacket;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Drop helpers shared by the inventory screens that show the player's worn containers: a drop on
 * a worn rig, backpack or pouch slot puts the item inside that container (target -1, -1 lets the
 * server pick the cell), and a drop on a container item sends the item into it.
 */
public final class ContainerDropHelper {

    private ContainerDropHelper() {}

    /** Whether the item can be equipped into the slot (as opposed to put inside it). */
    public static boolean isValidEquipSwap(CharacterSlot slot, PlacedItem item) {
        return slot != null && EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), slot.type(), item);
    }

    /** The container item covering (x, y) in the named worn zone (RIG, BACKPACK, POUCH), or null. */
    public static PlacedItem getNestedContainerAt(StashHoverDetector hoverDetector, String hostZone, int x, int y) {
        GridInventory inv = switch (hostZone) {
            case "RIG" -> hoverDetector.getRigInventoryClient();
            case "BACKPACK" -> hoverDetector.getBackpackInventoryClient();
            case "POUCH" -> hoverDetector.getPouchInventoryClient();
            default -> null;
        };
        if (inv == null) return null;
        PlacedItem item = inv.getItemAt(x, y);
        return item != null && GroundContainerUtil.isContainer(item.getItem().getStack()) ? item : null;
    }

    public static boolean autoPlaceFromPocket(EquipmentSlotType targetSlotType, int pocketSlot, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(new MovePocketToRigPacket(pocketSlot, -1, -1, rotated));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(new MovePocketToBackpackPacket(pocketSlot, -1, -1, rotated));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(new MovePocketToPouchPacket(pocketSlot, -1, -1, rotated));
            return true;
        }
        return false;
    }

    /** The rig is the source, so only backpack and pouch can be targets. */
    public static boolean autoPlaceFromRig(int rigX, int rigY, EquipmentSlotType targetSlotType, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(new MoveRigToBackpackPacket(rigX, rigY, -1, -1, rotated));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(new MoveRigToPouchPacket(rigX, rigY, -1, -1, rotated));
            return true;
        }
        return false;
    }

    /** The backpack is the source, so only rig and pouch can be targets. */
    public static boolean autoPlaceFromBackpack(int backpackX, int backpackY, EquipmentSlotType targetSlotType, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(new MoveBackpackToRigPacket(backpackX, backpackY, -1, -1, rotated));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(new MoveBackpackToPouchPacket(backpackX, backpackY, -1, -1, rotated));
            return true;
        }
        return false;
    }

    /** The pouch is the source, so only rig and backpack can be targets. */
    public static boolean autoPlaceFromPouch(int pouchX, int pouchY, EquipmentSlotType targetSlotType, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(new MovePouchToRigPacket(pouchX, pouchY, -1, -1, rotated));
            return true;
        }
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(new MovePouchToBackpackPacket(pouchX, pouchY, -1, -1, rotated));
            return true;
        }
        return false;
    }

    private static boolean isWorn(EquipmentSlotType type) {
        EquipmentSlotData slot = ClientPlayerData.getCharacter().getSlot(type);
        return slot != null && !slot.isEmpty();
    }
}
