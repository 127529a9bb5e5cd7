package syvilor.network.trade;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the whole trader-offer override config as one JSON string, which the client loads in place of its own.
 */
public record SyncTraderOverridesPacket(String json) implements CustomPacketPayload {

    public static final Type<SyncTraderOverridesPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_trader_overrides"));

    public static final StreamCodec<FriendlyByteBuf, SyncTraderOverridesPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.json, Integer.MAX_VALUE);
            },
            buf -> new SyncTraderOverridesPacket(buf.readUtf(Integer.MAX_VALUE)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
