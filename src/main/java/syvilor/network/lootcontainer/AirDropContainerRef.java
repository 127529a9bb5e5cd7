package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;

/**
 * Entity-based air-drop identity, riding on a {@link BlockPos} so the existing loot-container
 * packets / SearchManager can address it.
 *
 * <p>A landed drop is not a block, so its address uses a reserved y far below any build height
 * that can never collide with terrain:
 *
 * <pre>
 *   AirDropContainerRef.of(entity.getId()) -> BlockPos(entityId, -2039, 0)
 *   AirDropContainerRef.isEntityRef(pos)    -> pos.getY() == -2039
 *   AirDropContainerRef.entityId(pos)       -> pos.getX()
 * </pre>
 *
 * Mirrors {@link GroundContainerRef} / {@link PlayerContainerRef}.
 */
public final class AirDropContainerRef {

    /** Reserved sentinel y for air-drop refs. Vanilla build limits bottom out at -64,
     * so a y this deep can never be a real block. */
    private static final int MARKER_Y = -2039;

    private AirDropContainerRef() {}

    /** Builds a synthetic {@link BlockPos} carrying the entity id in X. */
    public static BlockPos of(int entityId) {
        // Z is always 0. Example: of(42) gives BlockPos(42, -2039, 0).
        return new BlockPos(entityId, MARKER_Y, 0);
    }

    /** True if the position is an entity-based air-drop reference. */
    public static boolean isEntityRef(BlockPos pos) {
        // Only Y is tested, so any position at that Y counts as an air-drop ref.
        return pos != null && pos.getY() == MARKER_Y;
    }

    public static int entityId(BlockPos pos) {
        // Does no check of its own. Call it only after isEntityRef returned true.
        return pos.getX();
    }
}
