/*
 * Signals that a search has finished at one block position, registered as syvilor:search_finished.
 * The payload holds nothing but that position.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SearchFinishedPayload(BlockPos pos) implements CustomPacketPayload {

    public static final Type<SearchFinishedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "search_finished"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchFinishedPayload> STREAM_CODEC =
            StreamCodec.of(SearchFinishedPayload::encode, SearchFinishedPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static SearchFinishedPayload decode(RegistryFriendlyByteBuf buf) {
        return new SearchFinishedPayload(buf.readBlockPos());
    }

    private static void encode(RegistryFriendlyByteBuf buf, SearchFinishedPayload payload) {
        // The whole body is the single packed long from writeBlockPos, and decode reads it back
        // with readBlockPos. The payload data is therefore always eight bytes.
        buf.writeBlockPos(payload.pos);
    }
}
