/*
 * Carries the name typed for a friend request as a single UTF string, written as given and decoded
 * into a new record.
 */
package syvilor.network.friends;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sends a friend request to the online player with this name.
 */
public record AddFriendPacket(String name) implements CustomPacketPayload {

    /**
     * The namespace and path form the id this payload is registered and matched under.
     */
    public static final Type<AddFriendPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "add_friend"));

    public static final StreamCodec<FriendlyByteBuf, AddFriendPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUtf(p.name),
            buf -> new AddFriendPacket(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
