package syvilor.achievement;

import java.util.function.ToLongFunction;

/**
 * One achievement: identity, presentation (icon glyph + flavour text), the
 * {@link AchievementCategory}, a {@code tier} and a numeric target on some
 * {@link AchievementStats} progress counter.
 *
 * <p>Progress is computed from the stats snapshot via {@link #progress}, clamped
 * to {@code 0..target}; the achievement is complete once it reaches {@link #target}.
 */
public record AchievementDef(
        String id,
        String name,
        String desc,
        String icon,
        AchievementCategory category,
        int tier,
        long target,
        ToLongFunction<AchievementStats> progress) {

    /**
     * Null stats give 0. A negative value is raised to 0 and anything past target is capped, so
     * progress always stays within 0..target.
     */
    public long progressOf(AchievementStats stats) {
        if (stats == null) return 0L;
        long v = progress.applyAsLong(stats);
        return v < 0 ? 0L : Math.min(v, target);
    }

    /**
     * Progress is capped at target, so this only holds when progress equals target exactly.
     */
    public boolean isComplete(AchievementStats stats) {
        return progressOf(stats) >= target;
    }
}
