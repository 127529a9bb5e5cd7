/*
 * Sends energy and hydration as two raw floats, eight bytes in all.
 */
package syvilor.network.vitals;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's energy and hydration.
 */
public record SyncVitalsPacket(float energy, float hydration) implements CustomPacketPayload {

    public static final Type<SyncVitalsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_vitals"));

    public static final StreamCodec<FriendlyByteBuf, SyncVitalsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeFloat(p.energy);
                // The decoder's two readFloat calls run left to right, so energy must be written
                // first or the two values swap on arrival.
                buf.writeFloat(p.hydration);
            },
            buf -> new SyncVitalsPacket(buf.readFloat(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
