package syvilor.skill;

/**
 * Every trainable skill, grouped by category. SkillData saves XP by name, so renaming a constant
 * loses its saved XP. maxBonus is the headline effect at level 51 (the first effect line of the
 * skill's tooltip), reached linearly per level.
 */
public enum Skill {
    // Physical
    ENDURANCE(SkillCategory.PHYSICAL, "Endurance", 0.50f),
    HEALTH(SkillCategory.PHYSICAL, "Health", 0.60f),
    IMMUNITY(SkillCategory.PHYSICAL, "Immunity", 0.50f),
    METABOLISM(SkillCategory.PHYSICAL, "Metabolism", 0.50f),
    STRENGTH(SkillCategory.PHYSICAL, "Strength", 0.30f),
    STRESS_RESISTANCE(SkillCategory.PHYSICAL, "Stress Resistance", 0.50f),
    VITALITY(SkillCategory.PHYSICAL, "Vitality", 0.60f),

    // Combat
    AIM_DRILLS(SkillCategory.COMBAT, "Aim Drills", 0.50f),
    ASSAULT_RIFLES(SkillCategory.COMBAT, "Assault Rifles", 0.20f),
    BOLT_ACTION_RIFLES(SkillCategory.COMBAT, "Bolt-action Rifles", 0.20f),
    DMRS(SkillCategory.COMBAT, "DMRs", 0.20f),
    HEAVY_MACHINE_GUNS(SkillCategory.COMBAT, "Heavy Machine Guns", 0.20f),
    LIGHT_MACHINE_GUNS(SkillCategory.COMBAT, "Light Machine Guns", 0.20f),
    MELEE(SkillCategory.COMBAT, "Melee", 0.0f),
    PISTOLS(SkillCategory.COMBAT, "Pistols", 0.20f),
    REVOLVERS(SkillCategory.COMBAT, "Revolvers", 0.20f),
    GRENADE_LAUNCHERS(SkillCategory.COMBAT, "Grenade Launchers", 0.20f),
    SHOTGUNS(SkillCategory.COMBAT, "Shotguns", 0.20f),
    SUBMACHINE_GUNS(SkillCategory.COMBAT, "Submachine Guns", 0.20f),
    THROWABLES(SkillCategory.COMBAT, "Throwables", 0.25f),
    TROUBLESHOOTING(SkillCategory.COMBAT, "Troubleshooting", 0.25f),
    UNDERBARREL_LAUNCHERS(SkillCategory.COMBAT, "Underbarrel Launchers", 0.20f),

    // Practical
    COVERT_MOVEMENT(SkillCategory.PRACTICAL, "Covert Movement", 0.60f),
    CRAFTING(SkillCategory.PRACTICAL, "Crafting", 0.375f),
    HEAVY_VESTS(SkillCategory.PRACTICAL, "Heavy Vests", 0.25f),
    HIDEOUT_MANAGEMENT(SkillCategory.PRACTICAL, "Hideout Management", 0.50f),
    LIGHT_VESTS(SkillCategory.PRACTICAL, "Light Vests", 0.30f),
    MAG_DRILLS(SkillCategory.PRACTICAL, "Mag Drills", 0.50f),
    SEARCH(SkillCategory.PRACTICAL, "Search", 0.50f),
    SURGERY(SkillCategory.PRACTICAL, "Surgery", 0.20f),
    WEAPON_MAINTENANCE(SkillCategory.PRACTICAL, "Weapon Maintenance", 0.25f),

    // Mental
    ATTENTION(SkillCategory.MENTAL, "Attention", 1.00f),
    CHARISMA(SkillCategory.MENTAL, "Charisma", 0.0f),
    INTELLECT(SkillCategory.MENTAL, "Intellect", 0.0f),
    PERCEPTION(SkillCategory.MENTAL, "Perception", 0.0f);

    public final SkillCategory category;
    public final String displayName;
    public final float maxBonus;

    Skill(SkillCategory category, String displayName, float maxBonus) {
        this.category = category;
        this.displayName = displayName;
        this.maxBonus = maxBonus;
    }

    /** The constant with this name, or null for a name that is unknown (e.g. from an older save). */
    public static Skill byName(String name) {
        if (name == null) return null;
        for (Skill skill : values()) {
            if (skill.name().equals(name)) return skill;
        }
        return null;
    }
}
