package syvilor.achievement;

/**
 * The four categories an achievement can fall under. Each carries a display colour.
 */
public enum AchievementCategory {
    /**
     * Colours are ARGB with a fully opaque 0xFF alpha byte.
     */
    COMBAT(0xFFD35400),
    RAIDS(0xFF3498DB),
    EXPLORE(0xFF27AE60),
    SPECIAL(0xFF9B59B6);

    private final int color;

    AchievementCategory(int color) {
        this.color = color;
    }

    /** ARGB display colour for this category. */
    public int color() {
        return color;
    }
}
