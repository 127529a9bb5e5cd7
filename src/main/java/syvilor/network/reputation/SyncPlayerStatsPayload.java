/*
 * Copies the player's keyed statistics out of ReputationData and sends them as a map of string
 * keys to var-long values. The client decodes them into a HashMap.
 */
package syvilor.network.reputation;

import syvilor.attachments.ModAttachments;
import syvilor.reputation.ReputationData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The player's keyed statistics (kills by weapon class, damage per body part, ...), all of them.
 */
public record SyncPlayerStatsPayload(Map<String, Long> stats) implements CustomPacketPayload {

    public static final Type<SyncPlayerStatsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_player_stats"));

    /**
     * On the wire there is a var-int entry count, then a UTF key and a var-long value for each
     * entry. A value below 128 takes one byte, while a negative value takes ten.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncPlayerStatsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeMap(p.stats, FriendlyByteBuf::writeUtf, FriendlyByteBuf::writeVarLong),
            buf -> new SyncPlayerStatsPayload(buf.readMap(HashMap::new, FriendlyByteBuf::readUtf, FriendlyByteBuf::readVarLong)));

    /** Sends the player's current statistics to them; a player without reputation data gets none. */
    public static void send(ServerPlayer player) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // The view is copied into a new HashMap so the payload holds a snapshot rather than the
        // live statistics.
        PacketDistributor.sendToPlayer(player,
                new SyncPlayerStatsPayload(rep == null ? Map.of() : new HashMap<>(rep.statsView())));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
