/*
 * Carries a stash source cell, a pouch target cell and a rotation flag as four ints and a boolean,
 * 17 bytes. encode writes the fields in declaration order and decode rebuilds the record from them
 * in the same order, and the STREAM_CODEC exposes that pair to the network layer.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves a stash item into the worn pouch at pouchX/pouchY. A target cell of -1,-1 lets the server
 * pick the first spot that fits.
 */
public record MoveToPouchPacket(int stashX, int stashY, int pouchX, int pouchY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * The id syvilor:move_to_pouch identifies this payload; both sides must register the same id.
     */
    public static final Type<MoveToPouchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_to_pouch"));

    public static final StreamCodec<FriendlyByteBuf, MoveToPouchPacket> STREAM_CODEC =
            StreamCodec.of(MoveToPouchPacket::encode, MoveToPouchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveToPouchPacket packet) {
        // The stash coordinates go first; decode assigns the first two ints to stashX and stashY.
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeBoolean(packet.rotated);
    }

    private static MoveToPouchPacket decode(FriendlyByteBuf buf) {
        int stashX = buf.readInt();
        int stashY = buf.readInt();
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        // The flag is the final byte, so it is read only after all four ints.
        boolean rotated = buf.readBoolean();
        return new MoveToPouchPacket(stashX, stashY, pouchX, pouchY, rotated);
    }
}
