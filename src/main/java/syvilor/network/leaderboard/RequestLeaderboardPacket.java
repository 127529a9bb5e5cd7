/*
 * Carries only the metric enum. The server echoes that metric back in its reply, so the client
 * knows which table the rows fill.
 */
package syvilor.network.leaderboard;

import syvilor.leaderboard.LeaderboardMetric;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks for the leaderboard ranked by one metric; the answer is SyncLeaderboardPacket.
 */
public record RequestLeaderboardPacket(LeaderboardMetric metric) implements CustomPacketPayload {

    public static final Type<RequestLeaderboardPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "request_leaderboard"));

    /**
     * writeEnum sends the constant's ordinal, so client and server need the LeaderboardMetric
     * constants in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, RequestLeaderboardPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeEnum(p.metric),
            buf -> new RequestLeaderboardPacket(buf.readEnum(LeaderboardMetric.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
