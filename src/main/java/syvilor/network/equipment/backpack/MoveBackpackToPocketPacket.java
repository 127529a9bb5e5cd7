/*
 * Network payload for moving an item from a backpack cell into a pocket slot. Its handler passes
 * the three ints, unchanged, to the shared grid-to-pocket move with BACKPACK as the grid name.
 */
package syvilor.network.equipment.backpack;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the item in the backpack at backpackX/backpackY into a pocket slot, merging with a stack
 * of the same kind already there.
 */
public record MoveBackpackToPocketPacket(int backpackX, int backpackY, int pocketSlot)
        implements CustomPacketPayload {

    public static final Type<MoveBackpackToPocketPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_backpack_to_pocket"));

    public static final StreamCodec<FriendlyByteBuf, MoveBackpackToPocketPacket> STREAM_CODEC =
            StreamCodec.of(MoveBackpackToPocketPacket::encode, MoveBackpackToPocketPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Three plain ints in record order: backpackX, backpackY, pocketSlot.
     */
    private static void encode(FriendlyByteBuf buf, MoveBackpackToPocketPacket packet) {
        buf.writeInt(packet.backpackX);
        buf.writeInt(packet.backpackY);
        buf.writeInt(packet.pocketSlot);
    }

    private static MoveBackpackToPocketPacket decode(FriendlyByteBuf buf) {
        // Relies on Java's left-to-right argument evaluation to read the three ints in the order
        // encode wrote them.
        return new MoveBackpackToPocketPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }
}
