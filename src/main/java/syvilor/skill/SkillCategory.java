package syvilor.skill;

/**
 * Skill groups shown as row tags in the skills panel. The colour is an opaque ARGB value; the
 * panel replaces its alpha for the tile and chip tints.
 */
public enum SkillCategory {
    PHYSICAL("Physical", 0xFF6E9E4F),
    COMBAT("Combat", 0xFFB5523B),
    PRACTICAL("Practical", 0xFF4F7FA8),
    MENTAL("Mental", 0xFF9A6FB0);

    public final String displayName;
    public final int color;

    SkillCategory(String displayName, int color) {
        this.displayName = displayName;
        this.color = color;
    }
}
