/*
 * Turns a stash move request into bytes and back. encode writes the five record components in
 * declaration order, decode reads them in that same order to rebuild the record, and STREAM_CODEC
 * joins the two under the payload id in TYPE.
 */
package syvilor.network.grid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves a stash item from oldX/oldY to newX/newY, turned as rotated says; onto a stack of the same
 * kind it merges instead.
 */
public record MoveItemPacket(int oldX, int oldY, int newX, int newY, boolean rotated)
        implements CustomPacketPayload {

    public static final Type<MoveItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_item"));

    public static final StreamCodec<FriendlyByteBuf, MoveItemPacket> STREAM_CODEC =
            StreamCodec.of(MoveItemPacket::encode, MoveItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Four ints of four bytes each plus one boolean byte make every message exactly 17 bytes,
     * whatever the coordinates.
     */
    private static void encode(FriendlyByteBuf buf, MoveItemPacket packet) {
        buf.writeInt(packet.oldX);
        buf.writeInt(packet.oldY);
        buf.writeInt(packet.newX);
        buf.writeInt(packet.newY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Reads must follow encode's order exactly; swapping two of them would silently swap the
     * coordinates.
     */
    private static MoveItemPacket decode(FriendlyByteBuf buf) {
        int oldX = buf.readInt();
        int oldY = buf.readInt();
        int newX = buf.readInt();
        int newY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveItemPacket(oldX, oldY, newX, newY, rotated);
    }
}
