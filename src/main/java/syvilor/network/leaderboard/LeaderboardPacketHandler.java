/*
 * Serves the two leaderboard requests on the server and answers only the player who asked. A
 * ranking request gets up to TOP_LIMIT rows for the requested metric. A profile request gets a
 * name, plus reputation data when the player is online. Each handler queues its work with
 * enqueueWork and drops a request that does not come from a server player.
 */
package syvilor.network.leaderboard;

import syvilor.attachments.ModAttachments;
import syvilor.leaderboard.LeaderboardData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Answers leaderboard and profile requests from the overall tab.
 */
public class LeaderboardPacketHandler {

    /** Rows sent per leaderboard. */
    private static final int TOP_LIMIT = 50;

    public static void handleRequest(RequestLeaderboardPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, where player and leaderboard data
        // are read.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            List<SyncLeaderboardPacket.Row> rows = new ArrayList<>();
            // Rows keep the order LeaderboardData.top returns, and the reply uses that order as
            // the ranking.
            for (LeaderboardData.Entry e : LeaderboardData.top(player.server, packet.metric(), TOP_LIMIT)) {
                rows.add(SyncLeaderboardPacket.Row.of(e));
            }
            PacketDistributor.sendToPlayer(player, new SyncLeaderboardPacket(packet.metric(), rows));
        });
    }

    /**
     * Online players' progression comes from their live data. For anyone else only the name on
     * the leaderboard is known, and the reply carries no progression.
     */
    public static void handleProfileRequest(RequestPlayerProfilePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            ServerPlayer target = player.server.getPlayerList().getPlayer(packet.playerUuid());
            if (target != null) {
                PacketDistributor.sendToPlayer(player, new SyncPlayerProfilePacket(
                        target.getGameProfile().getName(), target.getData(ModAttachments.REPUTATION.get())));
                return;
            }
            LeaderboardData.Entry entry = LeaderboardData.entryOf(player.server, packet.playerUuid());
            // A uuid that is neither online nor recorded on the leaderboard gets no reply at all.
            if (entry == null) return;
            PacketDistributor.sendToPlayer(player, new SyncPlayerProfilePacket(entry.name(), null));
        });
    }
}
