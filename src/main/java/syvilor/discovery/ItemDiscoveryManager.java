package syvilor.discovery;

import syvilor.attachments.ModAttachments;
import syvilor.network.discovery.ItemDiscoveryNetwork;

import java.util.Collection;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Single entry point for reading and mutating the item discovery attachment;
 * mutations are persisted and then synced to the client.
 */
public final class ItemDiscoveryManager {
    private ItemDiscoveryManager() {
    }

    public static boolean hasDiscoveredItem(Player player, ResourceLocation itemId) {
        // No player or id: nothing is gated.
        if (player == null || itemId == null) return true;
        ItemDiscoveryData data = player.getData(ModAttachments.ITEM_DISCOVERY.get());
        // A missing attachment counts as undiscovered.
        return data != null && data.has(itemId);
    }

    /** Item overload: resolves the registry key. */
    public static boolean hasDiscoveredItem(Player player, Item item) {
        return hasDiscoveredItem(player, idOf(item));
    }

    /** Stack overload: empty stacks pass (nothing to gate). */
    public static boolean hasDiscovered(Player player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return true;
        return hasDiscoveredItem(player, idOf(stack.getItem()));
    }

    /** The full discovered set (empty for a null player). */
    public static Set<ResourceLocation> discoveredOf(Player player) {
        if (player == null) return Set.of();
        ItemDiscoveryData data = player.getData(ModAttachments.ITEM_DISCOVERY.get());
        // Returns a live view of the stored set, not a snapshot.
        return data == null ? Set.of() : data.view();
    }

    /**
     * Discovers an item on the server, persisting and syncing when it was new.
     *
     * @return true when this call added it.
     */
    public static boolean discoverItem(ServerPlayer player, ResourceLocation itemId, DiscoverySource source) {
        if (player == null || itemId == null) return false;
        ItemDiscoveryData data = player.getData(ModAttachments.ITEM_DISCOVERY.get());
        // Duplicates and ids past the cap stop here: nothing is persisted and no packet is sent.
        if (data == null || !data.add(itemId)) return false;
        // The data was changed in place, and is written back so the attachment stores the new
        // state.
        player.setData(ModAttachments.ITEM_DISCOVERY.get(), data);
        // The single-item packet carries the source, so the client can tell whether to announce.
        ItemDiscoveryNetwork.sendDiscovered(player, itemId, source);
        return true;
    }

    /** Source-less overload — a {@link DiscoverySource#GRANT} discovery. */
    public static boolean discoverItem(ServerPlayer player, ResourceLocation itemId) {
        return discoverItem(player, itemId, DiscoverySource.GRANT);
    }

    /** Stack overload: empty stacks are ignored; otherwise forwards the item's key. */
    public static boolean discoverItem(ServerPlayer player, ItemStack stack, DiscoverySource source) {
        if (stack == null || stack.isEmpty()) return false;
        return discoverItem(player, idOf(stack.getItem()), source);
    }

    /** Item overload: resolves the registry key and forwards it. */
    public static boolean discoverItem(ServerPlayer player, Item item, DiscoverySource source) {
        return discoverItem(player, idOf(item), source);
    }

    /** Bulk-discover with a single full sync instead of one packet per item.
     *  @return how many were actually new. */
    public static int discoverAll(ServerPlayer player, Collection<ResourceLocation> itemIds, DiscoverySource source) {
        if (player == null || itemIds == null || itemIds.isEmpty()) return 0;
        ItemDiscoveryData data = player.getData(ModAttachments.ITEM_DISCOVERY.get());
        if (data == null) return 0;
        int added = 0;
        for (ResourceLocation id : itemIds) {
            // add() skips nulls and stops accepting ids at the cap, so added can be lower than the
            // input size.
            if (data.add(id)) added++;
        }
        if (added == 0) return 0;
        // Single sync after the batch.
        player.setData(ModAttachments.ITEM_DISCOVERY.get(), data);
        // One full sync replaces per-item packets, so no per-source announcement is sent for a
        // batch.
        ItemDiscoveryNetwork.sendFull(player);
        return added;
    }

    /**
     * Forgets one item, re-syncing when it was present.
     *
     * @return true when it was present and got removed.
     */
    public static boolean forgetItem(ServerPlayer player, ResourceLocation itemId) {
        if (player == null || itemId == null) return false;
        ItemDiscoveryData data = player.getData(ModAttachments.ITEM_DISCOVERY.get());
        if (data == null || !data.remove(itemId)) return false;
        player.setData(ModAttachments.ITEM_DISCOVERY.get(), data);
        ItemDiscoveryNetwork.sendFull(player);
        return true;
    }

    /** Empties the player's discovered set. */
    public static void forgetAll(ServerPlayer player) {
        if (player == null) return;
        ItemDiscoveryData data = player.getData(ModAttachments.ITEM_DISCOVERY.get());
        if (data == null) return;
        // Persists and sends a full sync even when the set was already empty.
        data.clear();
        player.setData(ModAttachments.ITEM_DISCOVERY.get(), data);
        ItemDiscoveryNetwork.sendFull(player);
    }

    /** Item registry key for an item, or null for a null item. */
    public static ResourceLocation idOf(Item item) {
        return item == null ? null : BuiltInRegistries.ITEM.getKey(item);
    }

    /** Stack overload; null for empty/null stacks. */
    public static ResourceLocation idOf(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : idOf(stack.getItem());
    }
}
