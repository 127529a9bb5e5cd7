/*
 * Tells the client how many ticks remain on the player's poisoning, carried as one var-int.
 */
package syvilor.network.medical;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Ticks left on the player's poisoning.
 */
public record SyncPoisoningPacket(int ticks) implements CustomPacketPayload {

    public static final Type<SyncPoisoningPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_poisoning"));

    public static final StreamCodec<FriendlyByteBuf, SyncPoisoningPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Counts up to 127 fit in one var-int byte. A longer poisoning, such as 1200
                // ticks, takes two bytes.
                buf.writeVarInt(p.ticks);
            },
            buf -> new SyncPoisoningPacket(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
