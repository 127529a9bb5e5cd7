/*
 * Tells the client how many ticks remain on the player's contusion, as a single var-int.
 */
package syvilor.network.medical;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Ticks left on the player's contusion.
 */
public record SyncContusionPacket(int ticks) implements CustomPacketPayload {

    public static final Type<SyncContusionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_contusion"));

    public static final StreamCodec<FriendlyByteBuf, SyncContusionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // A var-int keeps small counts short: up to 127 ticks fit in one byte, and 400
                // ticks, twenty seconds at 20 ticks per second, take two.
                buf.writeVarInt(p.ticks);
            },
            buf -> new SyncContusionPacket(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
