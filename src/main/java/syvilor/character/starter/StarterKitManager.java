package syvilor.character.starter;

import syvilor.character.CharacterData;
import syvilor.stash.StashData;

/**
 * Gives a newly created character its starting gear: the configured kit for its side, or the
 * hardcoded kit when that one is disabled or empty.
 */
public final class StarterKitManager {

    private StarterKitManager() {}

    public static void apply(CharacterData character, StashData stash) {
        StarterKitConfigManager.applyConfig(character, stash);
    }
}
