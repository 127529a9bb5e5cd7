/*
 * Network payload for moving an item from a stash cell into the backpack grid. Its handler passes
 * the fields to the shared grid-to-grid move with STASH as the source grid and BACKPACK as the
 * target. The codec writes four ints and a boolean.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves a stash item into the worn backpack at backpackX/backpackY. A target cell of -1,-1 lets
 * the server pick the first spot that fits.
 */
public record MoveToBackpackPacket(
        int stashX,
        int stashY,
        int backpackX,
        int backpackY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveToBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_to_backpack"));

    public static final StreamCodec<FriendlyByteBuf, MoveToBackpackPacket> STREAM_CODEC =
            StreamCodec.of(MoveToBackpackPacket::encode, MoveToBackpackPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire layout: stash cell, backpack cell, rotation flag; decode reads the same order.
     */
    private static void encode(FriendlyByteBuf buf, MoveToBackpackPacket packet) {
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Swapping the first pair of reads with the second would swap source and target cells.
     */
    private static MoveToBackpackPacket decode(FriendlyByteBuf buf) {
        int stashX = buf.readInt();
        int stashY = buf.readInt();
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveToBackpackPacket(stashX, stashY, backpackX, backpackY, rotated);
    }
}
