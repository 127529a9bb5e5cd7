package syvilor.character.data;

import syvilor.character.CharacterData;

import java.util.HashMap;
import java.util.Map;

/**
 * Equipment of other players as last synced to this client, keyed by entity id. Cleared when the
 * client leaves a world, since entity ids are per world.
 */
public final class RemoteCharacterCache {

    private static final Map<Integer, CharacterData> CHARACTERS = new HashMap<>();

    private RemoteCharacterCache() {}

    public static void put(int entityId, CharacterData character) {
        CHARACTERS.put(entityId, character);
    }

    public static CharacterData get(int entityId) {
        return CHARACTERS.get(entityId);
    }

    public static void clear() {
        CHARACTERS.clear();
    }
}
