/*
 * Carries a client's request to stop its own search of the container at one block position. The
 * codec writes and reads only that position, and the record's type id routes the payload to its
 * handler when it arrives.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to stop the sender's running search of the container at pos.
 */
public record CancelSearchPacket(BlockPos pos) implements CustomPacketPayload {

    public static final Type<CancelSearchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_search"));

    public static final StreamCodec<FriendlyByteBuf, CancelSearchPacket> STREAM_CODEC =
            StreamCodec.of(CancelSearchPacket::encode, CancelSearchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The field order here must match decode, which reads the single position back the same way.
     */
    private static void encode(FriendlyByteBuf buf, CancelSearchPacket packet) {
        buf.writeBlockPos(packet.pos);
    }

    private static CancelSearchPacket decode(FriendlyByteBuf buf) {
        return new CancelSearchPacket(buf.readBlockPos());
    }
}
