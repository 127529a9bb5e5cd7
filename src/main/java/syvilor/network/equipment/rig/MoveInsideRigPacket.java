/*
 * Carries a request from the client to move an item between two cells of the worn rig, with the
 * target cell and a flag for whether the item lands rotated. encode and decode, joined in
 * STREAM_CODEC, put the five fields on the wire in a fixed order. type() reports TYPE so the
 * network layer can route the payload to MoveInsideRigPacketHandler. That handler queues the move
 * onto the main thread and passes both cells to ContainerAutoPlace.moveInsideGrid under the "RIG"
 * grid name.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from one cell of the worn tactical rig to another cell of the same rig.
 */
public record MoveInsideRigPacket(int fromX, int fromY, int toX, int toY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * This id picks the codec and handler on the receiving side, so no other payload of the mod
     * may reuse it.
     */
    public static final Type<MoveInsideRigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_inside_rig"));

    public static final StreamCodec<FriendlyByteBuf, MoveInsideRigPacket> STREAM_CODEC =
            StreamCodec.of(MoveInsideRigPacket::encode, MoveInsideRigPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Four ints and a boolean give a fixed 17 bytes per packet.
     */
    private static void encode(FriendlyByteBuf buf, MoveInsideRigPacket packet) {
        buf.writeInt(packet.fromX);
        buf.writeInt(packet.fromY);
        buf.writeInt(packet.toX);
        buf.writeInt(packet.toY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Reads must follow encode's order exactly: all four coordinates are plain ints, so a swap
     * would not fail but would quietly move items to the wrong cells.
     */
    private static MoveInsideRigPacket decode(FriendlyByteBuf buf) {
        int fromX = buf.readInt();
        int fromY = buf.readInt();
        int toX = buf.readInt();
        int toY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveInsideRigPacket(fromX, fromY, toX, toY, rotated);
    }
}
