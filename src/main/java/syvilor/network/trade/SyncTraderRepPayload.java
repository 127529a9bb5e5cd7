/*
 * Sends the reputation map as a varint count followed by each trader id and its float value.
 */
package syvilor.network.trade;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's reputation with each trader, keyed by trader id.
 */
public record SyncTraderRepPayload(Map<String, Float> reputations) implements CustomPacketPayload {

    public static final Type<SyncTraderRepPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_trader_rep"));

    /**
     * Decoding fills a fresh HashMap, so the receiver gets no particular key order; an empty map
     * is sent as just a count of 0.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncTraderRepPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeMap(p.reputations, FriendlyByteBuf::writeUtf, FriendlyByteBuf::writeFloat),
            buf -> new SyncTraderRepPayload(buf.readMap(HashMap::new, FriendlyByteBuf::readUtf, FriendlyByteBuf::readFloat)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
