/*
 * Network payload for moving an item from one pocket to another. It carries only the two pocket
 * indices, which the codec writes as two ints.
 */
package syvilor.network.equipment.pocket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in one pocket slot to another pocket slot; a stack of the same kind there is
 * merged into.
 */
public record MoveInsidePocketPacket(int fromSlot, int toSlot) implements CustomPacketPayload {

    public static final Type<MoveInsidePocketPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_inside_pocket"));

    public static final StreamCodec<FriendlyByteBuf, MoveInsidePocketPacket> STREAM_CODEC =
            StreamCodec.of(MoveInsidePocketPacket::encode, MoveInsidePocketPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Source index first, then target index.
     */
    private static void encode(FriendlyByteBuf buf, MoveInsidePocketPacket packet) {
        buf.writeInt(packet.fromSlot);
        buf.writeInt(packet.toSlot);
    }

    private static MoveInsidePocketPacket decode(FriendlyByteBuf buf) {
        // Java's left-to-right argument evaluation reads fromSlot before toSlot, matching encode;
        // swapping them would reverse the move.
        return new MoveInsidePocketPacket(buf.readInt(), buf.readInt());
    }
}
