package syvilor.character;

/**
 * The faction a character belongs to. Saved by name, and the starter kits are looked up by it.
 */
public enum CharacterSide {
    USEC,
    BEAR
}
