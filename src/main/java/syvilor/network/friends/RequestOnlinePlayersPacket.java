/*
 * An empty request payload: the unit codec writes no bytes, and every decode yields the shared
 * INSTANCE.
 */
package syvilor.network.friends;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks for the list of players online now; the answer is OnlinePlayersPacket. Carries no data.
 */
public record RequestOnlinePlayersPacket() implements CustomPacketPayload {

    public static final RequestOnlinePlayersPacket INSTANCE = new RequestOnlinePlayersPacket();

    public static final Type<RequestOnlinePlayersPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "request_online_players"));

    /**
     * The record has no components, so all instances are equal and returning the single INSTANCE
     * loses nothing.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestOnlinePlayersPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
