/*
 * Sends the full lobby view to one member. encode writes the header fields, then the member list
 * through writeCollection, then the matchmaking pair. decode reads everything back in the same
 * order. Java evaluates the final constructor arguments left to right, so the matchmaking flag is
 * read before the time.
 */
package syvilor.network.lobby;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The state of the receiver's lobby: room, map, countdown, host and members, and whether it is
 * queued for matchmaking with the seconds spent in the queue.
 */
public record LobbyStatePayload(
        UUID roomId,
        String selectedMap,
        boolean countdownActive,
        int countdownSeconds,
        UUID hostUuid,
        List<PlayerInfo> players,
        boolean matchmakingActive,
        int matchmakingTime
) implements CustomPacketPayload {

    /** One lobby member as the lobby screen lists them. */
    public record PlayerInfo(UUID uuid, String name, int level, String faction, boolean isHost, boolean ready,
                             boolean wasInvited) {}

    public static final Type<LobbyStatePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "lobby_state"));

    /**
     * Method references keep the layout in encode and decode side by side; a field added to one
     * must be added to the other in the same place.
     */
    public static final StreamCodec<FriendlyByteBuf, LobbyStatePayload> STREAM_CODEC =
            StreamCodec.of(LobbyStatePayload::encode, LobbyStatePayload::decode);

    private static void encode(FriendlyByteBuf buf, LobbyStatePayload p) {
        buf.writeUUID(p.roomId);
        // selectedMap and each faction go through writeUtf, which rejects null, so the sender must
        // fill them.
        buf.writeUtf(p.selectedMap);
        buf.writeBoolean(p.countdownActive);
        buf.writeVarInt(p.countdownSeconds);
        buf.writeUUID(p.hostUuid);
        // Each member is seven fields in this order, matched by the PlayerInfo constructor call in
        // decode.
        buf.writeCollection(p.players, (b, info) -> {
            b.writeUUID(info.uuid());
            b.writeUtf(info.name());
            b.writeVarInt(info.level());
            b.writeUtf(info.faction());
            b.writeBoolean(info.isHost());
            b.writeBoolean(info.ready());
            b.writeBoolean(info.wasInvited());
        });
        buf.writeBoolean(p.matchmakingActive);
        buf.writeVarInt(p.matchmakingTime);
    }

    private static LobbyStatePayload decode(FriendlyByteBuf buf) {
        UUID roomId = buf.readUUID();
        String map = buf.readUtf();
        boolean countdown = buf.readBoolean();
        int countdownSeconds = buf.readVarInt();
        UUID host = buf.readUUID();
        List<PlayerInfo> players = buf.readCollection(ArrayList::new, b -> new PlayerInfo(
                b.readUUID(), b.readUtf(), b.readVarInt(), b.readUtf(), b.readBoolean(), b.readBoolean(),
                b.readBoolean()));
        // matchmakingTime is read last, just as encode writes it last.
        return new LobbyStatePayload(roomId, map, countdown, countdownSeconds, host, players,
                buf.readBoolean(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
