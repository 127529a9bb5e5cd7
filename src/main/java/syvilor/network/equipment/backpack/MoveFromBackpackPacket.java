/*
 * Network payload for moving an item from a backpack cell to a stash cell. Its handler feeds it to
 * the shared grid-to-grid move with BACKPACK as the source grid and STASH as the target. Five
 * fields go on the wire: two cells, then the rotation flag.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item out of the worn backpack into the stash at stashX/stashY; an item of the same kind
 * there is merged into.
 */
public record MoveFromBackpackPacket(
        int backpackX,
        int backpackY,
        int stashX,
        int stashY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveFromBackpackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_backpack"));

    public static final StreamCodec<FriendlyByteBuf, MoveFromBackpackPacket> STREAM_CODEC =
            StreamCodec.of(MoveFromBackpackPacket::encode, MoveFromBackpackPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Wire layout: backpack cell, stash cell, rotation flag; decode reads in the same order.
     */
    private static void encode(FriendlyByteBuf buf, MoveFromBackpackPacket packet) {
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        buf.writeBoolean(packet.rotated);
    }

    /**
     * Every read consumes bytes, so this order must track encode exactly or all later fields
     * shift.
     */
    private static MoveFromBackpackPacket decode(FriendlyByteBuf buf) {
        int backpackX = buf.readInt();
        int backpackY = buf.readInt();
        int stashX = buf.readInt();
        int stashY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveFromBackpackPacket(backpackX, backpackY, stashX, stashY, rotated);
    }
}
