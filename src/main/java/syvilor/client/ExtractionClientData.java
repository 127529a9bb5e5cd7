package syvilor.client;

import syvilor.network.quest.SyncQuestsPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side copy of raid, death, result and progression state. Every field is static, so values
 * carry over from one raid to the next until something overwrites them.
 */
public class ExtractionClientData {
    // Raid State
    public static final List<String> EXTRACTIONS = new ArrayList<>();
    public static int raidTimeRemaining = 0;
    public static int raidTimeTotal = 0; // Total raid duration
    public static String currentExtractionName = "";
    public static float currentExtractionTime = 0.0f;
    public static boolean showExtractionList = false;
    /** Keeps the extraction list visible during the last 600 seconds of a raid. */
    public static boolean shouldKeepExtractionListVisible() {
        // For example, 600 remaining gives true, 601 gives false, and 0 gives false.
        return inRaid && raidTimeRemaining > 0 && raidTimeRemaining <= 600;
    }
    public static boolean showExtractionInfo = false;
    public static long extractionListHideTime = 0;

    public static boolean inRaid = false;

    // Death Screen State
    public static String deathKillerName = "";
    public static String deathLocation = "";
    public static String deathWeaponName = "";
    public static double deathDistance = 0.0;
    public static boolean deathKillerIsBoss = false;

    /** Neither MIA nor a death: the death fields go back to the summary's placeholders. */
    public static void clearDeathInfo() {
        raidIsMia = false;
        deathKillerName = "-";
        deathKillerIsBoss = false;
        deathLocation = "-";
        deathWeaponName = "-";
        deathDistance = 0D;
    }

    // Raid Results State
    public static boolean raidIsMia = false;
    public static boolean raidIsLeft = false;
    public static boolean raidIsSurvived = false;
    /** -1 when no survived time is set. */
    public static int raidSurvivedSeconds = -1;
    public static int raidEarnedXp = 0;
    public static float raidEarnedRep = 0f;
    public static int playerLevel = 1;
    public static boolean leveledUp = false;
    // True once the level has been synced in this session.
    public static boolean levelSynced = false;

    // Persistent progression totals.
    public static int totalXp = 0;
    public static float totalReputation = 0f;

    // Extended character stats. Defaults keep rendering sane before any sync.
    public static int raidCount = 0;
    public static int raidSurvivedCount = 0;
    public static int raidLeftCount = 0;
    /**
     * List.of() is immutable, so a sync has to assign a new list rather than add to this one.
     */
    public static List<Integer> raidHistory = List.of();
    public static int killsCount = 0;
    public static int playTimeSeconds = 0;
    public static long rublesFound = 0;
    public static int itemsLooted = 0;
    public static int containersSearched = 0;
    public static int hpHealed = 0;
    public static int limbsLost = 0;
    public static int fractures = 0;
    public static int ammoUsed = 0;
    public static int hitsCount = 0;
    public static int damageDealtToBody = 0;
    public static int damageAbsorbedByArmor = 0;
    /**
     * Persistent Statistics metrics keyed by id. A key never seen reads as 0 via
     * {@link #stat(String)}.
     */
    public static Map<String, Long> stats = new java.util.HashMap<>();
    /** Reads a persistent Statistics metric by id, defaulting to 0. */
    public static long stat(String key) {
        Long v = stats.get(key);
        // Returns 0 for a missing key instead of unboxing null.
        return v == null ? 0L : v;
    }

    /** Ids of the local player's completed achievements. */
    public static java.util.Set<String> completedAchievements = java.util.Set.of();

    // AchievementStats implementation over the static client fields.
    public static final syvilor.achievement.AchievementStats ACHIEVEMENT_STATS =
            new syvilor.achievement.AchievementStats() {
                // Each getter reads the static field at call time, so achievement checks see the
                // latest values, not a snapshot.
                @Override public long stat(String key) { return ExtractionClientData.stat(key); }
                @Override public int getRaidCount() { return raidCount; }
                @Override public int getRaidSurvivedCount() { return raidSurvivedCount; }
                @Override public int getKillsCount() { return killsCount; }
                @Override public int getHpHealed() { return hpHealed; }
                @Override public int getContainersSearched() { return containersSearched; }
                @Override public int getItemsLooted() { return itemsLooted; }
                @Override public long getRublesFound() { return rublesFound; }
            };

    /** Per-kill rows of the current raid. */
    public static List<syvilor.raid.RaidKillEntry> raidKillList = new java.util.ArrayList<>();

    // Teammates.
    public static final List<java.util.UUID> TEAMMATES = new ArrayList<>();

    // Per-trader player reputation.
    public static final Map<String, Float> traderReputations = new HashMap<>();

    // Per-quest progress.
    public static final Map<String, SyncQuestsPayload.ClientQuestEntry> questProgress = new HashMap<>();
}
