package syvilor.network.trade;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the whole barter config as one JSON string, which the client loads in place of its own.
 */
public record SyncBarterConfigPacket(String json) implements CustomPacketPayload {

    public static final Type<SyncBarterConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_barter_config"));

    public static final StreamCodec<FriendlyByteBuf, SyncBarterConfigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.json, Integer.MAX_VALUE);
            },
            buf -> new SyncBarterConfigPacket(buf.readUtf(Integer.MAX_VALUE)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
