/*
 * Server handler that moves an equipment item from a character pocket into an equipment slot.
 * Pockets come from characterData.getPocketInventory() and are indexed by slot number, not by grid
 * cell. The item is passed to EquipmentService.equip first, removed from the pocket only if that
 * succeeds, and then the slot, the pockets and the trackers are synced.
 */
package syvilor.network.equipment.pocket;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.EquipmentItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Move equipment from character pocket to character equipment slot (server-side).
 */
public class MovePocketToEquipPacketHandler {
    /**
     * The packet carries a pocket index and a target equipment slot.
     */
    public static void handle(MovePocketToEquipPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());

            // Get pocket inventory and item
            PocketInventory pocketInventory = characterData.getPocketInventory();
            // A null result means the pocket is empty, so nothing is moved.
            PlacedItem item = pocketInventory.getItem(packet.pocketSlot());
            if (item == null) return;

            ItemStack itemStack = item.getItem().getStack();
            // Only EquipmentItem instances can be worn.
            if (!(itemStack.getItem() instanceof EquipmentItem equipmentItem)) {
                return;
            }

            // Validate slot is correct for this item
            if (!equipmentItem.isValidForSlot(packet.slot())) {
                return;
            }

            // On refusal the item stays in its pocket, and the client is resynced for the target
            // slot.
            if (!EquipmentService.equip(player, characterData, packet.slot(), item)) {
                CharacterSyncUtil.resyncRefusedEquip(player, characterData, packet.slot());
                return;
            }

            // Remove from pocket
            pocketInventory.removeItem(packet.pocketSlot());

            // Sync equipment AND pockets
            CharacterSyncUtil.syncSlot(player, characterData, packet.slot());
            // Pockets are not an equipment slot type, so they are sent by a separate call.
            CharacterSyncUtil.syncPockets(player, characterData);
            // Other players see the newly worn item.
            CharacterSyncUtil.broadcastToTrackers(player, characterData);
            ItemActionSounds.pickup(player, itemStack);
        });
    }
}
