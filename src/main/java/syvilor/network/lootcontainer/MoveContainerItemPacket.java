/*
 * Carries a client's request to move an item from one cell of an open loot container to another,
 * and turns it into bytes and back for the network. The container is named by a BlockPos, which is
 * either a real block or a synthetic ref such as GroundContainerRef builds.
 * MoveContainerItemPacketHandler reads the fields on the server.
 */
package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from one cell of an open loot container to another cell of the same container; an
 * item of the same kind there is merged into.
 */
public record MoveContainerItemPacket(BlockPos containerPos, int fromX, int fromY, int toX, int toY)
        implements CustomPacketPayload {

    /**
     * The id this payload is registered under, which client and server must share.
     */
    public static final Type<MoveContainerItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_container_item"));

    public static final StreamCodec<FriendlyByteBuf, MoveContainerItemPacket> STREAM_CODEC =
            StreamCodec.of(MoveContainerItemPacket::encode, MoveContainerItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The position goes first, then fromX, fromY, toX, toY as fixed four-byte ints; decode must
     * read them in this same order.
     */
    private static void encode(FriendlyByteBuf buf, MoveContainerItemPacket packet) {
        buf.writeBlockPos(packet.containerPos);
        buf.writeInt(packet.fromX);
        buf.writeInt(packet.fromY);
        buf.writeInt(packet.toX);
        buf.writeInt(packet.toY);
    }

    /**
     * Reads the fields in encode's order; a swapped read would silently exchange coordinates
     * rather than fail.
     */
    private static MoveContainerItemPacket decode(FriendlyByteBuf buf) {
        BlockPos containerPos = buf.readBlockPos();
        int fromX = buf.readInt();
        int fromY = buf.readInt();
        int toX = buf.readInt();
        int toY = buf.readInt();
        return new MoveContainerItemPacket(containerPos, fromX, fromY, toX, toY);
    }
}
