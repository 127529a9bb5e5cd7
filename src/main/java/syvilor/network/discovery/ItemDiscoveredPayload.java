/*
 * Announces one newly discovered item under syvilor:item_discovered, sending the item id and then
 * the DiscoverySource as its enum ordinal. Because the ordinal is sent rather than the name, both
 * sides need the same declaration order for DiscoverySource; reordering the enum changes what a
 * received number means.
 */
package syvilor.network.discovery;

import syvilor.discovery.DiscoverySource;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ItemDiscoveredPayload(ResourceLocation itemId, DiscoverySource source) implements CustomPacketPayload {
    public static final Type<ItemDiscoveredPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "item_discovered"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemDiscoveredPayload> STREAM_CODEC =
            StreamCodec.of((buf, payload) -> {
                buf.writeResourceLocation(payload.itemId);
                buf.writeVarInt(payload.source.ordinal());
            }, buf -> {
                ResourceLocation id = buf.readResourceLocation();
                int ordinal = buf.readVarInt();
                // The length of this array bounds the range check below, so a sender whose enum
                // has extra constants still produces a valid payload here instead of an index
                // error.
                DiscoverySource[] values = DiscoverySource.values();
                // Unknown ordinals fall back to GRANT
                DiscoverySource source = ordinal >= 0 && ordinal < values.length
                        ? values[ordinal]
                        : DiscoverySource.GRANT;
                return new ItemDiscoveredPayload(id, source);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
