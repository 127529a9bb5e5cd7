package syvilor.character;

/**
 * The kind of character. Saved by name.
 */
public enum CharacterType {
    PMC
}
