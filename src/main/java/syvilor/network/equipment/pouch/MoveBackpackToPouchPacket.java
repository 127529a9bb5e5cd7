/*
 * Carries a backpack source cell, a pouch target cell and a rotation flag, encoded as four ints
 * and then a boolean: 4+4+4+4+1 = 17 bytes. Nothing in the bytes names a field, so encode and
 * decode must walk the fields in the same order.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from the backpack into the pouch at pouchX/pouchY. A target cell of -1,-1 lets the
 * server pick the first spot that fits.
 */
public record MoveBackpackToPouchPacket(
        int backpackX,
        int backpackY,
        int pouchX,
        int pouchY,
        boolean rotated
) implements CustomPacketPayload {

    /**
     * Ties this payload to its codec under the id syvilor:move_backpack_to_pouch; both sides must
     * use the same id.
     */
    public static final Type<MoveBackpackToPouchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_to_pouch"));

    public static final StreamCodec<FriendlyByteBuf, MoveBackpackToPouchPacket> STREAM_CODEC =
            StreamCodec.of(MoveBackpackToPouchPacket::encode, MoveBackpackToPouchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveBackpackToPouchPacket packet) {
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        // writeInt is fixed-width two's complement, so the -1 target sentinel arrives unchanged.
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeBoolean(packet.rotated);
    }

    private static MoveBackpackToPouchPacket decode(FriendlyByteBuf buf) {
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        // rotated is read last because encode writes it last; swapping any two reads would
        // misassign coordinates without any error.
        boolean rotated = buf.readBoolean();
        return new MoveBackpackToPouchPacket(backpackX, backpackY, pouchX, pouchY, rotated);
    }
}
