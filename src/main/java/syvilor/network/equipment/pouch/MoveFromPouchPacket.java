/*
 * Carries a pouch source cell, a stash target cell and a rotation flag as four ints and a boolean.
 * The network layer writes and reads the payload through the codec built from encode and decode,
 * so those two methods must stay mirror images.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item out of the worn pouch into the stash at stashX/stashY; an item of the same kind
 * there is merged into.
 */
public record MoveFromPouchPacket(int pouchX, int pouchY, int stashX, int stashY, boolean rotated)
        implements CustomPacketPayload {

    public static final Type<MoveFromPouchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_pouch"));

    public static final StreamCodec<FriendlyByteBuf, MoveFromPouchPacket> STREAM_CODEC =
            StreamCodec.of(MoveFromPouchPacket::encode, MoveFromPouchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The wire order is the source pouch cell, then the target stash cell, then the flag:
     * 4+4+4+4+1 = 17 bytes.
     */
    private static void encode(FriendlyByteBuf buf, MoveFromPouchPacket packet) {
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * The local variables keep the reads in wire order before the constructor call, matching
     * encode field for field.
     */
    private static MoveFromPouchPacket decode(FriendlyByteBuf buf) {
        int pouchX = buf.readInt();
        int pouchY = buf.readInt();
        int stashX = buf.readInt();
        int stashY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveFromPouchPacket(pouchX, pouchY, stashX, stashY, rotated);
    }
}
