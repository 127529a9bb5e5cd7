package syvilor.client;

import syvilor.character.CharacterData;

/**
 * The corpse whose loot screen is open: its entity id (-1 when none), its label and the
 * client copy of its gear snapshot.
 */
public final class CorpseLootClientData {

    private CorpseLootClientData() {}

    public static int openCorpseEntityId = -1;
    public static String corpseLabel = "";
    /** Never null: corpse syncs load into it in place. */
    public static CharacterData snapshot = new CharacterData();
}
