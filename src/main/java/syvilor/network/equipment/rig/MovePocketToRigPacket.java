/*
 * Carries a request from the client to move a pocket item into the worn rig. The codec sends the
 * pocket slot, the target rig cell and the rotation flag. MovePocketToRigPacketHandler queues the
 * work onto the main thread and calls ContainerAutoPlace.movePocketToGrid with "RIG" as the grid
 * name. The -1,-1 auto-place cell is passed on unchanged, so ContainerAutoPlace interprets it.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in a pocket slot into the tactical rig at rigX/rigY. A target cell of -1,-1 lets
 * the server pick the first spot that fits.
 */
public record MovePocketToRigPacket(int pocketSlot, int rigX, int rigY, boolean rotated)
        implements CustomPacketPayload {

    public static final Type<MovePocketToRigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_to_rig"));

    public static final StreamCodec<FriendlyByteBuf, MovePocketToRigPacket> STREAM_CODEC =
            StreamCodec.of(MovePocketToRigPacket::encode, MovePocketToRigPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * writeInt stores four-byte two's complement, so the -1,-1 auto-place request arrives as
     * -1,-1. Order: slot, x, y, rotated, 13 bytes in all.
     */
    private static void encode(FriendlyByteBuf buf, MovePocketToRigPacket packet) {
        buf.writeInt(packet.pocketSlot);
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Mirrors encode's order; the first int read is the pocket slot, not a grid coordinate.
     */
    private static MovePocketToRigPacket decode(FriendlyByteBuf buf) {
        int pocketSlot = buf.readInt();
        int rigX = buf.readInt();
        int rigY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MovePocketToRigPacket(pocketSlot, rigX, rigY, rotated);
    }
}
