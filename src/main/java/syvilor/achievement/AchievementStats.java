package syvilor.achievement;

/**
 * Read-only view of a player's gameplay counters used by the achievement catalog.
 */
public interface AchievementStats {

    /** Raw value of the stat with the given key. */
    long stat(String key);

    /**
     * The catalog uses these counters directly as progress functions through method references.
     * The int results are widened to long.
     */
    int getRaidCount();
    int getRaidSurvivedCount();
    int getKillsCount();

    /** Cumulative HP restored by medical use. */
    int getHpHealed();

    /** Containers searched. */
    int getContainersSearched();

    /** Items looted from containers. */
    int getItemsLooted();

    /** Cumulative rouble value of loot collected. */
    long getRublesFound();
}
