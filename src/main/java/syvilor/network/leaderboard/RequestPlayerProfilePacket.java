/*
 * Carries one player's uuid. The server looks for it first among online players, then in the
 * leaderboard records.
 */
package syvilor.network.leaderboard;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks for one player's profile; the answer is SyncPlayerProfilePacket.
 */
public record RequestPlayerProfilePacket(UUID playerUuid) implements CustomPacketPayload {

    public static final Type<RequestPlayerProfilePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "request_player_profile"));

    /**
     * No name travels; the server resolves everything from the uuid, and an unknown uuid is left
     * unanswered.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestPlayerProfilePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeUUID(p.playerUuid),
            buf -> new RequestPlayerProfilePacket(buf.readUUID()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
