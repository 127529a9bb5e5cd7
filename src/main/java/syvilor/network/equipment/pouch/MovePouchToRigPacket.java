/*
 * Carries a pouch source cell, a rig target cell and a rotation flag as four ints and a boolean,
 * 17 bytes. encode and decode define that layout together, and type() exposes TYPE so the network
 * layer can pair incoming bytes with this codec.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from the pouch into the tactical rig at rigX/rigY. A target cell of -1,-1 lets the
 * server pick the first spot that fits.
 */
public record MovePouchToRigPacket(int pouchX, int pouchY, int rigX, int rigY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * The id syvilor:move_pouch_to_rig must match on both sides and differ from every other
     * payload id.
     */
    public static final Type<MovePouchToRigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_to_rig"));

    public static final StreamCodec<FriendlyByteBuf, MovePouchToRigPacket> STREAM_CODEC =
            StreamCodec.of(MovePouchToRigPacket::encode, MovePouchToRigPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * writeInt is fixed width, so a -1 for rigX or rigY costs the same four bytes as any other
     * value.
     */
    private static void encode(FriendlyByteBuf buf, MovePouchToRigPacket packet) {
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Decoding follows the encode order field for field; any change to one method must be made in
     * the other too.
     */
    private static MovePouchToRigPacket decode(FriendlyByteBuf buf) {
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        int rigX = buf.readInt();
        int rigY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MovePouchToRigPacket(pouchX, pouchY, rigX, rigY, rotated);
    }
}
