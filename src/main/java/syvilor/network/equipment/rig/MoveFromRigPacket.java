/*
 * Carries a rig source cell, a stash target cell and a rotation flag as four ints and a boolean,
 * 17 bytes. The codec formed by encode and decode fixes that order, and type() hands out TYPE so
 * the payload can be matched to it.
 */
package syvilor.network.equipment.rig;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item out of the worn tactical rig into the stash at stashX/stashY; an item of the same
 * kind there is merged into.
 */
public record MoveFromRigPacket(int rigX, int rigY, int stashX, int stashY, boolean rotated)
        implements CustomPacketPayload {

    /**
     * The id syvilor:move_from_rig must be the same on both sides and unlike every other payload
     * id.
     */
    public static final Type<MoveFromRigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_rig"));

    public static final StreamCodec<FriendlyByteBuf, MoveFromRigPacket> STREAM_CODEC =
            StreamCodec.of(MoveFromRigPacket::encode, MoveFromRigPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The rig coordinates are written before the stash coordinates; decode fills rigX and rigY
     * from the first two ints.
     */
    private static void encode(FriendlyByteBuf buf, MoveFromRigPacket packet) {
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        buf.writeBoolean(packet.rotated);
    }

    private static MoveFromRigPacket decode(FriendlyByteBuf buf) {
        int rigX = buf.readInt();
        int rigY = buf.readInt();
        int stashX = buf.readInt();
        int stashY = buf.readInt();
        // The flag is read last, matching the final writeBoolean in encode.
        boolean rotated = buf.readBoolean();
        return new MoveFromRigPacket(rigX, rigY, stashX, stashY, rotated);
    }
}
