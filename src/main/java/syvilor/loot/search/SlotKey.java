package syvilor.loot.search;

/**
 * Encodes (gridX, gridY) into a single int so revealed slots can be stored in a
 * Set and persisted as an int array.
 */
public final class SlotKey {
    /**
     * Each coordinate gets 12 bits, 0 to 4095. Larger or negative values are masked and can
     * collide.
     */
    private static final int COORD_BITS = 12;
    private static final int COORD_MASK = (1 << COORD_BITS) - 1;

    private SlotKey() {}

    public static int of(int gridX, int gridY) {
        return of(0, gridX, gridY);
    }

    /**
     * Zone-namespaced key: the zone ordinal keeps slots of different zones
     * in one revealed-set without colliding when gridX/gridY restart per zone.
     */
    public static int of(int zoneOrdinal, int gridX, int gridY) {
        // Zone 0, x=3, y=5 gives (3<<12)|5 = 12293. Only zone ordinals 0 to 255 stay distinct;
        // ordinals 128 and up set the sign bit.
        return (zoneOrdinal << (COORD_BITS * 2))
                | ((gridX & COORD_MASK) << COORD_BITS)
                | (gridY & COORD_MASK);
    }
}
