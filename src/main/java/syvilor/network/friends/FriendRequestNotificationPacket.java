/*
 * Carries a friend request's sender as a uuid followed by a name string, read back in the same
 * order.
 */
package syvilor.network.friends;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells a player that someone sent them a friend request.
 */
public record FriendRequestNotificationPacket(UUID senderUuid, String senderName) implements CustomPacketPayload {

    public static final Type<FriendRequestNotificationPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "friend_request_notification"));

    public static final StreamCodec<FriendlyByteBuf, FriendRequestNotificationPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.senderUuid);
                // The name must be non-null here; the handler passes the sender's profile name.
                buf.writeUtf(p.senderName);
            },
            buf -> new FriendRequestNotificationPacket(buf.readUUID(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
