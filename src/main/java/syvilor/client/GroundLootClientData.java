package syvilor.client;

/**
 * Entity id of the ground loot the client player is currently looking at. {@code -1} means none.
 */
public final class GroundLootClientData {

    private GroundLootClientData() {}

    public static int hoveredEntityId = -1;
}
