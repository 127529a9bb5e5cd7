/*
 * Builds a fixed catalog of 39 achievement definitions in four categories once, at class
 * initialisation, plus an id index over it; `all`, `byId` and `inCategory` only read these two
 * structures. Each entry's progress function either reads a named counter through `stat(key)` or
 * calls one of the typed `AchievementStats` getters. Several entries share one counter with rising
 * targets, so a single counter value can complete a whole ladder at once. The Completionist
 * entry's target is taken from the list size when it is added, which ties it to the
 * `achievements_done` counter that the tracker keeps.
 */
package syvilor.achievement;

import syvilor.reputation.StatKeys;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;

/**
 * Static catalog of every achievement. Each entry binds an id, a category, a tier,
 * a target, and a stats accessor. Built once; {@link #BY_ID} serves fast lookups.
 */
public final class Achievements {

    private Achievements() {}

    /** The id of the meta achievement that completes once all others are done. */
    public static final String COMPLETIONIST_ID = "completionist";

    /** Centimetres per kilometre. */
    private static final long CM_PER_KM = 100_000L;

    /**
     * Static fields initialise in textual order, so `LIST` must come before `BY_ID`; swapped,
     * `index` would receive null and throw during class initialisation.
     */
    private static final List<AchievementDef> LIST = build();
    private static final Map<String, AchievementDef> BY_ID = index(LIST);

    /** All achievements, in display order. */
    public static List<AchievementDef> all() {
        // This is the shared immutable list from `build`, so callers that try to modify it get
        // `UnsupportedOperationException`.
        return LIST;
    }

    /** The achievement with the given id, or {@code null} if none. */
    public static AchievementDef byId(String id) {
        // The index comes from `Map.copyOf`, so a null id throws `NullPointerException` instead of
        // returning null.
        return BY_ID.get(id);
    }

    /** All achievements belonging to one category, in display order. */
    public static List<AchievementDef> inCategory(AchievementCategory category) {
        // Each call builds a new mutable list by a linear scan; a category with no entries, or a
        // null category, yields an empty list.
        List<AchievementDef> out = new ArrayList<>();
        for (AchievementDef def : LIST) {
            if (def.category() == category) out.add(def);
        }
        return out;
    }

    /** Adapter from a stat key to a progress function over {@link AchievementStats}. */
    private static ToLongFunction<AchievementStats> stat(String key) {
        // The key is captured and read from the stats view each time progress is evaluated, not
        // when the catalog is built.
        return s -> s.stat(key);
    }

    private static List<AchievementDef> build() {
        List<AchievementDef> list = new ArrayList<>();

        // ---- COMBAT (15) -------------------------------------------------
        add(list, AchievementCategory.COMBAT, "first_blood",        "First Blood",        "Eliminate your first enemy",               "\u2694", 1, 1,
                stat("fatal_hits"));
        // `first_blood`, `killer`, `massacre` and `unstoppable` all read `fatal_hits`, with
        // targets of 1, 10, 50 and 100. With `fatal_hits` at 12, the first two are complete,
        // `massacre` shows 12 of 50, and `killer` reports 10 because `progressOf` clamps to the
        // target.
        add(list, AchievementCategory.COMBAT, "killer",             "Killer",             "Eliminate 10 enemies",                     "\u2694", 1, 10,
                stat("fatal_hits"));
        add(list, AchievementCategory.COMBAT, "massacre",           "Massacre",           "Eliminate 50 enemies",                     "\u2694", 2, 50,
                stat("fatal_hits"));
        add(list, AchievementCategory.COMBAT, "unstoppable",        "Unstoppable",        "Eliminate 100 enemies",                    "\u2694", 3, 100,
                stat("fatal_hits"));
        add(list, AchievementCategory.COMBAT, "headhunter",         "Headhunter",         "Get 10 headshot kills",                    "\u25c9", 2, 10,
                stat("headshots"));
        add(list, AchievementCategory.COMBAT, "precision",          "Precision",          "Get 50 headshot kills",                    "\u25c9", 3, 50,
                stat("headshots"));
        add(list, AchievementCategory.COMBAT, "sniper_elite",       "Sniper Elite",       "Get 15 long-range headshot kills",         "SN", 3, 15,
                stat("long_headshot_kills"));
        // The key comes from `StatKeys.killsWithWeapon`, so it must match the key that the
        // kill-recording code builds for the same weapon name.
        add(list, AchievementCategory.COMBAT, "gunslinger",         "Gunslinger",         "Get 5 kills with a pistol",                 "PT", 1, 5,
                stat(StatKeys.killsWithWeapon("PISTOL")));
        add(list, AchievementCategory.COMBAT, "shotgun_surgeon",    "Shotgun Surgeon",    "Get 10 kills with shotguns",               "SG", 2, 10,
                stat(StatKeys.killsWithWeapon("SHOTGUN")));
        add(list, AchievementCategory.COMBAT, "cold_steel",         "Cold Steel",         "Get 5 melee kills",                        "\u2020", 2, 5,
                stat("kills_melee"));
        add(list, AchievementCategory.COMBAT, "scav_hunter",        "Scav Hunter",        "Eliminate 25 scavs",                       "\u2694", 1, 25,
                stat("kills_scav"));
        add(list, AchievementCategory.COMBAT, "u_succ",             "U-SUCC",             "Eliminate 50 USEC PMC operatives",         "\u2694", 1, 50,
                stat("kills_usec"));
        add(list, AchievementCategory.COMBAT, "boss_slayer",        "Boss Slayer",        "Eliminate a boss",                         "\u2620", 4, 1,
                stat("kills_boss"));
        add(list, AchievementCategory.COMBAT, "on_a_roll",          "On A Roll",          "Reach a 5 kill streak",                    "\u25b6", 2, 5,
                stat("longest_kill_streak"));
        add(list, AchievementCategory.COMBAT, "no_mercy",           "No Mercy",           "Eliminate 3 enemies in a single raid",     "\u2694", 3, 3,
                stat("most_kills_in_raid"));

        // ---- RAIDS (9) ---------------------------------------------------
        add(list, AchievementCategory.RAIDS, "first_raid",          "First Raid",         "Complete your first raid",                 "\u2605", 1, 1,
                AchievementStats::getRaidCount);
        add(list, AchievementCategory.RAIDS, "survivor",            "Survivor",           "Survive 10 raids",                          "\u2605", 1, 10,
                AchievementStats::getRaidSurvivedCount);
        add(list, AchievementCategory.RAIDS, "veteran",             "Veteran",            "Survive 50 raids",                          "\u2605", 3, 50,
                AchievementStats::getRaidSurvivedCount);
        add(list, AchievementCategory.RAIDS, "campaigner",          "Campaigner",         "Complete 100 raids",                        "\u2605", 3, 100,
                AchievementStats::getRaidCount);
        add(list, AchievementCategory.RAIDS, "extraction_master",   "Extraction Master",  "Extract 25 times successfully",             "\u25b6", 2, 25,
                stat("extracts"));
        add(list, AchievementCategory.RAIDS, "in_and_out",          "In And Out",         "Finish 5 raids as a run-through",           "\u25b6", 1, 5,
                stat("run_throughs"));
        add(list, AchievementCategory.RAIDS, "iron_will",           "Iron Will",          "Survive 5 raids in a row",                  "\u2622", 2, 5,
                stat("longest_survival_streak"));
        add(list, AchievementCategory.RAIDS, "last_man_standing",   "Last Man Standing",  "Survive 15 raids in a row",                 "\u2622", 4, 15,
                stat("longest_survival_streak"));
        // The target is 1800, so the description holds only if `longest_survival_time` counts
        // seconds.
        add(list, AchievementCategory.RAIDS, "long_haul",           "Long Haul",          "Stay alive 30 minutes in one raid",         "\u25ce", 2, 30 * 60L,
                stat("longest_survival_time"));

        // ---- EXPLORE (8) -------------------------------------------------
        add(list, AchievementCategory.EXPLORE, "spider",            "Spider",             "Travel 10 km across all raids",             "\u25ce", 1, 10 * CM_PER_KM,
                stat("distance_cm"));
        // Distance is stored in centimetres: here 50 × 100,000 = 5,000,000, while `spider` needs
        // 1,000,000.
        add(list, AchievementCategory.EXPLORE, "marathon_runner",   "Marathon Runner",    "Travel 50 km across all raids",             "\u25ce", 2, 50 * CM_PER_KM,
                stat("distance_cm"));
        add(list, AchievementCategory.EXPLORE, "scavenger",         "Scavenger",          "Search 100 containers",                     "\u2315", 1, 100,
                AchievementStats::getContainersSearched);
        add(list, AchievementCategory.EXPLORE, "treasure_hunter",   "Treasure Hunter",    "Search 500 containers",                     "\u2315", 3, 500,
                AchievementStats::getContainersSearched);
        add(list, AchievementCategory.EXPLORE, "collector",         "Collector",          "Loot 500 items",                            "\u2315", 2, 500,
                AchievementStats::getItemsLooted);
        add(list, AchievementCategory.EXPLORE, "armourer",          "Armourer",           "Find 25 weapons",                           "SG", 2, 25,
                stat("weapons_found"));
        add(list, AchievementCategory.EXPLORE, "gunsmith",          "Gunsmith",           "Find 50 weapon mods",                       "\u2699", 2, 50,
                stat("mods_found"));
        // The target is compared against the long returned by `getRublesFound`, so it needs
        // 1,000,000 roubles in total.
        add(list, AchievementCategory.EXPLORE, "rich",              "Rich",               "Find \u20bd1,000,000 worth of loot",        "\u2605", 4, 1_000_000L,
                AchievementStats::getRublesFound);

        // ---- SPECIAL (7) -------------------------------------------------
        add(list, AchievementCategory.SPECIAL, "field_medic",       "Field Medic",        "Use 20 medical items",                      "\u2695", 1, 20,
                stat("medicine_used"));
        add(list, AchievementCategory.SPECIAL, "surgeon",           "Surgeon",            "Heal 500 HP in total",                      "\u2695", 2, 500,
                AchievementStats::getHpHealed);
        add(list, AchievementCategory.SPECIAL, "painkiller",        "Painkiller",         "Use 10 painkillers",                        "\u2695", 1, 10,
                stat("painkillers_used"));
        add(list, AchievementCategory.SPECIAL, "well_fed",          "Well Fed",           "Eat 25 rations",                            "\u2615", 1, 25,
                stat("food_consumed"));
        add(list, AchievementCategory.SPECIAL, "hydrated",          "Hydrated",           "Drink 25 times",                            "\u2615", 1, 25,
                stat("drinks_consumed"));
        add(list, AchievementCategory.SPECIAL, "hard_head",         "Hard Head",          "Walk off 5 concussions",                    "\u2622", 2, 5,
                stat("concussions"));
        // `list.size()` is read before this entry is added, giving 38, the number of entries above
        // it. New achievements must go above this call for the target to count them. The tracker
        // writes `achievements_done` only after its pass, so Completionist unlocks on a later
        // evaluation than the one that completes the last other entry.
        add(list, AchievementCategory.SPECIAL, COMPLETIONIST_ID,    "Completionist",      "Complete every other achievement",          "\u2605", 4, list.size(),
                stat("achievements_done"));

        // The copy is immutable, so the catalog cannot change after class initialisation.
        return List.copyOf(list);
    }

    private static void add(List<AchievementDef> out, AchievementCategory category,
                            String id, String name, String desc, String icon, int tier,
                            long target, ToLongFunction<AchievementStats> progress) {
        // Targets below 1 are raised to 1, so an entry never completes at zero progress. For
        // example, a Completionist added to an empty list would get target 1, not 0.
        out.add(new AchievementDef(id, name, desc, icon, category, tier, Math.max(1, target), progress));
    }

    private static Map<String, AchievementDef> index(List<AchievementDef> list) {
        Map<String, AchievementDef> m = new LinkedHashMap<>();
        for (AchievementDef def : list) {
            // A duplicate id would overwrite the earlier entry here: `byId` would return the later
            // definition while `LIST` still held both.
            m.put(def.id(), def);
        }
        // `Map.copyOf` gives an immutable map without a defined iteration order, and a null id
        // would throw during class initialisation.
        return Map.copyOf(m);
    }
}
