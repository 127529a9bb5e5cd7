/*
 * Network payload for moving an item between two cells of the worn backpack. Its handler passes
 * the five fields to the shared in-grid move with BACKPACK as the grid name. The codec writes four
 * ints and a boolean.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item from one cell of the worn backpack to another cell of the same backpack.
 */
public record MoveInsideBackpackPacket(int fromX, int fromY, int toX, int toY, boolean rotated)
        implements CustomPacketPayload {

    public static final Type<MoveInsideBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_inside_backpack"));

    public static final StreamCodec<FriendlyByteBuf, MoveInsideBackpackPacket> STREAM_CODEC =
            StreamCodec.of(MoveInsideBackpackPacket::encode, MoveInsideBackpackPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire layout: fromX, fromY, toX, toY, rotated; decode mirrors this order.
     */
    private static void encode(FriendlyByteBuf buf, MoveInsideBackpackPacket packet) {
        buf.writeInt(packet.fromX);
        buf.writeInt(packet.fromY);
        buf.writeInt(packet.toX);
        buf.writeInt(packet.toY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Reading the target cell before the source cell would swap source and target, so the order
     * must track encode.
     */
    private static MoveInsideBackpackPacket decode(FriendlyByteBuf buf) {
        int fromX = buf.readInt();
        int fromY = buf.readInt();
        int toX = buf.readInt();
        int toY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveInsideBackpackPacket(fromX, fromY, toX, toY, rotated);
    }
}
