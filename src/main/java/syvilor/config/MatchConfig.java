/*
 * Declares the matchmaking and raid settings in one NeoForge config spec and exposes them in two
 * ways: typed static getters, some converting minutes to milliseconds, and a string-based option
 * table for a menu. The builder's state is shared by the static initializer, which defines every
 * value in order before building SPEC. The table's getters and setters read and write the same
 * ConfigValue objects the typed getters use, so a menu edit shows up in the next getter call. A
 * menu edit is applied with applyOption and written to disk with saveConfig.
 */
package syvilor.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MatchConfig {

    /**
     * Shared by every define in the static block; the order of push, define and pop calls sets the
     * section each key lands in, so this builder must finish its work before SPEC is built.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // ---- Matchmaking ----
    private static final ModConfigSpec.ConfigValue<Integer> MAX_TEAMS_PER_INSTANCE;
    private static final ModConfigSpec.ConfigValue<Integer> LATE_JOIN_WINDOW_MINUTES;
    private static final ModConfigSpec.ConfigValue<Integer> MIN_TEAMS_TO_START;
    private static final ModConfigSpec.ConfigValue<Integer> BROADCAST_INTERVAL_TICKS;

    // ---- Raid ----
    private static final ModConfigSpec.ConfigValue<Integer> DEFAULT_RAID_TIMER_SECONDS;
    private static final ModConfigSpec.ConfigValue<Integer> SCAV_POP_CAP;
    private static final ModConfigSpec.ConfigValue<Integer> SCAV_SPAWN_INTERVAL_SECONDS;
    private static final ModConfigSpec.ConfigValue<Integer> SCAV_MAX_PER_SPAWN_POINT;
    private static final ModConfigSpec.ConfigValue<Integer> DISCONNECT_GRACE_MINUTES;
    private static final ModConfigSpec.ConfigValue<Double>  EXTRACT_TIME_SECONDS;
    private static final ModConfigSpec.ConfigValue<Integer> RUN_THROUGH_THRESHOLD_SECONDS;

    /**
     * Built once, after every value is defined; a value defined after build() would not be part of
     * the spec.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Keys defined from here to the matching pop() are grouped under a "matchmaking" section,
        // e.g. matchmaking.maxTeamsPerInstance.
        BUILDER.push("matchmaking");

        MAX_TEAMS_PER_INSTANCE = BUILDER
                .comment("Maximum number of teams allowed per raid instance (including late join).",
                         "Default: 4")
                .defineInRange("maxTeamsPerInstance", 4, 1, 32);

        LATE_JOIN_WINDOW_MINUTES = BUILDER
                .comment("Time window (in minutes) after a match starts during which new teams",
                         "can late-join the same instance.",
                         "Default: 5")
                .defineInRange("lateJoinWindowMinutes", 5, 0, 60);

        MIN_TEAMS_TO_START = BUILDER
                .comment("Minimum number of teams required in queue before a new match starts.",
                         "Default: 2")
                .defineInRange("minTeamsToStart", 1, 1, 32);

        BROADCAST_INTERVAL_TICKS = BUILDER
                .comment("Tick interval for broadcasting queue status to players.",
                         "Default: 20 (1 second)")
                .defineInRange("broadcastIntervalTicks", 20, 1, 200);

        // Closes "matchmaking" so the next push opens "raid" beside it, not inside it.
        BUILDER.pop();

        BUILDER.push("raid");

        DEFAULT_RAID_TIMER_SECONDS = BUILDER
                .comment("Default raid timer duration in seconds.",
                         "Default: 2100 (35 minutes)")
                .defineInRange("defaultTimerSeconds", 2100, 60, 7200);

        SCAV_POP_CAP = BUILDER
                .comment("Maximum number of Scavs that can be alive in a raid instance at once.",
                         "Default: 8")
                .defineInRange("scavPopCap", 8, 0, 100);

        SCAV_SPAWN_INTERVAL_SECONDS = BUILDER
                .comment("Interval (in seconds) between Scav spawn attempts while players are in raid.",
                         "Default: 12")
                .defineInRange("scavSpawnIntervalSeconds", 12, 1, 300);

        SCAV_MAX_PER_SPAWN_POINT = BUILDER
                .comment("How many Scavs a single spawn point may produce over one raid.",
                         "The pop cap only limits how many are alive at once, so without this a",
                         "raid keeps replacing every Scav killed for its whole duration. This puts",
                         "a ceiling on the total: points on the map x this number.",
                         "Default: 5")
                .defineInRange("scavMaxPerSpawnPoint", 5, 1, 100);

        DISCONNECT_GRACE_MINUTES = BUILDER
                .comment("Grace period (in minutes) before a disconnected player is considered",
                         "to have abandoned the raid. Their gear is wiped on rejoin after this.",
                         "Default: 5")
                .defineInRange("disconnectGraceMinutes", 5, 0, 30);

        EXTRACT_TIME_SECONDS = BUILDER
                .comment("Countdown duration (in seconds) for extracting at an extraction point.",
                         "Default: 7.0")
                .defineInRange("extractTimeSeconds", 7.0, 1.0, 60.0);

        RUN_THROUGH_THRESHOLD_SECONDS = BUILDER
                .comment("Minimum time spent in raid (in seconds) to avoid a 'Run-Through' status.",
                         "Below this threshold, no reputation is earned and XP is reduced.",
                         "Default: 420 (7 minutes)")
                .defineInRange("runThroughThresholdSeconds", 420, 0, 3600);

        BUILDER.pop();

        // Building after the second pop() leaves the builder at its root, so both sections sit at
        // the top level of the file.
        SPEC = BUILDER.build();    }

    // ---- Getters with MatchConfig API ----
    public static int getMaxTeamsPerInstance() { return MAX_TEAMS_PER_INSTANCE.get(); }
    public static int getLateJoinWindowMinutes() { return LATE_JOIN_WINDOW_MINUTES.get(); }
    public static int getMinTeamsToStart() { return MIN_TEAMS_TO_START.get(); }
    public static int getBroadcastIntervalTicks() { return BROADCAST_INTERVAL_TICKS.get(); }
    public static int getDefaultRaidTimerSeconds() { return DEFAULT_RAID_TIMER_SECONDS.get(); }
    public static int getScavPopCap() { return SCAV_POP_CAP.get(); }
    public static int getScavSpawnIntervalSeconds() { return SCAV_SPAWN_INTERVAL_SECONDS.get(); }
    public static int getScavMaxPerSpawnPoint() { return SCAV_MAX_PER_SPAWN_POINT.get(); }
    public static int getDisconnectGraceMinutes() { return DISCONNECT_GRACE_MINUTES.get(); }
    /**
     * The value is stored as a Double but handed out as a float; 7.0 becomes 7.0f.
     */
    public static float getExtractTimeSeconds() { return EXTRACT_TIME_SECONDS.get().floatValue(); }
    public static int getRunThroughThresholdSeconds() { return RUN_THROUGH_THRESHOLD_SECONDS.get(); }

    /**
     * Casting to long before multiplying keeps the whole product in 64-bit arithmetic; the default
     * of 5 minutes gives 5 * 60 * 1000 = 300000 ms, and the 0 minimum gives 0.
     */
    public static long getDisconnectGraceMs() {
        return (long) getDisconnectGraceMinutes() * 60 * 1000L;
    }

    /**
     * Same conversion as the grace period: the default of 5 minutes becomes 300000 ms, and 0 gives
     * a window of 0 ms.
     */
    public static long getLateJoinWindowMs() {
        return (long) getLateJoinWindowMinutes() * 60 * 1000L;
    }

    // ---- Menu API ----

    public record ConfigOption(String key, String category, boolean floating,
                                double min, double max,
                                java.util.function.Supplier<String> getter,
                                java.util.function.Consumer<String> setter) {}

    /**
     * One entry per ConfigValue above, so the table holds 11 entries, split between the
     * "matchmaking" and "raid" categories. Each entry's key, min and max repeat the values passed
     * to defineInRange, so a changed bound or key has to be changed in both places. Only
     * extractTimeSeconds has floating set to true and parses with Double.parseDouble; every other
     * setter uses Integer.parseInt. The getters turn values into strings with String.valueOf, so
     * an integer reads back as "4" and the double as "7.0".
     */
    private static final List<ConfigOption> OPTIONS = List.of(
        // ---- Matchmaking ----
        new ConfigOption("maxTeamsPerInstance", "matchmaking", false, 1, 32,
            () -> String.valueOf(MAX_TEAMS_PER_INSTANCE.get()),
            v -> MAX_TEAMS_PER_INSTANCE.set(Integer.parseInt(v))),
        new ConfigOption("lateJoinWindowMinutes", "matchmaking", false, 0, 60,
            () -> String.valueOf(LATE_JOIN_WINDOW_MINUTES.get()),
            v -> LATE_JOIN_WINDOW_MINUTES.set(Integer.parseInt(v))),
        new ConfigOption("minTeamsToStart", "matchmaking", false, 1, 32,
            () -> String.valueOf(MIN_TEAMS_TO_START.get()),
            v -> MIN_TEAMS_TO_START.set(Integer.parseInt(v))),
        new ConfigOption("broadcastIntervalTicks", "matchmaking", false, 1, 200,
            () -> String.valueOf(BROADCAST_INTERVAL_TICKS.get()),
            v -> BROADCAST_INTERVAL_TICKS.set(Integer.parseInt(v))),
        // ---- Raid ----
        new ConfigOption("defaultTimerSeconds", "raid", false, 60, 7200,
            () -> String.valueOf(DEFAULT_RAID_TIMER_SECONDS.get()),
            v -> DEFAULT_RAID_TIMER_SECONDS.set(Integer.parseInt(v))),
        new ConfigOption("scavPopCap", "raid", false, 0, 100,
            () -> String.valueOf(SCAV_POP_CAP.get()),
            v -> SCAV_POP_CAP.set(Integer.parseInt(v))),
        new ConfigOption("scavSpawnIntervalSeconds", "raid", false, 1, 300,
            () -> String.valueOf(SCAV_SPAWN_INTERVAL_SECONDS.get()),
            v -> SCAV_SPAWN_INTERVAL_SECONDS.set(Integer.parseInt(v))),
        new ConfigOption("scavMaxPerSpawnPoint", "raid", false, 1, 100,
            () -> String.valueOf(SCAV_MAX_PER_SPAWN_POINT.get()),
            v -> SCAV_MAX_PER_SPAWN_POINT.set(Integer.parseInt(v))),
        new ConfigOption("disconnectGraceMinutes", "raid", false, 0, 30,
            () -> String.valueOf(DISCONNECT_GRACE_MINUTES.get()),
            v -> DISCONNECT_GRACE_MINUTES.set(Integer.parseInt(v))),
        new ConfigOption("extractTimeSeconds", "raid", true, 1.0, 60.0,
            () -> String.valueOf(EXTRACT_TIME_SECONDS.get()),
            v -> EXTRACT_TIME_SECONDS.set(Double.parseDouble(v))),
        new ConfigOption("runThroughThresholdSeconds", "raid", false, 0, 3600,
            () -> String.valueOf(RUN_THROUGH_THRESHOLD_SECONDS.get()),
            v -> RUN_THROUGH_THRESHOLD_SECONDS.set(Integer.parseInt(v)))
    );

    /**
     * Returns the List.of table itself, which cannot be modified, so callers can read entries and
     * call their setters but cannot add or remove options.
     */
    public static List<ConfigOption> getOptions() { return OPTIONS; }

    /**
     * Applies a single option value. Does NOT call save() - the caller
     * should call saveConfig() afterwards.
     */
    public static boolean applyOption(String key, String value) {
        // A linear search by exact, case-sensitive key match; with 11 entries the cost is
        // negligible, and the first match decides the result.
        for (var opt : OPTIONS) {
            if (opt.key().equals(key)) {
                try {
                    // For integer options the setter parses first, so a value such as "4.5" or
                    // "abc" throws NumberFormatException before anything is stored.
                    opt.setter().accept(value);
                    return true;
                } catch (Exception e) {
                    // A parse failure, or anything else the setter throws, is reported as false
                    // rather than passed on to the menu caller.
                    return false;
                }
            }
        }
        // Reached only when no entry has the key; an unknown key and a rejected value both return
        // false, so the caller cannot tell the two apart.
        return false;
    }

    /** Saves the config. */
    public static void saveConfig() {
        // Errors from saving are caught here and logged as a warning, so a failed write leaves the
        // in-memory values changed while the file keeps its old contents.
        try {
            SPEC.save();
        } catch (Exception e) {
            // The log line carries only the exception's message, not its stack trace.
            org.apache.logging.log4j.LogManager.getLogger()
                .warn("[MatchConfig] \u0e1a\u0e31\u0e19\u0e17\u0e36\u0e01 config \u0e44\u0e21\u0e48\u0e2a\u0e33\u0e40\u0e23\u0e47\u0e08: {}", e.getMessage());
        }
    }}
