/*
 * Sends a player's full discovered-item list under syvilor:sync_item_discovery as a VarInt count
 * followed by that many resource locations. Only the first 4096 entries are sent, in list order,
 * so a 5000-entry list arrives as 4096 ids, which are rebuilt into a new mutable ArrayList.
 */
package syvilor.network.discovery;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncItemDiscoveryPayload(List<ResourceLocation> discovered) implements CustomPacketPayload {
    public static final Type<SyncItemDiscoveryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_item_discovery"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncItemDiscoveryPayload> STREAM_CODEC =
            StreamCodec.of(SyncItemDiscoveryPayload::encode, SyncItemDiscoveryPayload::decode);

    // Both directions cap the list at 4096 entries.
    private static void encode(RegistryFriendlyByteBuf buf, SyncItemDiscoveryPayload payload) {
        int count = Math.min(4096, payload.discovered.size());
        buf.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            buf.writeResourceLocation(payload.discovered.get(i));
        }
    }

    private static SyncItemDiscoveryPayload decode(RegistryFriendlyByteBuf buf) {
        int count = Math.min(4096, buf.readVarInt());
        // The initial capacity stops at 256, so a large announced count does not preallocate a
        // large array up front; the list still grows past 256 as ids are added.
        List<ResourceLocation> ids = new ArrayList<>(Math.min(count, 256));
        for (int i = 0; i < count; i++) {
            ids.add(buf.readResourceLocation());
        }
        return new SyncItemDiscoveryPayload(ids);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
