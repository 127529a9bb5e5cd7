/*
 * Carries a request to move the item at a rig cell into a pocket slot. The codec writes three
 * ints: the rig cell, then the slot. MoveRigToPocketPacketHandler queues the work onto the main
 * thread and calls ContainerAutoPlace.moveGridToPocket with "RIG" as the grid name.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in the tactical rig at rigX/rigY into a pocket slot, merging with a stack of the
 * same kind already there.
 */
public record MoveRigToPocketPacket(int rigX, int rigY, int pocketSlot)
        implements CustomPacketPayload {

    public static final Type<MoveRigToPocketPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_rig_to_pocket"));

    public static final StreamCodec<FriendlyByteBuf, MoveRigToPocketPacket> STREAM_CODEC =
            StreamCodec.of(MoveRigToPocketPacket::encode, MoveRigToPocketPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * A fixed 12 bytes: the rig cell first, then the pocket slot.
     */
    private static void encode(FriendlyByteBuf buf, MoveRigToPocketPacket packet) {
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeInt(packet.pocketSlot);
    }

    /**
     * Arguments are evaluated left to right, so the three reads fill rigX, rigY and pocketSlot in
     * the order encode wrote them.
     */
    private static MoveRigToPocketPacket decode(FriendlyByteBuf buf) {
        return new MoveRigToPocketPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }
}
