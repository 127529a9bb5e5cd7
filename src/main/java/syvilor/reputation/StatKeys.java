/*
 * Defines the string keys of the open-ended stat map in ReputationData, where a missing key reads
 * as 0. Most keys are fixed constants. A few helpers build keys at run time: one per weapon class,
 * one per victim-level bucket and one per body-part group. The BodyPart helper merges both arms
 * into one key and both legs into another, and its results equal the DAMAGE_PART_ constants.
 */
package syvilor.reputation;

import syvilor.medical.BodyPart;

/**
 * Nomenclatura canonica a statisticilor. Orice bucata de cod care vrea sa
 * incrementeze un contor trebuie sa foloseasca o constanta de aici.
 *
 * <p>Statisticile sunt stocate intr-o map generica in {@link ReputationData};
 * chei lipsa intorc 0.
 */
public final class StatKeys
{
    /**
     * Private constructor; the class only holds constants and static key builders.
     */
    private StatKeys() {}

    // ─── Sistem monitorizare ──────────────────────────────────────────

    /** Momentul inregistrarii; pastrat la resetarea contoarelor de achievements. */
    public static final String REGISTERED_AT         = "registered_at";

    /** Ultima sesiune. */
    public static final String LAST_SESSION          = "last_session";

    /** Numar de achievement-uri realizate. */
    public static final String ACHIEVEMENTS_DONE     = "achievements_done";

    // ─── Context XP ───────────────────────────────────────────────────

    public static final String XP_KILL               = "xp_kill";
    public static final String XP_LOOTING            = "xp_looting";
    public static final String XP_HEALING            = "xp_healing";
    public static final String XP_SURVIVAL           = "xp_survival";

    // ─── Supravietuire ────────────────────────────────────────────────

    public static final String RUN_THROUGHS           = "run_throughs";
    public static final String EXTRACTS              = "extracts";
    public static final String SURVIVAL_STREAK       = "survival_streak";
    public static final String LONGEST_SURVIVAL_STREAK = "longest_survival_streak";
    public static final String LONGEST_SURVIVAL_TIME = "longest_survival_time";
    public static final String FATAL_HITS            = "fatal_hits";

    // ─── Tragere ──────────────────────────────────────────────────────

    public static final String HEADSHOTS             = "headshots";
    public static final String LONG_HEADSHOT_KILLS   = "long_headshot_kills";
    public static final String LONGEST_SHOT          = "longest_shot";

    // ─── Combat ───────────────────────────────────────────────────────

    public static final String KILL_STREAK           = "kill_streak";
    public static final String LONGEST_KILL_STREAK   = "longest_kill_streak";
    public static final String MOST_KILLS_IN_RAID    = "most_kills_in_raid";

    // ─── Detalii kill-uri per tip ────────────────────────────────────

    public static final String KILLS_PMC             = "kills_pmc";
    public static final String KILLS_SCAV            = "kills_scav";
    public static final String KILLS_BOSS            = "kills_boss";
    public static final String KILLS_BEAR            = "kills_bear";
    public static final String KILLS_USEC            = "kills_usec";

    public static final String MELEE_KILLS           = "kills_melee";

    // ─── Kill-uri per arma ────────────────────────────────────────────

    public static String killsWithWeapon(String weaponClass) { return "kills_weapon_" + weaponClass; }

    // ─── Kill-uri per nivel al victimei ───────────────────────────────

    public static String killsAgainstLevel(int eftLevel)
    {
        // Buckets are tested in ascending order. Example: level 45 fails the 10 and 30 bounds and
        // returns "kills_level_31_50"; zero and negative levels land in the first bucket, and
        // anything above 99 lands in the last.
        if (eftLevel <= 10)  return "kills_level_0_10";
        if (eftLevel <= 30)  return "kills_level_11_30";
        if (eftLevel <= 50)  return "kills_level_31_50";
        if (eftLevel <= 70)  return "kills_level_51_70";
        if (eftLevel <= 99)  return "kills_level_71_99";
        return "kills_level_100";
    }

    // ─── Damage per BodyPart (bratele si picioarele sunt grupate) ────

    public static String damageToPart(BodyPart part)
    {
        // A switch expression over the enum with no default must cover every constant, so a new
        // BodyPart value needs a branch here before this compiles. Example: LEFT_ARM yields
        // "damage_part_ARMS", equal to DAMAGE_PART_ARMS.
        return "damage_part_" + switch (part)
        {
            case HEAD   -> "HEAD";
            case THORAX -> "THORAX";
            case STOMACH -> "STOMACH";
            case LEFT_ARM, RIGHT_ARM -> "ARMS";
            case LEFT_LEG, RIGHT_LEG -> "LEGS";
        };
    }

    /** Damage aplicat unui bodypart arbitrar, dupa nume. */
    public static String damageToPart(String bodyPart) { return "damage_part_" + bodyPart; }

    /** Cheile de damage pentru partile de corp. */
    public static final String DAMAGE_PART_HEAD     = "damage_part_HEAD";
    /**
     * Constants with the same text as the damageToPart results, for reading these counters without
     * a BodyPart value.
     */
    public static final String DAMAGE_PART_THORAX   = "damage_part_THORAX";
    public static final String DAMAGE_PART_STOMACH  = "damage_part_STOMACH";
    public static final String DAMAGE_PART_ARMS     = "damage_part_ARMS";
    public static final String DAMAGE_PART_LEGS     = "damage_part_LEGS";

    // ─── Avansare ───────────────────────────────────────────────────

    public static final String BLOOD_LOST            = "blood_lost";
    public static final String CONCUSSIONS           = "concussions";
    public static final String DEHYDRATIONS          = "dehydrations";
    public static final String EXHAUSTIONS           = "exhaustions";
    public static final String FOOD_CONSUMED         = "food_consumed";
    public static final String DRINKS_CONSUMED       = "drinks_consumed";
    public static final String MEDICINE_USED         = "medicine_used";
    public static final String PAINKILLERS_USED      = "painkillers_used";
    public static final String DISTANCE_CM           = "distance_cm";
    public static final String USD_FOUND             = "usd_found";
    public static final String EUR_FOUND             = "eur_found";
    public static final String BODIES_LOOTED         = "bodies_looted";

    // Item-uri gasite
    public static final String WEAPONS_FOUND         = "weapons_found";
    public static final String MODS_FOUND            = "mods_found";
    public static final String PROVISIONS_FOUND      = "provisions_found";
    public static final String KEYS_FOUND            = "keys_found";
    public static final String BARTER_FOUND          = "barter_found";
    public static final String EQUIPMENT_FOUND       = "equipment_found";
}
