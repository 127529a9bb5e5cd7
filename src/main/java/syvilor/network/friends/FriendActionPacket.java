package syvilor.network.friends;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Acts on one entry of the friends screen: remove a friend, accept their request, or withdraw a
 * request sent to them.
 */
public record FriendActionPacket(Action action, UUID target) implements CustomPacketPayload {

    /**
     * Sent as an ordinal, so new constants go at the end.
     */
    public enum Action { REMOVE_FRIEND, ACCEPT_REQUEST, CANCEL_REQUEST }

    public static final Type<FriendActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "friend_action"));

    public static final StreamCodec<FriendlyByteBuf, FriendActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeEnum(p.action);
                buf.writeUUID(p.target);
            },
            buf -> new FriendActionPacket(buf.readEnum(Action.class), buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
