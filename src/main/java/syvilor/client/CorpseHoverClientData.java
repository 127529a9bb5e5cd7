package syvilor.client;

/**
 * Entity id of the corpse the client player is currently looking at. {@code -1} means none.
 */
public final class CorpseHoverClientData {

    private CorpseHoverClientData() {}

    public static int hoveredEntityId = -1;
}
