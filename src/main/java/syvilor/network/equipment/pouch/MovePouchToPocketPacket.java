/*
 * Carries a pouch cell and a pocket slot index as three ints, twelve bytes in all. encode and
 * decode form the STREAM_CODEC, and their order of pouchX, pouchY, pocketSlot defines the wire
 * layout.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in the pouch at pouchX/pouchY into a pocket slot, merging with a stack of the
 * same kind already there.
 */
public record MovePouchToPocketPacket(int pouchX, int pouchY, int pocketSlot)
        implements CustomPacketPayload {

    public static final Type<MovePouchToPocketPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pouch_to_pocket"));

    public static final StreamCodec<FriendlyByteBuf, MovePouchToPocketPacket> STREAM_CODEC =
            StreamCodec.of(MovePouchToPocketPacket::encode, MovePouchToPocketPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The coordinates are written first and the pocket index last; decode relies on exactly this
     * order.
     */
    private static void encode(FriendlyByteBuf buf, MovePouchToPocketPacket packet) {
        buf.writeInt(packet.pouchX);
        buf.writeInt(packet.pouchY);
        buf.writeInt(packet.pocketSlot);
    }

    private static MovePouchToPocketPacket decode(FriendlyByteBuf buf) {
        // The three readInt calls run left to right, giving pouchX, pouchY and pocketSlot in turn.
        return new MovePouchToPocketPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }
}
