package syvilor.loot.search;

/**
 * Search progress of a lootable container. Saved by constant name.
 */
public enum ContainerSearchState {
    /** Never opened; its slots are hidden until searched. */
    NOT_SEARCHED,
    /** A timed search is running. */
    SEARCHING,
    /** Fully searched; its contents are visible. */
    SEARCHED,
    /** Searched and emptied by a looter. */
    LOOTED,
    /** Searched and found to hold nothing. */
    EMPTY
}
