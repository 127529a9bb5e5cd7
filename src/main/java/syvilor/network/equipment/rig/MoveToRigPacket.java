/*
 * Carries a request from the client to move an item from a stash cell into the worn rig. The codec
 * sends the stash cell, the rig cell and the rotation flag in a fixed order.
 * MoveToRigPacketHandler queues the move onto the main thread and calls
 * ContainerAutoPlace.moveBetweenGrids with "STASH" as the source and "RIG" as the destination.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves a stash item into the worn tactical rig at rigX/rigY. A target cell of -1,-1 lets the
 * server pick the first spot that fits.
 */
public record MoveToRigPacket(int stashX, int stashY, int rigX, int rigY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * The id under which this payload is registered and looked up on arrival.
     */
    public static final Type<MoveToRigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_to_rig"));

    public static final StreamCodec<FriendlyByteBuf, MoveToRigPacket> STREAM_CODEC =
            StreamCodec.of(MoveToRigPacket::encode, MoveToRigPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Stash cell first, then rig cell, then rotation: 17 bytes. A rig cell of -1,-1 reaches the
     * server unchanged.
     */
    private static void encode(FriendlyByteBuf buf, MoveToRigPacket packet) {
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Must read in encode's order. All four values are ints, so a mix-up would misplace items
     * rather than throw.
     */
    private static MoveToRigPacket decode(FriendlyByteBuf buf) {
        int stashX = buf.readInt();
        int stashY = buf.readInt();
        int rigX = buf.readInt();
        int rigY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveToRigPacket(stashX, stashY, rigX, rigY, rotated);
    }
}
