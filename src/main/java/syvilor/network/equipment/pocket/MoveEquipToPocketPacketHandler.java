/*
 * Server handler that moves a worn item into a pocket. It reads the player's character data,
 * checks the target pocket, and only then clears the equipment slot and stores the item in the
 * pocket. The slot and the pockets are re-sent to the player whether or not the move happened,
 * while the tracker broadcast and the sound come only after a real move.
 */
package syvilor.network.equipment.pocket;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToPocketPacketHandler {

    /**
     * Moves the item worn in an equipment slot into a pocket. The pocket must be empty and take the
     * item's one-cell footprint; the slot is cleared only then. The slot and the pockets are
     * re-sent either way.
     */
    public static void handle(MoveEquipToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // A null slot type ends the request without any resync.
            if (packet.slot() == null) return;
            EquipmentSlotData slot = character.getSlot(packet.slot());
            if (slot == null || slot.isEmpty()) return;
            PlacedItem item = slot.getItem();

            int pocketSlot = packet.pocketSlot();
            PocketInventory pockets = character.getPocketInventory();
            // The checks run in order and stop at the first failure: the pocket is empty, the item
            // fits that pocket, and the stack may be placed there.
            boolean moved = pockets.getItem(pocketSlot) == null
                    && PocketInventory.fitsIn(pocketSlot, item.getItem())
                    && PocketInventory.canPlaceIn(pocketSlot, item.getItem().getStack());
            if (moved) {
                slot.clear();
                // Sets the item's grid position to 0,0 so it sits at the pocket's origin rather
                // than keeping its coordinates from before.
                item.setGridPosition(0, 0);
                pockets.setItem(pocketSlot, item);
            }

            CharacterSyncUtil.syncSlot(player, character, packet.slot());
            CharacterSyncUtil.syncPockets(player, character);
            // After a refusal the two resyncs above have already restored the client's view, so
            // only a real move is broadcast and sounded.
            if (!moved) return;
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
