package syvilor.medical;

/**
 * Bleed state of one body part. HEAVY outranks LIGHT.
 */
public enum BleedLevel {
    NONE,
    LIGHT,
    HEAVY
}
