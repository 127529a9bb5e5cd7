/*
 * Network payload carrying one integer tier under the id syvilor:sync_edition. STREAM_CODEC writes
 * and reads that integer as a single var-int, and type() hands back TYPE so the payload can be
 * matched to its codec and handler.
 */
package syvilor.network.edition;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the edition tier as a single var-int.
 */
public record SyncEditionPacket(int tier) implements CustomPacketPayload {

    /**
     * The namespace and path must match on both sides of the connection, or this payload is not
     * recognised.
     */
    public static final Type<SyncEditionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_edition"));

    /**
     * A var-int takes one byte for tiers 0–127; a negative tier takes five bytes.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncEditionPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeVarInt(pkt.tier),
                    buf -> new SyncEditionPacket(buf.readVarInt())
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
