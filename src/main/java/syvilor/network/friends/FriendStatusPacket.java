/*
 * Carries one friend's uuid, name, status and toast flag. They are encoded in that order, with the
 * status as its enum ordinal, and decoded in the same order.
 */
package syvilor.network.friends;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A friend's name and status. showToast asks the client to announce the change.
 */
public record FriendStatusPacket(UUID friendUuid, String friendName, FriendStatus status, boolean showToast)
        implements CustomPacketPayload {

    public static final Type<FriendStatusPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "friend_status"));

    public static final StreamCodec<FriendlyByteBuf, FriendStatusPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.friendUuid);
                // friendName must be non-null; for an offline friend with no leaderboard entry,
                // the handler sends an empty string.
                buf.writeUtf(p.friendName);
                // The ordinal ties the wire form to the declaration order of FriendStatus.
                buf.writeEnum(p.status);
                buf.writeBoolean(p.showToast);
            },
            buf -> new FriendStatusPacket(buf.readUUID(), buf.readUtf(), buf.readEnum(FriendStatus.class),
                    buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
