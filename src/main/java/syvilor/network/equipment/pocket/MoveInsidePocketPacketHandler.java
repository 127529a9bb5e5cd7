/*
 * Server handler for moving an item between two pockets of the same character. It first tries to
 * merge into an item already in the target pocket; if the target is empty, it moves the item there
 * when the pocket takes it. The pocket inventory is then re-sent to the player, and a drop sound
 * plays only when something moved.
 */
package syvilor.network.equipment.pocket;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveInsidePocketPacketHandler {

    /**
     * Moves the item in one pocket to another. A stack of the same kind there is merged into;
     * otherwise the target pocket must be empty and take the item. The pockets are re-sent either
     * way.
     */
    public static void handle(MoveInsidePocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // Same source and target returns before any resync; otherwise the item would be tried
            // as its own merge target.
            if (packet.fromSlot() == packet.toSlot()) return;

            PocketInventory pockets = character.getPocketInventory();
            PlacedItem item = pockets.getItem(packet.fromSlot());
            // An empty source pocket ends the request without any resync.
            if (item == null) return;

            boolean moved;
            PlacedItem occupant = pockets.getItem(packet.toSlot());
            if (occupant != null) {
                // mergeAmmo is tried only when mergeRub returns false, and each is given a
                // callback that removes the source pocket's item. If neither merges, moved stays
                // false and the pockets stay as they were.
                moved = ContainerSplit.mergeRub(item, occupant, () -> pockets.removeItem(packet.fromSlot()))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> pockets.removeItem(packet.fromSlot()));
            } else {
                moved = PocketInventory.fitsIn(packet.toSlot(), item.getItem())
                        && PocketInventory.canPlaceIn(packet.toSlot(), item.getItem().getStack());
                if (moved) {
                    // The source is cleared and then the target is set, so afterwards only the
                    // target pocket holds the item.
                    pockets.removeItem(packet.fromSlot());
                    pockets.setItem(packet.toSlot(), item);
                }
            }

            // Runs on every path past the early returns, so a refused move resets the client's
            // pockets.
            CharacterSyncUtil.syncPockets(player, character);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
