package syvilor.raid;

/**
 * What a player must do to successfully extract from a point.
 */
public enum ExtractionRequirement {
    /**
     * Places no extra condition on extracting from the point.
     */
    NONE,

    /** Requires payment in rubles. */
    MONEY_5000,

    /** Requires power to be on. */
    POWER_ON,

    /** Only active when randomly selected. */
    RANDOM_ACTIVE,

    /** Co-operative extraction. */
    COOP,

    /** Requires a keycard. */
    KEYCARD,

    CAPE_FIRE,

    /** Requires a code. */
    CODE,

    /** Requires a green flare. */
    GREEN_FLARES,

    /** Requires a flare. */
    FLARES
}
