/*
 * Carries the stash cell of a container item that the sender wants to open.
 * OpenStashItemContainerPacketHandler looks that cell up in the sender's own stash and replies
 * with the loot container screen.
 */
package syvilor.network.lootcontainer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to open the container item stored in the sender's stash at stashX/stashY as a loot
 * container.
 */
public record OpenStashItemContainerPacket(int stashX, int stashY) implements CustomPacketPayload {

    public static final Type<OpenStashItemContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_stash_item_container"));

    public static final StreamCodec<FriendlyByteBuf, OpenStashItemContainerPacket> STREAM_CODEC =
            StreamCodec.of(OpenStashItemContainerPacket::encode,
                            OpenStashItemContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Both coordinates are sent as fixed four-byte ints, x first and then y.
     */
    private static void encode(FriendlyByteBuf buf, OpenStashItemContainerPacket packet) {
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
    }

    /**
     * Java evaluates constructor arguments left to right, so the first readInt gives stashX,
     * matching encode's order.
     */
    private static OpenStashItemContainerPacket decode(FriendlyByteBuf buf) {
        return new OpenStashItemContainerPacket(buf.readInt(), buf.readInt());
    }
}
