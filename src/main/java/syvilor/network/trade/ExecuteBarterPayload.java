/*
 * Sends a barter request as a trader id, an offer id and a list of int arrays; the encoder writes
 * them in that order and the decoder reads them back in the same order.
 */
package syvilor.network.trade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Trades items for a trader's barter offer. With sourcePositions empty the server gathers the
 * inputs itself; otherwise it takes them from the listed positions.
 */
public record ExecuteBarterPayload(String traderId, String offerId, List<int[]> sourcePositions)
        implements CustomPacketPayload {

    public static final Type<ExecuteBarterPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "execute_barter"));

    public static final StreamCodec<FriendlyByteBuf, ExecuteBarterPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.traderId);
                buf.writeUtf(p.offerId);
                // A null list goes out as an empty one, and the decoder always builds a new
                // ArrayList, so after decoding a null list and an empty list are the same case.
                buf.writeCollection(p.sourcePositions == null ? List.of() : p.sourcePositions,
                        FriendlyByteBuf::writeVarIntArray);
            },
            buf -> new ExecuteBarterPayload(buf.readUtf(), buf.readUtf(),
                    buf.readCollection(ArrayList::new, FriendlyByteBuf::readVarIntArray)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
