package syvilor.gui.stash.drag;

import syvilor.character.data.ClientPlayerData;
import syvilor.gui.equipment.EquipmentCompatibility;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.equipment.EquipItemPacket;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Equips a stash item into a character slot.
 */
public class StashEquipmentHandler {

    /** Sends the equip when the item may go into the slot; false, sending nothing, otherwise. */
    public boolean equip(CharacterSlot slot, PlacedItem item) {
        if (!EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), slot.type(), item)) return false;
        PacketDistributor.sendToServer(new EquipItemPacket(item.getGridX(), item.getGridY(), slot.type()));
        return true;
    }
}
