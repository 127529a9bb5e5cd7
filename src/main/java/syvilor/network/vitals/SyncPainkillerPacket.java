/*
 * Sends one tick count as a single varint field.
 */
package syvilor.network.vitals;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Ticks left on the player's painkiller effect.
 */
public record SyncPainkillerPacket(int ticks) implements CustomPacketPayload {

    public static final Type<SyncPainkillerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_painkiller"));

    public static final StreamCodec<FriendlyByteBuf, SyncPainkillerPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // A varint takes fewer bytes for small values: 100 ticks fits in one byte, 200
                // needs two, and a negative count always takes five.
                buf.writeVarInt(p.ticks);
            },
            buf -> new SyncPainkillerPacket(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
