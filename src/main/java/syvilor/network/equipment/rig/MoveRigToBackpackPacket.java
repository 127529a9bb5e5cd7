/*
 * Carries a request from the client to move an item from a rig cell to a backpack cell. The codec
 * writes both cells and the rotation flag in one fixed order. MoveRigToBackpackPacketHandler
 * queues the move onto the main thread and calls ContainerAutoPlace.moveBetweenGrids with "RIG" as
 * the source and "BACKPACK" as the destination. The rig cell travels first and the backpack cell
 * second, matching the order of that call's arguments.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from the tactical rig into the backpack at backpackX/backpackY. A target cell of
 * -1,-1 lets the server pick the first spot that fits.
 */
public record MoveRigToBackpackPacket(
        int rigX,
        int rigY,
        int backpackX,
        int backpackY,
        boolean rotated
) implements CustomPacketPayload {

    /**
     * The receiver looks up the codec and handler by this id, so it must stay distinct from the
     * other move packets' ids.
     */
    public static final Type<MoveRigToBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_rig_to_backpack"));

    public static final StreamCodec<FriendlyByteBuf, MoveRigToBackpackPacket> STREAM_CODEC =
            StreamCodec.of(MoveRigToBackpackPacket::encode, MoveRigToBackpackPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Source cell first, then destination cell, then rotation: 17 bytes. The backpack cell may be
     * -1,-1 to request auto-placement.
     */
    private static void encode(FriendlyByteBuf buf, MoveRigToBackpackPacket packet) {
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Same order as encode. Reading the backpack pair before the rig pair would swap source and
     * destination without any error.
     */
    private static MoveRigToBackpackPacket decode(FriendlyByteBuf buf) {
        int rigX = buf.readInt();
        int rigY = buf.readInt();
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveRigToBackpackPacket(rigX, rigY, backpackX, backpackY, rotated);
    }
}
