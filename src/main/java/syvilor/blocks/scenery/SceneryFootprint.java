package syvilor.blocks.scenery;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * Footprint of a multi-block scenery prop: where the filler cells sit
 * relative to the core (the placed block), before facing rotation.
 *
 * <p>Offsets are given for facing NORTH and rotated to the block's facing.
 *
 * <p>Cells are rectangular (width x length) and centered on the core's XZ
 * position. When a dimension is even, the extra block falls to the
 * negative side.
 */
public record SceneryFootprint(int minX, int maxX, int minZ, int maxZ, int height) {

    /** A rectangular footprint [width] blocks wide (X), [length] blocks
     *  deep (Z) and [height] blocks tall. */
    public static SceneryFootprint of(int width, int length, int height) {
        // Width 3 gives -1..1, width 4 gives -2..1 (the extra block is on the negative side), and
        // width 1 gives 0..0. Length follows the same rule.
        return new SceneryFootprint(-(width / 2), (width - 1) / 2, -(length / 2), (length - 1) / 2, height);
    }

    /** All footprint cells, core first. */
    public List<BlockPos> cells(BlockPos core, Direction facing) {
        List<BlockPos> out = new ArrayList<>();
        out.add(core);
        // Height counts the core's own layer, so height 1 is a single layer. With height 0 or
        // less, the result is just the core.
        for (int dy = 0; dy < height; dy++) {
            for (int dx = minX; dx <= maxX; dx++) {
                for (int dz = minZ; dz <= maxZ; dz++) {
                    BlockPos cell = core.offset(rotate(dx, dz, facing)).above(dy);
                    // The core is always at offset (0,0,0) on layer 0 and was already added first,
                    // so it is skipped here.
                    if (!cell.equals(core)) {
                        out.add(cell);
                    }
                }
            }
        }
        return out;
    }

    /** Filler cells only — everything except the core itself. */
    public List<BlockPos> fillerCells(BlockPos core, Direction facing) {
        List<BlockPos> cells = cells(core, facing);
        // This relies on the core being at index 1's left. The list always holds the core, so the
        // view may be empty but the index is always valid.
        return cells.subList(1, cells.size());
    }

    /**
     * Cube half-size - in blocks - that contains every footprint cell.
     * It may overestimate but never underestimates.
     */
    public int reach() {
        int horizontal = Math.max(Math.max(Math.abs(minX), Math.abs(maxX)),
                Math.max(Math.abs(minZ), Math.abs(maxZ)));
        // For of(3, 4, 2), the horizontal reach is 2 (minZ -2) and the height is 2, so reach is 2.
        // Using height rather than height-1 is the vertical overestimate.
        return Math.max(horizontal, height);
    }

    /** Rotate a NORTH-based offset to the given facing. */
    private static BlockPos rotate(int x, int z, Direction facing) {
        // NORTH (1,0,0) maps to EAST (0,0,1), WEST (0,0,-1) and SOUTH (-1,0,0). The default branch
        // also covers UP and DOWN, which FACING never holds.
        return switch (facing) {
            case SOUTH -> new BlockPos(-x, 0, -z);
            case WEST -> new BlockPos(z, 0, -x);
            case EAST -> new BlockPos(-z, 0, x);
            default -> new BlockPos(x, 0, z);
        };
    }
}
