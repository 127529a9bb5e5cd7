package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.stash.InventoryUtils;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.network.equipment.backpack.MoveToBackpackPacket;
import syvilor.network.equipment.rig.MoveToRigPacket;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Moves a stash item into the worn rig or backpack at a given cell. The move is refused here,
 * sending nothing, when the cell holds a stack the item cannot merge into or the item does not
 * fit there.
 */
public class HandleRigDrop {

    public boolean handleRigDrop(int rigX, int rigY, int stashX, int stashY, boolean rotated) {
        PlacedItem item = ClientPlayerData.getStash().getStash().getItemAt(stashX, stashY);
        if (item == null || !accepts(worn(EquipmentSlotType.TACTICAL_RIG), item, rigX, rigY, true)) return false;
        PacketDistributor.sendToServer(new MoveToRigPacket(stashX, stashY, rigX, rigY, rotated));
        return true;
    }

    public boolean handleBackpackDrop(int backpackX, int backpackY, int stashX, int stashY, boolean rotated) {
        PlacedItem item = ClientPlayerData.getStash().getStash().getItemAt(stashX, stashY);
        if (item == null || !accepts(worn(EquipmentSlotType.BACKPACK), item, backpackX, backpackY, false)) return false;
        PacketDistributor.sendToServer(new MoveToBackpackPacket(stashX, stashY, backpackX, backpackY, rotated));
        return true;
    }

    /**
     * The cell holds a stack the item merges into, or is free and the item fits from it (inside
     * the rig's layout for a rig).
     */
    private static boolean accepts(GridInventory grid, PlacedItem item, int x, int y, boolean rig) {
        if (grid == null) return false;
        PlacedItem occupant = grid.getItemAt(x, y);
        if (occupant != null) {
            return InventoryUtils.canMerge(item.getItem().getStack(), occupant.getItem().getStack());
        }
        return grid.canPlace(item.getItem(), x, y) && (!rig || InventoryUtils.fitsInRig(x, y, item));
    }

    private static GridInventory worn(EquipmentSlotType type) {
        EquipmentSlotData slot = ClientPlayerData.getCharacter().getSlot(type);
        Minecraft mc = Minecraft.getInstance();
        if (slot == null || slot.isEmpty() || mc.level == null) return null;
        return GroundContainerUtil.getInventory(slot.getItem().getItem().getStack(), mc.level.registryAccess());
    }
}
