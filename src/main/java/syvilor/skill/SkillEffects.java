/*
 * Turns a player's stored skill levels into multipliers, flat bonuses and elite flags for other
 * gameplay code to apply. Most methods read one skill through effectiveLevelOf, which adds
 * temporary boosts to the stored level. They then apply a linear per-level rate that stops growing
 * at level 50 and is often clamped to a floor. An elite tier starts at effective level 51. It
 * either adds a fixed extra, replaces the formula, or gives a random chance of zero cost.
 * Weapon-handling methods map a weapon class to its skill and return neutral values for unhandled
 * classes. Methods that roll randomness draw from the player's random source on every call.
 */
package syvilor.skill;

import syvilor.attachments.ModAttachments;
import syvilor.consumable.ConsumableEffects;
import syvilor.items.firearm.WeaponClass;

import net.minecraft.server.level.ServerPlayer;

/**
 * Maps skills to concrete mechanical effects, based on the levels stored in each player's
 * {@link SkillData}.
 */
public final class SkillEffects {
    /**
     * Per-level scaling stops here, while isElite requires 51. A player at level 50 therefore has
     * every linear bonus but no elite effect.
     */
    public static final int ELITE_LEVEL = 50;

    private SkillEffects() {
    }

    private static int levelOf(ServerPlayer player, Skill skill) {
        return SkillManager.get(player).getLevel(skill);
    }

    /**
     * Adds one Immunity level while the AUGMENTIN_BUFF_TICKS attachment is positive, then any
     * consumable delta, and floors the sum at 0. The result can exceed 51, while scaling still
     * stops at 50.
     */
    private static int effectiveLevelOf(ServerPlayer player, Skill skill) {
        int level = levelOf(player, skill);
        if (skill == Skill.IMMUNITY && player.getData(ModAttachments.AUGMENTIN_BUFF_TICKS.get()) > 0) level++;
        level += ConsumableEffects.skillLevelDelta(player, skill);
        return Math.max(0, level);
    }

    private static int scalingLevels(int level) {
        return Math.min(level, ELITE_LEVEL);
    }

    /**
     * Elite is tested on the effective level, so temporary boosts can unlock elite effects.
     */
    private static boolean isElite(int level) {
        return level >= 51;
    }

    /* ---- Endurance ---- */
    public static float staminaMaxMultiplier(ServerPlayer player) {
        // Level 30 gives 1.30. Level 51 gives 1.0 + 0.50 + 0.20 = 1.70.
        int level = effectiveLevelOf(player, Skill.ENDURANCE);
        float multiplier = 1.0f + 0.01f * scalingLevels(level);
        if (isElite(level)) multiplier += 0.20f;
        return multiplier;
    }

    public static float jumpStaminaMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.ENDURANCE);
        // Level 50 gives 1.0 - 0.30 = 0.70.
        return Math.max(0.10f, 1.0f - 0.006f * scalingLevels(level));
    }

    public static float breathHoldDrainMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.ENDURANCE);
        // Dividing rather than subtracting halves the drain at level 50 (1 / 2.0), and the result
        // stays positive at any level.
        return 1.0f / (1.0f + 0.02f * scalingLevels(level));
    }

    public static float breathRecoveryMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.ENDURANCE);
        // Recovery time shrinks to 0.5 at level 50, so the returned rate multiplier is 1 / 0.5 =
        // 2.0.
        float recoveryTime = Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
        return 1.0f / recoveryTime;
    }

    public static boolean hasEliteEndurance(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.ENDURANCE));
    }

    /* ---- Health ---- */
    public static float fractureChanceMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.HEALTH);
        // Level 50 gives 1.0 - 0.60 = 0.40.
        return Math.max(0.0f, 1.0f - 0.012f * scalingLevels(level));
    }

    public static float energyDrainMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.HEALTH);
        return Math.max(0.0f, 1.0f - 0.006f * scalingLevels(level));
    }

    public static float hydrationDrainMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.HEALTH);
        return Math.max(0.0f, 1.0f - 0.006f * scalingLevels(level));
    }

    public static float healthDamageAbsorption(ServerPlayer player) {
        // A flat 10% absorption at elite, and nothing below it.
        return isElite(effectiveLevelOf(player, Skill.HEALTH)) ? 0.10f : 0.0f;
    }

    /* ---- Immunity / Metabolism ---- */
    public static float negativeConsumableEffectMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.IMMUNITY);
        // Floors at 0.5, which level 50 reaches exactly.
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static float poisonForceMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.IMMUNITY);
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static float painkillerDurationMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.IMMUNITY);
        // Level 50 lengthens the duration by 30% (1.30).
        return 1.0f + 0.006f * scalingLevels(level);
    }

    public static boolean hasEliteImmunity(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.IMMUNITY));
    }

    public static float positiveConsumableEffectMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.METABOLISM);
        return 1.0f + 0.01f * scalingLevels(level);
    }

    public static float negativeConsumableDurationMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.METABOLISM);
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static boolean hasEliteMetabolism(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.METABOLISM));
    }

    /* ---- Sneak / Noise Reduction ---- */
    public static float covertCommonFootstepNoiseMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.COVERT_MOVEMENT);
        // Level 50 gives 1.0 - 0.60 = 0.40, the floor.
        return Math.max(0.40f, 1.0f - 0.012f * scalingLevels(level));
    }

    public static float covertUncommonFootstepNoiseMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.COVERT_MOVEMENT);
        if (isElite(level)) return 0.40f;
        // Elite replaces the formula with 0.40. Otherwise level 50 bottoms out at 0.70.
        return Math.max(0.70f, 1.0f - 0.006f * scalingLevels(level));
    }

    public static double covertMovementSpeedBonus(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.COVERT_MOVEMENT);
        // An additive bonus, 0.50 at level 50, rather than a multiplier.
        return 0.01 * scalingLevels(level);
    }

    public static float covertEquipmentNoiseMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.COVERT_MOVEMENT);
        return Math.max(0.40f, 1.0f - 0.012f * scalingLevels(level));
    }

    /* ---- Strength ---- */
    public static float carryCapacityKg(ServerPlayer player, float baseCapacityKg) {
        int level = effectiveLevelOf(player, Skill.STRENGTH);
        // Elite returns a fixed 100 kg whatever the base. Otherwise a 50 kg base at level 50
        // becomes 50 × 1.30 = 65 kg.
        if (isElite(level)) return 100.0f;
        return baseCapacityKg * (1.0f + 0.006f * scalingLevels(level));
    }

    public static double movementSpeedBonus(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.STRENGTH);
        return 0.004 * scalingLevels(level);
    }

    public static double jumpHeightMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.STRENGTH);
        return 1.0 + 0.004 * scalingLevels(level);
    }

    public static float throwDistanceMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.STRENGTH);
        return 1.0f + 0.004f * scalingLevels(level);
    }

    public static float meleePowerMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.STRENGTH);
        return 1.0f + 0.006f * scalingLevels(level);
    }

    public static float aimingStaminaDrainMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.STRENGTH);
        // Floors at 0.80, which level 50 reaches exactly.
        return Math.max(0.80f, 1.0f - 0.004f * scalingLevels(level));
    }

    public static boolean hasEliteStrength(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.STRENGTH));
    }

    /* ---- Throwables ---- */
    public static float throwableStrengthMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.THROWABLES);
        return 1.0f + 0.005f * scalingLevels(level);
    }

    public static float throwableEnergyCostMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.THROWABLES);
        // Elite removes the cost entirely. Below elite, level 50 halves it.
        if (isElite(level)) return 0.0f;
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static float throwableSpeedTicksMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.THROWABLES);
        // A tick-count multiplier: 1 / 1.25 = 0.8 at level 50, which shortens the action by a
        // fifth.
        return 1.0f / (1.0f + 0.005f * scalingLevels(level));
    }

    public static boolean hasEliteThrowables(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.THROWABLES));
    }

    /* ---- Troubleshooting ---- */
    public static float malfunctionFixTicksMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.TROUBLESHOOTING);
        // Same curve as throwable speed: 0.8 of the ticks at level 50.
        return 1.0f / (1.0f + 0.005f * scalingLevels(level));
    }

    public static boolean hasEliteTroubleshooting(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.TROUBLESHOOTING));
    }

    /* ---- Crafting ---- */
    public static float craftingTimeMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.CRAFTING);
        // Level 50 gives 1.0 - 0.375 = 0.625, the floor.
        return Math.max(0.625f, 1.0f - 0.0075f * scalingLevels(level));
    }

    public static boolean hasEliteCrafting(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.CRAFTING));
    }

    /* ---- Hideout Management ---- */
    public static float hideoutZoneBonusMultiplier(ServerPlayer player) {
        // A null player gets the neutral 1.0 without reading skills. The same guard recurs in the
        // hideout, vest, search, surgery and weapon maintenance methods.
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.HIDEOUT_MANAGEMENT);
        return 1.0f + 0.01f * scalingLevels(level);
    }

    public static float hideoutResourceConsumptionMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.HIDEOUT_MANAGEMENT);
        // Level 50 gives 1.0 - 0.25 = 0.75, the floor.
        return Math.max(0.75f, 1.0f - 0.005f * scalingLevels(level));
    }

    public static int hideoutEliteResourceSlotBonus(ServerPlayer player) {
        // Two extra slots at elite. Zero otherwise, or for a null player.
        return player != null && isElite(effectiveLevelOf(player, Skill.HIDEOUT_MANAGEMENT)) ? 2 : 0;
    }

    /* ---- Heavy Vests ---- */
    public static float heavyVestMovementPenaltyMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.HEAVY_VESTS);
        // Level 50 reaches the 0.75 floor.
        return Math.max(0.75f, 1.0f - 0.005f * scalingLevels(level));
    }

    public static float heavyVestBluntDamageMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.HEAVY_VESTS);
        // Level 50 gives 1.0 - 0.20 = 0.80, the floor.
        return Math.max(0.80f, 1.0f - 0.004f * scalingLevels(level));
    }

    public static float heavyVestRepairWearMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.HEAVY_VESTS);
        // At elite, a fresh 50% roll on each call can skip wear entirely. If the roll fails, the
        // capped level gives 0.5. Two calls for the same repair can therefore return different
        // values.
        if (isElite(level) && player.getRandom().nextFloat() < 0.50f) return 0.0f;
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static boolean hasEliteHeavyVests(ServerPlayer player) {
        return player != null && isElite(effectiveLevelOf(player, Skill.HEAVY_VESTS));
    }

    /* ---- Light Vests ---- */
    public static float lightVestMovementPenaltyMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.LIGHT_VESTS);
        // Level 50 gives 1.0 - 0.30 = 0.70, the floor.
        return Math.max(0.70f, 1.0f - 0.006f * scalingLevels(level));
    }

    public static float lightVestMeleeDamageMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.LIGHT_VESTS);
        return Math.max(0.70f, 1.0f - 0.006f * scalingLevels(level));
    }

    public static float lightVestRepairWearMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.LIGHT_VESTS);
        if (isElite(level) && player.getRandom().nextFloat() < 0.50f) return 0.0f;
        // Same elite roll as heavy vests. Here the floor is 0.6, which level 50 reaches exactly
        // (1.0 - 0.40).
        return Math.max(0.60f, 1.0f - 0.008f * scalingLevels(level));
    }

    public static boolean hasEliteLightVests(ServerPlayer player) {
        return player != null && isElite(effectiveLevelOf(player, Skill.LIGHT_VESTS));
    }

    /* ---- Search / ATTENTION ----
     * The ATTENTION loot speed factor stacks multiplicatively with SEARCH. */
    public static float searchDurationMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        // Search and Attention speeds multiply before inversion. With both at level 50, speed is
        // 1.5 × 2.0 = 3.0, so the duration becomes one third.
        float speed = (1.0f + 0.01f * scalingLevels(effectiveLevelOf(player, Skill.SEARCH)))
                * attentionLootSpeedFactor(player);
        return 1.0f / speed;
    }

    public static boolean hasEliteSearch(ServerPlayer player) {
        return player != null && isElite(effectiveLevelOf(player, Skill.SEARCH));
    }

    private static float attentionLootSpeedFactor(ServerPlayer player) {
        // Attention alone at level 50 doubles loot speed to 2.0, which halves the duration
        // attentionLootDurationMultiplier returns.
        return 1.0f + 0.02f * scalingLevels(effectiveLevelOf(player, Skill.ATTENTION));
    }

    public static float attentionLootDurationMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        return 1.0f / attentionLootSpeedFactor(player);
    }

    /** Same as {@link #attentionLootDurationMultiplier(ServerPlayer)}. */
    public static float examinationDurationMultiplier(ServerPlayer player) {
        return attentionLootDurationMultiplier(player);
    }

    public static boolean hasEliteAttention(ServerPlayer player) {
        return player != null && isElite(effectiveLevelOf(player, Skill.ATTENTION));
    }

    public static boolean rollAttentionInstantFind(ServerPlayer player) {
        // hasEliteAttention rejects a null player first, so getRandom is reached only for an elite
        // player.
        return hasEliteAttention(player) && player.getRandom().nextFloat() < 0.50f;
    }

    public static int attentionLootXp(ServerPlayer player, int amount) {
        // Elite doubles the XP, so 5 becomes 10.
        return hasEliteAttention(player) ? amount * 2 : amount;
    }

    /* ---- Surgery ---- */
    public static float surgeryTicksMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.SURGERY);
        // Level 51 gives a speed of 1.0 + 0.20 + 0.20 = 1.40, so the ticks become 1 / 1.40 ≈
        // 0.714.
        float speed = 1.0f + 0.004f * scalingLevels(level);
        if (isElite(level)) speed += 0.20f;
        return 1.0f / speed;
    }

    public static float surgeryHpPenaltyMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.SURGERY);
        // Elite removes the HP penalty. Otherwise level 50 halves it.
        if (isElite(level)) return 0.0f;
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static boolean hasEliteSurgery(ServerPlayer player) {
        return player != null && isElite(effectiveLevelOf(player, Skill.SURGERY));
    }

    /* ---- Weapon Maintenance ---- */
    public static float weaponWearMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.WEAPON_MAINTENANCE);
        // Floors at 0.75, which level 50 reaches exactly.
        return Math.max(0.75f, 1.0f - 0.005f * scalingLevels(level));
    }

    public static float weaponRepairWearMultiplier(ServerPlayer player) {
        if (player == null) return 1.0f;
        int level = effectiveLevelOf(player, Skill.WEAPON_MAINTENANCE);
        // Same 50% elite roll as vest repair wear, drawn again on each call.
        if (isElite(level) && player.getRandom().nextFloat() < 0.50f) return 0.0f;
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static boolean hasEliteWeaponMaintenance(ServerPlayer player) {
        return player != null && isElite(effectiveLevelOf(player, Skill.WEAPON_MAINTENANCE));
    }

    /* ---- Stress Resistance ---- */
    public static float painShockChanceMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.STRESS_RESISTANCE);
        // Level 50 gives 0.50, the floor.
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static float tremorOscillationMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.STRESS_RESISTANCE);
        // Level 50 gives 1.0 - 0.60 = 0.40, the floor.
        return Math.max(0.40f, 1.0f - 0.012f * scalingLevels(level));
    }

    public static boolean hasEliteStressResistance(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.STRESS_RESISTANCE));
    }

    /* ---- Vitality ---- */
    public static float bleedingChanceMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.VITALITY);
        // Level 50 gives 0.40, the floor.
        return Math.max(0.40f, 1.0f - 0.012f * scalingLevels(level));
    }

    public static float limbLossDeathChanceMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.VITALITY);
        // The 0.80 floor takes hold at level 40 (1.0 - 0.20), so levels 41 to 50 add nothing here.
        return Math.max(0.80f, 1.0f - 0.005f * scalingLevels(level));
    }

    public static boolean hasEliteVitality(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.VITALITY));
    }

    /* ---- Weapon Handling ---- */
    public static float aimingSpeedMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.AIM_DRILLS);
        // Level 50 gives 1.50.
        return 1.0f + 0.01f * scalingLevels(level);
    }

    /** Aiming sound multiplier; falls toward 0.5 as Aim Drills rises. */
    public static float aimingSoundMultiplier(ServerPlayer player) {
        int level = effectiveLevelOf(player, Skill.AIM_DRILLS);
        return Math.max(0.50f, 1.0f - 0.01f * scalingLevels(level));
    }

    public static boolean hasEliteAimDrills(ServerPlayer player) {
        return isElite(effectiveLevelOf(player, Skill.AIM_DRILLS));
    }

    /** Level of the skill tied to a weapon class; 0 if the class has no skill. */
    private static int weaponClassLevelOf(ServerPlayer player, WeaponClass weaponClass) {
        // The skill for each class comes from SkillXpRules. A class with no mapped skill counts as
        // level 0.
        Skill skill = SkillXpRules.forWeaponClass(weaponClass);
        return skill == null ? 0 : effectiveLevelOf(player, skill);
    }

    private static boolean hasHandlingSkill(WeaponClass weaponClass) {
        // Only these five classes get handling bonuses. Every other class gets the neutral 1.0
        // from each handling multiplier, even if it maps to a skill.
        return weaponClass == WeaponClass.ASSAULT_RIFLE
                || weaponClass == WeaponClass.SNIPER
                || weaponClass == WeaponClass.PISTOL
                || weaponClass == WeaponClass.SHOTGUN
                || weaponClass == WeaponClass.SMG;
    }

    public static float reloadTicksMultiplier(ServerPlayer player, WeaponClass weaponClass) {
        if (!hasHandlingSkill(weaponClass)) return 1.0f;
        int level = weaponClassLevelOf(player, weaponClass);
        // Level 50 gives 0.80, the floor.
        return Math.max(0.80f, 1.0f - 0.004f * scalingLevels(level));
    }

    public static float weaponSwitchTicksMultiplier(ServerPlayer player, WeaponClass weaponClass) {
        if (!hasHandlingSkill(weaponClass)) return 1.0f;
        int level = weaponClassLevelOf(player, weaponClass);
        // Level 50 gives 1.0 - 0.40 = 0.60, the floor.
        return Math.max(0.60f, 1.0f - 0.008f * scalingLevels(level));
    }

    public static float weaponRecoilMultiplier(ServerPlayer player, WeaponClass weaponClass) {
        if (!hasHandlingSkill(weaponClass)) return 1.0f;
        int level = weaponClassLevelOf(player, weaponClass);
        // Level 50 gives 1.0 - 0.15 = 0.85, the floor.
        return Math.max(0.85f, 1.0f - 0.003f * scalingLevels(level));
    }

    public static float weaponErgonomicsMultiplier(ServerPlayer player, WeaponClass weaponClass) {
        if (!hasHandlingSkill(weaponClass)) return 1.0f;
        int level = weaponClassLevelOf(player, weaponClass);
        // Level 50 gives 1.10.
        return 1.0f + 0.002f * scalingLevels(level);
    }

    public static boolean hasEliteWeaponClass(ServerPlayer player, WeaponClass weaponClass) {
        Skill skill = SkillXpRules.forWeaponClass(weaponClass);
        // Unlike the handling multipliers, this skips hasHandlingSkill, so any class with a mapped
        // skill can report elite.
        return skill != null && isElite(effectiveLevelOf(player, skill));
    }

    /* ---- Weapon Mastery (double XP from the weapon's own class skill) ---- */
    /** Returns the XP to grant, doubled when elite Weapon Mastery applies to this weapon class. */
    public static int weaponMasteryXp(ServerPlayer player, WeaponClass weaponClass, int baseXp) {
        // Both checks must pass: a handled class whose skill is elite doubles the XP, so 4 becomes
        // 8.
        return hasHandlingSkill(weaponClass) && hasEliteWeaponClass(player, weaponClass) ? baseXp * 2 : baseXp;
    }
}
