package syvilor.character.starter;

import syvilor.character.CharacterData;
import syvilor.stash.StashData;

/**
 * A set of starting gear written into a new character and its stash.
 */
public interface StarterKit {
    void apply(CharacterData character, StashData stash);
}
