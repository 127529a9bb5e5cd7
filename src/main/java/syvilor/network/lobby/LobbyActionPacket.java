package syvilor.network.lobby;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One lobby action. mapName is read by OPEN and SELECT_MAP; target is the invited player for
 * INVITE and the lobby's room id for ACCEPT_INVITE. Unused fields are sent as "" and a nil uuid.
 */
public record LobbyActionPacket(Action action, String mapName, UUID target) implements CustomPacketPayload {

    /**
     * Sent as an ordinal, so new constants go at the end.
     */
    public enum Action { OPEN, SELECT_MAP, INVITE, ACCEPT_INVITE, LEAVE, TOGGLE_READY, START_MATCHMAKING, CANCEL_MATCHMAKING }

    private static final UUID NONE = new UUID(0L, 0L);

    public static final Type<LobbyActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "lobby_action"));

    public static final StreamCodec<FriendlyByteBuf, LobbyActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeEnum(p.action);
                buf.writeUtf(p.mapName == null ? "" : p.mapName);
                buf.writeUUID(p.target == null ? NONE : p.target);
            },
            buf -> new LobbyActionPacket(buf.readEnum(Action.class), buf.readUtf(), buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
