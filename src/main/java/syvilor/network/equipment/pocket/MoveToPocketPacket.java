/*
 * Carries a stash cell and a pocket slot index as three fixed-width ints, twelve bytes in all. The
 * paired encode and decode turn the record into buffer bytes and back.
 */
package syvilor.network.equipment.pocket;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves the stash item at stashX/stashY into a pocket slot, merging with a stack of the same kind
 * already there.
 */
public record MoveToPocketPacket(int stashX, int stashY, int pocketSlot)
        implements CustomPacketPayload {

    public static final Type<MoveToPocketPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_to_pocket"));

    public static final StreamCodec<FriendlyByteBuf, MoveToPocketPacket> STREAM_CODEC =
            StreamCodec.of(MoveToPocketPacket::encode, MoveToPocketPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveToPocketPacket packet) {
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        buf.writeInt(packet.pocketSlot);
    }

    /**
     * Java evaluates the three readInt arguments left to right, so they fill stashX, stashY and
     * pocketSlot in the same order encode wrote them.
     */
    private static MoveToPocketPacket decode(FriendlyByteBuf buf) {
        return new MoveToPocketPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }
}
