/*
 * Server-side send helpers for item discovery. sendFull pushes the player's whole discovered list,
 * and sendDiscovered pushes one new entry. Both do nothing for a null player, and the empty array
 * passed to sendToPlayer adds no extra payloads.
 */
package syvilor.network.discovery;

import syvilor.discovery.DiscoverySource;
import syvilor.discovery.ItemDiscoveryManager;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ItemDiscoveryNetwork {
    private ItemDiscoveryNetwork() {
    }

    public static void sendFull(ServerPlayer player) {
        if (player == null) return;
        // List.copyOf takes an unmodifiable snapshot, so later server-side changes do not alter
        // the payload. It throws if the collection holds a null entry.
        PacketDistributor.sendToPlayer(player, new SyncItemDiscoveryPayload(List.copyOf(ItemDiscoveryManager.discoveredOf(player))),
                new CustomPacketPayload[0]);
    }

    public static void sendDiscovered(ServerPlayer player, ResourceLocation itemId, DiscoverySource source) {
        if (player == null || itemId == null) return;
        // A null source is sent as GRANT, which matches the decoder's fallback for unknown
        // ordinals.
        PacketDistributor.sendToPlayer(player, new ItemDiscoveredPayload(itemId, source == null ? DiscoverySource.GRANT : source),
                new CustomPacketPayload[0]);
    }
}
