package syvilor.network.stash;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends a player's stash to their client: in full, or as the change since the last time it was
 * sent from here.
 */
public final class StashSync {

    /**
     * The items last sent for each stash, one saved PlacedItem per entry. Keyed weakly by the
     * stash itself, so a player who logs out (and gets a fresh StashData next time) starts with a
     * full send again.
     */
    private static final Map<StashData, List<CompoundTag>> LAST_SENT = new WeakHashMap<>();

    private StashSync() {}

    /** Sends the whole stash grid and remembers it as the base for later changes. */
    public static void sendFull(ServerPlayer player, StashData stashData) {
        GridInventory stash = stashData.getStash();
        LAST_SENT.put(stashData, items(player, stash));
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
    }

    /**
     * Sends only what changed since the last send from here: the items no longer there, the items
     * that are new or changed, and the row count. With nothing to compare against, the whole
     * stash is sent instead. The client takes a removed item out by its stack, so an unchanged
     * item with the same stack as a removed one is sent again as well; that way it comes back
     * even if the client took it out in the removed one's place.
     */
    public static void send(ServerPlayer player, StashData stashData) {
        List<CompoundTag> previous = LAST_SENT.get(stashData);
        if (previous == null) {
            sendFull(player, stashData);
            return;
        }
        GridInventory stash = stashData.getStash();
        List<CompoundTag> current = items(player, stash);
        List<CompoundTag> removed = new ArrayList<>();
        List<ItemStack> removedStacks = new ArrayList<>();
        for (CompoundTag tag : previous) {
            if (current.contains(tag)) continue;
            removed.add(tag);
            removedStacks.add(PlacedItem.load(tag, player.registryAccess()).getItem().getStack());
        }
        List<CompoundTag> added = new ArrayList<>();
        for (int i = 0; i < current.size(); i++) {
            CompoundTag tag = current.get(i);
            ItemStack stack = stash.getItems().get(i).getItem().getStack();
            if (!previous.contains(tag) || removedStacks.stream().anyMatch(s -> ItemStack.matches(s, stack))) {
                added.add(tag);
            }
        }
        LAST_SENT.put(stashData, current);
        PacketDistributor.sendToPlayer(player, new SyncStashDeltaPacket(stash.getHeight(), removed, added));
    }

    private static List<CompoundTag> items(ServerPlayer player, GridInventory stash) {
        List<CompoundTag> items = new ArrayList<>(stash.getItems().size());
        for (PlacedItem placed : stash.getItems()) {
            items.add(placed.save(player.registryAccess()));
        }
        return items;
    }
}
