package syvilor.lean;

/**
 * Lean direction. Saved by constant name in the LEAN_STATE attachment.
 */
public enum LeanState {
    NONE,
    LEFT,
    RIGHT
}
