package syvilor.discovery;

import syvilor.attachments.ModAttachments;
import syvilor.network.discovery.ItemDiscoveryNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Lifecycle glue for the item discovery attachment: full syncs on login,
 * respawn and dimension change, carrying the discoveries across the
 * post-death clone, and discovery on pickup.
 */
@EventBusSubscriber(modid = "syvilor")
public final class ItemDiscoveryEvents {
    private ItemDiscoveryEvents() {
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are synced; client-side events are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemDiscoveryNetwork.sendFull(player);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        // Merges into the new entity through add(), so ids already there stay and the cap still
        // applies.
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;
        // Carry the discoveries over to the new player entity.
        ItemDiscoveryData original = event.getOriginal().getData(ModAttachments.ITEM_DISCOVERY.get());
        // Nothing to carry over, so the new entity's data is left untouched.
        if (original == null || original.size() == 0) return;
        ItemDiscoveryData carried = newPlayer.getData(ModAttachments.ITEM_DISCOVERY.get());
        for (ResourceLocation id : original.view()) carried.add(id);
        // Nothing is sent here; the client gets the merged set from the full sync on respawn.
        newPlayer.setData(ModAttachments.ITEM_DISCOVERY.get(), carried);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemDiscoveryNetwork.sendFull(player);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemDiscoveryNetwork.sendFull(player);
    }

    /** Discovers the picked-up item using the original stack. */
    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Post event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Uses the original stack because the live one may already be emptied by the transfer into
        // the inventory.
        onAcquired(player, event.getOriginalStack());
    }

    /** Discovers the stack's item as a {@link DiscoverySource#PICKUP}. */
    public static void onAcquired(ServerPlayer player, ItemStack stack) {
        // Every call counts as PICKUP, whatever the real way the item was acquired.
        if (player == null || stack == null || stack.isEmpty()) return;
        ItemDiscoveryManager.discoverItem(player, stack, DiscoverySource.PICKUP);
    }
}
