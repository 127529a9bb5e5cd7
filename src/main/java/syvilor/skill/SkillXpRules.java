/*
 * Holds the base XP for each skill-earning action, plus a lookup from firearm class to the skill
 * that class trains. SkillManager.award scales these amounts by the hideout multiplier for the
 * skill's category using ceil, with a floor of 1. For example, CRAFTING_PER_CRAFT of 20 under a
 * 1.2 multiplier becomes 24, and SEARCH_PER_CONTAINER of 4 under 1.1 becomes ceil(4.4) = 5.
 */
package syvilor.skill;

import syvilor.items.firearm.WeaponClass;

/**
 * Table of base XP awards for gameplay actions that earn skill XP. Subsystem
 * code calls {@link SkillManager#award} with one of these constants.
 */
public final class SkillXpRules {
    private SkillXpRules() {}

    // Vitals
    public static final int ENDURANCE_PER_DRAIN_TICK   = 1;
    /**
     * The per-tick awards of 1 can never round down to zero: even at a 0.5 multiplier, ceil(0.5)
     * gives 1, so every tick still earns XP.
     */
    public static final int STRENGTH_PER_HEAVY_TICK    = 1;
    public static final int STRESS_PER_PAIN_TICK       = 1;
    public static final int COVERT_PER_SNEAK_TICK      = 1;

    // Wounds + surgery
    public static final int HEALTH_PER_HP_HEALED       = 1;
    public static final int VITALITY_PER_WOUND_TREATED = 5;
    public static final int SURGERY_PER_REVIVE         = 10;

    // Consumables
    public static final int METABOLISM_PER_CONSUMABLE  = 4;
    public static final int IMMUNITY_PER_MEDICINE      = 4;

    // Magazine drills
    public static final int MAG_DRILLS_PER_RELOAD      = 3;
    public static final int MAG_DRILLS_PER_CHECK       = 1;
    public static final int MAG_DRILLS_PER_ROUND       = 1;

    // Search
    public static final int SEARCH_PER_CONTAINER       = 4;

    // Discovery
    public static final int ATTENTION_PER_ITEM_LOOTED  = 1;
    public static final int ATTENTION_PER_ITEM_REVEALED = 1;

    // Melee + throwables + armor
    public static final int MELEE_PER_HIT              = 1;
    public static final int THROWABLES_PER_THROW       = 2;
    public static final int VESTS_PER_DURABILITY_LOST  = 1;
    public static final int WEAPON_MAINTENANCE_PER_SHOT = 1;
    public static final int WEAPON_HIT_XP_SCALE        = 2;

    // Crafting + hideout
    public static final int CRAFTING_PER_CRAFT         = 20;
    public static final int HIDEOUT_PER_CRAFT          = 4;
    public static final int HIDEOUT_PER_UPGRADE        = 60;

    // Trading
    public static final int CHARISMA_PER_TRADE         = 5;

    // Raid finish
    public static final int PERCEPTION_PER_RAID        = 30;

    /**
     * Returns null for a null class, so callers must check the result before passing it to
     * SkillManager.award, which reads skill.category. The switch expression has no default, so it
     * compiles only while it names every WeaponClass constant; a new constant needs a case here.
     */
    public static Skill forWeaponClass(WeaponClass cls) {
        if (cls == null) return null;
        return switch (cls) {
            case PISTOL         -> Skill.PISTOLS;
            case SMG            -> Skill.SUBMACHINE_GUNS;
            case SHOTGUN        -> Skill.SHOTGUNS;
            // Carbines share the assault rifle skill.
            case ASSAULT_RIFLE,
                 ASSAULT_CARBINE -> Skill.ASSAULT_RIFLES;
            case DMR            -> Skill.DMRS;
            case SNIPER         -> Skill.BOLT_ACTION_RIFLES;
            case MACHINE_GUN    -> Skill.LIGHT_MACHINE_GUNS;
        };
    }
}
