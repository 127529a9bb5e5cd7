/*
 * Carries a pouch source cell, a backpack target cell and a rotation flag. encode emits four
 * fixed-width ints and then a boolean, 17 bytes, and decode consumes exactly those bytes in the
 * same order. Because the record holds only ints and a flag, any coordinate values, including
 * negatives, survive the round trip.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from the pouch into the backpack at backpackX/backpackY. A target cell of -1,-1
 * lets the server pick the first spot that fits.
 */
public record MovePouchToBackpackPacket(
        int pouchX,
        int pouchY,
        int backpackX,
        int backpackY,
        boolean rotated
) implements CustomPacketPayload {

    /**
     * The id syvilor:move_pouch_to_backpack selects this payload's codec; it must be unique among
     * the registered payloads.
     */
    public static final Type<MovePouchToBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_to_backpack"));

    public static final StreamCodec<FriendlyByteBuf, MovePouchToBackpackPacket> STREAM_CODEC =
            StreamCodec.of(MovePouchToBackpackPacket::encode, MovePouchToBackpackPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The source comes before the target, the reverse of MoveBackpackToPouchPacket, so the two
     * layouts cannot be swapped for each other.
     */
    private static void encode(FriendlyByteBuf buf, MovePouchToBackpackPacket packet) {
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Each read is stored in a named local so the order matches encode exactly before the record
     * is built.
     */
    private static MovePouchToBackpackPacket decode(FriendlyByteBuf buf) {
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MovePouchToBackpackPacket(pouchX, pouchY, backpackX, backpackY, rotated);
    }
}
