/*
 * Tells the searcher that a container search ended early and why, as a block position followed by
 * a reason string. encode and decode handle the two fields in the same fixed order.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the searcher that the search at pos ended before it finished, and why.
 */
public record SearchCancelledPayload(BlockPos pos, String reason) implements CustomPacketPayload {

    public static final Type<SearchCancelledPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "search_cancelled"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchCancelledPayload> STREAM_CODEC =
            StreamCodec.of(SearchCancelledPayload::encode, SearchCancelledPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SearchCancelledPayload packet) {
        buf.writeBlockPos(packet.pos);
        // writeUtf without a bound uses the buffer's default string length limit, so a longer
        // reason fails to encode.
        buf.writeUtf(packet.reason);
    }

    private static SearchCancelledPayload decode(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the position is read before the reason,
        // matching encode.
        return new SearchCancelledPayload(buf.readBlockPos(), buf.readUtf());
    }
}
