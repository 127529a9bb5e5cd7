/*
 * Sorts a player's stash on the server thread. The grid is cleared and refilled in size order, the
 * old layout is restored when an item finds no space, and the result is then sent to the client in
 * full.
 */
package syvilor.network.stash;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SortStashPacketHandler {

    /**
     * Repacks the stash from the top-left: the largest items first, items of one kind next to each
     * other. Each item goes to the first free spot, turned if it only fits that way. If anything
     * finds no room, the stash is put back exactly as it was.
     */
    public static void handle(SortStashPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (RaidStashGuard.blocks(player)) return;
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData.getStash();

            // The item list and each item's rotation are copied before clearing, because the retry
            // below rotates these same GridItem objects and the restore needs their earlier state.
            List<PlacedItem> original = new ArrayList<>(stash.getItems());
            List<Boolean> wasRotated = new ArrayList<>(original.size());
            for (PlacedItem placed : original) wasRotated.add(placed.getItem().isRotated());

            List<PlacedItem> order = new ArrayList<>(original);
            // Example: a 2x3 item with area 6 sorts before a 2x2 with area 4. Two 1x1 items are
            // then ordered by registry name. List.sort is stable, so items with equal keys keep
            // their earlier order.
            order.sort(Comparator
                    .comparingInt((PlacedItem p) -> p.getItem().getWidth() * p.getItem().getHeight()).reversed()
                    .thenComparing(p -> BuiltInRegistries.ITEM.getKey(p.getItem().getStack().getItem()).toString()));

            stash.clear();
            boolean fitted = true;
            for (PlacedItem placed : order) {
                GridItem item = placed.getItem();
                if (stash.addItem(item)) continue;
                // An item that did not fit is turned once and tried again; if it was already
                // rotated, this turns it back.
                item.rotate();
                if (stash.addItem(item)) continue;
                fitted = false;
                break;
            }

            if (!fitted) {
                stash.clear();
                for (int i = 0; i < original.size(); i++) {
                    PlacedItem placed = original.get(i);
                    // Only items whose rotation changed during the attempt are turned back before
                    // each saved PlacedItem is placed again.
                    if (placed.getItem().isRotated() != wasRotated.get(i)) placed.getItem().rotate();
                    stash.placeItem(placed);
                }
            }
            // The whole stash is sent on both paths, so after a failed sort the client gets the
            // old layout again.
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
        });
    }
}
