/*
 * Network payload for moving a pocket's item into the backpack grid. Its handler passes the pocket
 * index, target cell and rotation flag to the shared pocket-to-grid move with BACKPACK as the grid
 * name. The codec writes three ints and a boolean.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in a pocket slot into the backpack at backpackX/backpackY. A target cell of -1,-1
 * lets the server pick the first spot that fits.
 */
public record MovePocketToBackpackPacket(
        int pocketSlot,
        int backpackX,
        int backpackY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MovePocketToBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_pocket_to_backpack"));

    public static final StreamCodec<FriendlyByteBuf, MovePocketToBackpackPacket> STREAM_CODEC =
            StreamCodec.of(MovePocketToBackpackPacket::encode, MovePocketToBackpackPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire layout: pocketSlot, backpackX, backpackY, rotated; decode reads the same order.
     */
    private static void encode(FriendlyByteBuf buf, MovePocketToBackpackPacket packet) {
        buf.writeInt(packet.pocketSlot);
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Each read consumes bytes, so reading out of encode's order would shift every later field.
     */
    private static MovePocketToBackpackPacket decode(FriendlyByteBuf buf) {
        int pocketSlot = buf.readInt();
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MovePocketToBackpackPacket(pocketSlot, backpackX, backpackY, rotated);
    }
}
