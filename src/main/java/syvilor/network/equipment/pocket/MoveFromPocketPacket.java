/*
 * Network payload for moving a pocket's item into the stash grid. Its handler passes the pocket
 * index, target cell and rotation flag to the shared pocket-to-grid move with STASH as the grid
 * name. The codec writes three ints and a boolean.
 */
package syvilor.network.equipment.pocket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in a pocket slot into the stash at stashX/stashY; an item of the same kind there
 * is merged into.
 */
public record MoveFromPocketPacket(int pocketSlot, int stashX, int stashY, boolean rotated)
        implements CustomPacketPayload {

    public static final Type<MoveFromPocketPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_pocket"));

    public static final StreamCodec<FriendlyByteBuf, MoveFromPocketPacket> STREAM_CODEC =
            StreamCodec.of(MoveFromPocketPacket::encode, MoveFromPocketPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire layout: pocketSlot, stashX, stashY, rotated; decode mirrors this order.
     */
    private static void encode(FriendlyByteBuf buf, MoveFromPocketPacket packet) {
        buf.writeInt(packet.pocketSlot);
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Each read consumes bytes, so reading out of encode's order would shift every later field.
     */
    private static MoveFromPocketPacket decode(FriendlyByteBuf buf) {
        int pocketSlot = buf.readInt();
        int stashX = buf.readInt();
        int stashY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveFromPocketPacket(pocketSlot, stashX, stashY, rotated);
    }
}
