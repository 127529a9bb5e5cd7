/*
 * Carries a client's request to open the stash through the block at one position. Only the
 * position is sent; the handler checks raid state, reach and that the block is a stash before
 * opening anything.
 */
package syvilor.network.stash;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to open the stash through the stash block at pos.
 */
public record OpenStashBlockPacket(BlockPos pos) implements CustomPacketPayload {

    public static final Type<OpenStashBlockPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_stash_block"));

    public static final StreamCodec<FriendlyByteBuf, OpenStashBlockPacket> STREAM_CODEC =
            StreamCodec.of(OpenStashBlockPacket::encode, OpenStashBlockPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, OpenStashBlockPacket packet) {
        // writeBlockPos packs the three coordinates into a single long.
        buf.writeBlockPos(packet.pos);
    }

    private static OpenStashBlockPacket decode(FriendlyByteBuf buf) {
        return new OpenStashBlockPacket(buf.readBlockPos());
    }
}
