package syvilor.loot.search;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Polymorphism seam for containers the SearchManager can search — placed loot
 * containers (block entities) and ground-loot / air-drop crates share
 * the reveal + progressive-search engine through this.
 *
 * Also holds the container-level search memory: which slots were already
 * revealed when an interrupted search stopped, and whether the container has
 * been fully searched.
 */
public interface SearchableContainer {
    /** True when this player may start (or continue) searching it. */
    boolean isSearchableBy(Entity searcher);

    /** Marks this player as the one searching the container. */
    void claimSearcher(Entity searcher);

    /** Clears the searcher. */
    void releaseSearcher(Entity searcher);

    /**
     * Set to SEARCHING while a session runs, NOT_SEARCHED when it is released, and SEARCHED or
     * EMPTY when it finishes.
     */
    ContainerSearchState getSearchState();

    void setSearchState(ContainerSearchState state);

    /** Saved reveal progress (SlotKey ints) from the last interrupted search, or null. */
    int[] getSavedRevealedSlots();

    /** Persists reveal progress so the next search continues where this one stopped. */
    void saveSearchProgress(int[] revealedKeys);

    /**
     * Called when saved progress is restored, when a search finishes, and on release when there is
     * no partial progress to keep.
     */
    void clearSearchProgress();

    /** False once the container should no longer exist. */
    boolean isStillPresent();

    /** World position used for searcher distance checks and positional search audio. */
    Vec3 searchWorldPosition();
}
