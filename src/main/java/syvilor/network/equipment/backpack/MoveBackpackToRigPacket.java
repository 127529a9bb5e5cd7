/*
 * Network payload for moving an item from a backpack cell to a rig cell. Its handler passes the
 * fields to the shared grid-to-grid move with BACKPACK as the source grid and RIG as the target.
 * The codec writes four ints and a boolean.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from the backpack into the tactical rig at rigX/rigY. A target cell of -1,-1 lets
 * the server pick the first spot that fits.
 */
public record MoveBackpackToRigPacket(
        int backpackX,
        int backpackY,
        int rigX,
        int rigY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveBackpackToRigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_to_rig"));

    public static final StreamCodec<FriendlyByteBuf, MoveBackpackToRigPacket> STREAM_CODEC =
            StreamCodec.of(MoveBackpackToRigPacket::encode, MoveBackpackToRigPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire layout: source cell, target cell, then the rotation flag. Decode must read the same
     * five fields in this order.
     */
    private static void encode(FriendlyByteBuf buf, MoveBackpackToRigPacket packet) {
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeInt(packet.rigX);
        buf.writeInt(packet.rigY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Changing the order on only one side would make every later read start at the wrong byte, so
     * decode and encode change together.
     */
    private static MoveBackpackToRigPacket decode(FriendlyByteBuf buf) {
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        int rigX = buf.readInt();
        int rigY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveBackpackToRigPacket(backpackX, backpackY, rigX, rigY, rotated);
    }
}
