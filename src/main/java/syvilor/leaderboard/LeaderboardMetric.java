package syvilor.leaderboard;

/**
 * What the leaderboard can be ranked by; the ranking tab shows one button per constant, in this
 * order.
 */
public enum LeaderboardMetric {
    LEVEL,
    KILLS,
    KILLS_PMC,
    KILLS_SCAV,
    KD,
    RAIDS,
    SURVIVAL,
    PLAYTIME
}
