package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;

/**
 * Address of a container item stored in the player's own stash, riding on a {@link BlockPos} like
 * {@link AirDropContainerRef}:
 *
 * <pre>
 *   StashItemContainerRef.of(stashX, stashY) -> BlockPos(stashX, -2040, stashY)
 *   StashItemContainerRef.isStashItemRef(pos) -> pos.getY() == -2040
 * </pre>
 */
public final class StashItemContainerRef {

    /** Reserved sentinel y, far below any buildable height. */
    private static final int MARKER_Y = -2040;

    private StashItemContainerRef() {}

    public static BlockPos of(int stashX, int stashY) {
        return new BlockPos(stashX, MARKER_Y, stashY);
    }

    public static boolean isStashItemRef(BlockPos pos) {
        return pos != null && pos.getY() == MARKER_Y;
    }

    public static int stashX(BlockPos pos) {
        return pos.getX();
    }

    public static int stashY(BlockPos pos) {
        return pos.getZ();
    }
}
