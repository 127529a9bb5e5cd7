package syvilor.stance;

/**
 * Body stance. Saved by constant name in the STANCE attachment.
 */
public enum StanceType {
    STANDING,
    CROUCHING,
    PRONE
}
