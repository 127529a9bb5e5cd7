/*
 * Carries a rig source cell, a pouch target cell and a rotation flag as four ints and a boolean,
 * 17 bytes. The STREAM_CODEC couples encode and decode, which must agree on field order because
 * the buffer holds no field names or lengths.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from the tactical rig into the pouch at pouchX/pouchY. A target cell of -1,-1 lets
 * the server pick the first spot that fits.
 */
public record MoveRigToPouchPacket(int rigX, int rigY, int pouchX, int pouchY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * The id syvilor:move_rig_to_pouch keys this payload and must stay distinct from
     * syvilor:move_pouch_to_rig.
     */
    public static final Type<MoveRigToPouchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_rig_to_pouch"));

    public static final StreamCodec<FriendlyByteBuf, MoveRigToPouchPacket> STREAM_CODEC =
            StreamCodec.of(MoveRigToPouchPacket::encode, MoveRigToPouchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The rig cell is written before the pouch cell, the mirror of MovePouchToRigPacket's layout.
     */
    private static void encode(FriendlyByteBuf buf, MoveRigToPouchPacket packet) {
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * The reads come back in the same rig-then-pouch-then-flag order that encode produced.
     */
    private static MoveRigToPouchPacket decode(FriendlyByteBuf buf) {
        int rigX = buf.readInt();
        int rigY = buf.readInt();
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveRigToPouchPacket(rigX, rigY, pouchX, pouchY, rotated);
    }
}
