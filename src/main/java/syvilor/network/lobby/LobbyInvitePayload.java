/*
 * Sends an invitation to the invited player as two strings around a uuid. The roomId is the id
 * that an ACCEPT_INVITE action names as its target.
 */
package syvilor.network.lobby;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * An invitation into another player's lobby: who invites, which lobby, and its map.
 */
public record LobbyInvitePayload(String inviterName, UUID roomId, String selectedMap) implements CustomPacketPayload {

    public static final Type<LobbyInvitePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "lobby_invite"));

    /**
     * writeUtf takes no null, so inviterName and selectedMap must be set; the handler fills them
     * from the inviter's profile and the room.
     */
    public static final StreamCodec<FriendlyByteBuf, LobbyInvitePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.inviterName);
                buf.writeUUID(p.roomId);
                buf.writeUtf(p.selectedMap);
            },
            buf -> new LobbyInvitePayload(buf.readUtf(), buf.readUUID(), buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
