package syvilor.client.leaderboard;

import syvilor.leaderboard.LeaderboardMetric;
import syvilor.network.leaderboard.RequestLeaderboardPacket;
import syvilor.network.leaderboard.SyncLeaderboardPacket;

import java.util.List;

import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The leaderboard rows last received and the metric the ranking tab shows. Rows are asked for
 * again when the metric changes or when they are older than {@link #MAX_AGE_MS}.
 */
public final class ClientLeaderboardData {

    private ClientLeaderboardData() {}

    private static final long MAX_AGE_MS = 30_000L;

    /** The metric the ranking tab has selected. */
    public static LeaderboardMetric metric = LeaderboardMetric.LEVEL;
    public static List<SyncLeaderboardPacket.Row> rows = List.of();

    /** Metric of the last request, null when none is outstanding or fresh. */
    private static LeaderboardMetric requestedMetric = null;
    private static long requestedAtMs = 0L;

    public static void accept(LeaderboardMetric rowsMetric, List<SyncLeaderboardPacket.Row> newRows) {
        // Rows for a metric that is no longer selected are dropped.
        if (rowsMetric == metric) {
            rows = newRows;
        }
    }

    /** Sends a request unless one for this metric was made within the last 30 seconds. */
    public static void requestIfStale(LeaderboardMetric wanted) {
        long now = System.currentTimeMillis();
        if (wanted == requestedMetric && now - requestedAtMs < MAX_AGE_MS) return;
        requestedMetric = wanted;
        requestedAtMs = now;
        PacketDistributor.sendToServer(new RequestLeaderboardPacket(wanted));
    }

    /** Forgets the last request and its rows, so the next requestIfStale asks again. */
    public static void invalidate() {
        requestedMetric = null;
        rows = List.of();
    }
}
