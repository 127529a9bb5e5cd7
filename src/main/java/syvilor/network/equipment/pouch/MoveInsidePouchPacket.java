/*
 * Carries a source cell and a target cell within one pouch, plus a rotation flag. No grid name
 * travels in the payload. The fromX to toY ints are written in declaration order and read back the
 * same way.
 */
package syvilor.network.equipment.pouch;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from one cell of the worn pouch to another cell of the same pouch.
 */
public record MoveInsidePouchPacket(int fromX, int fromY, int toX, int toY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * This id matches the payload to its codec and handler, so it must differ from the ids of the
     * other move payloads.
     */
    public static final Type<MoveInsidePouchPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_inside_pouch"));

    public static final StreamCodec<FriendlyByteBuf, MoveInsidePouchPacket> STREAM_CODEC =
            StreamCodec.of(MoveInsidePouchPacket::encode, MoveInsidePouchPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveInsidePouchPacket packet) {
        buf.writeInt(packet.fromX);
        buf.writeInt(packet.fromY);
        buf.writeInt(packet.toX);
        buf.writeInt(packet.toY);
        // A single byte for the flag ends the 17-byte payload.
        buf.writeBoolean(packet.rotated);
    }

    private static MoveInsidePouchPacket decode(FriendlyByteBuf buf) {
        int fromX = buf.readInt();
        int fromY = buf.readInt();
        int toX = buf.readInt();
        int toY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveInsidePouchPacket(fromX, fromY, toX, toY, rotated);
    }
}
