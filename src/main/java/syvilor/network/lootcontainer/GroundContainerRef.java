package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;

/**
 * Entity-based ground-container identity, riding on a {@link BlockPos} so the loot-container
 * packets and SearchManager can address a container item lying on the ground.
 *
 * <pre>
 *   GroundContainerRef.of(entity.getId()) -> BlockPos(entityId, -2037, 0)
 *   GroundContainerRef.isEntityRef(pos)    -> pos.getY() == -2037
 *   GroundContainerRef.entityId(pos)       -> pos.getX()
 * </pre>
 *
 * Mirrors {@link AirDropContainerRef}, with its own reserved y.
 */
public final class GroundContainerRef {

    /** Reserved sentinel y, far below any buildable height. */
    private static final int MARKER_Y = -2037;

    private GroundContainerRef() {}

    public static BlockPos of(int entityId) {
        return new BlockPos(entityId, MARKER_Y, 0);
    }

    public static boolean isEntityRef(BlockPos pos) {
        return pos != null && pos.getY() == MARKER_Y;
    }

    /** Call only after isEntityRef returned true. */
    public static int entityId(BlockPos pos) {
        return pos.getX();
    }
}
