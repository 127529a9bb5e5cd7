package syvilor.network.trade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Buys from or sells to a trader: the offer by its index in the trader's buy or sell list, the
 * quantity, and for a sale the stash cells ({x, y}) of the items sold.
 */
public record ExecuteTradePayload(
        String traderId,
        boolean isBuy,
        int offerIndex,
        int quantity,
        List<int[]> sourcePositions
) implements CustomPacketPayload {

    public static final Type<ExecuteTradePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "execute_trade"));

    public static final StreamCodec<FriendlyByteBuf, ExecuteTradePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.traderId);
                buf.writeBoolean(p.isBuy);
                buf.writeVarInt(p.offerIndex);
                buf.writeVarInt(p.quantity);
                buf.writeCollection(p.sourcePositions == null ? List.of() : p.sourcePositions,
                        FriendlyByteBuf::writeVarIntArray);
            },
            buf -> new ExecuteTradePayload(buf.readUtf(), buf.readBoolean(), buf.readVarInt(), buf.readVarInt(),
                    buf.readCollection(ArrayList::new, FriendlyByteBuf::readVarIntArray)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
