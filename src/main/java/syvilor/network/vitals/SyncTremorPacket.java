/*
 * Server-to-client message carrying a single tremor duration in ticks, so the client can apply the
 * tremor effect for that length.
 */
package syvilor.network.vitals;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SyncTremorPacket(int ticks) implements CustomPacketPayload {
    public static final Type<SyncTremorPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "sync_tremor"));
    /**
     * Written as a fixed four-byte int, so any value, including zero or negative, arrives
     * unchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncTremorPacket> STREAM_CODEC =
            StreamCodec.of((b, p) -> b.writeInt(p.ticks()), b -> new SyncTremorPacket(b.readInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
