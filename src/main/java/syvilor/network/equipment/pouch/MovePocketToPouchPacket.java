/*
 * Carries a pocket slot index, a pouch target cell and a rotation flag. The codec writes three
 * ints and a boolean through encode and reads them back through decode. type() hands the network
 * layer the TYPE id that ties the payload to that codec.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in a pocket slot into the pouch at pouchX/pouchY. A target cell of -1,-1 lets the
 * server pick the first spot that fits.
 */
public record MovePocketToPouchPacket(int pocketSlot, int pouchX, int pouchY, boolean rotated)
        implements CustomPacketPayload {

    public static final Type<MovePocketToPouchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_to_pouch"));

    public static final StreamCodec<FriendlyByteBuf, MovePocketToPouchPacket> STREAM_CODEC =
            StreamCodec.of(MovePocketToPouchPacket::encode, MovePocketToPouchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MovePocketToPouchPacket packet) {
        // pocketSlot is written as given; nothing in the codec checks its range.
        buf.writeInt(packet.pocketSlot);
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeBoolean(packet.rotated);
    }

    private static MovePocketToPouchPacket decode(FriendlyByteBuf buf) {
        int pocketSlot = buf.readInt();
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        boolean rotated = buf.readBoolean();
        // The reads mirror the write order: pocketSlot, pouchX, pouchY, rotated.
        return new MovePocketToPouchPacket(pocketSlot, pouchX, pouchY, rotated);
    }
}
