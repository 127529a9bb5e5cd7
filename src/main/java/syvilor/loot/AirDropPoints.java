/*
 * Keeps a fixed table from map name to air-drop landing positions, filled once in the static block
 * with immutable lists. roll picks one position uniformly at random. nearest scans the list that
 * forMap returns and keeps the one closest to a given position. Lookups use the exact,
 * case-sensitive key, so only "customs" and "skadowsky" give positions. A null or unknown name
 * gives null from roll and nearest, and an empty list from forMap.
 */
package syvilor.loot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;

/**
 * Fixed air-drop landing zones, defined per map.
 */
public final class AirDropPoints {

    /** mapName -> landing zones. */
    private static final Map<String, List<BlockPos>> POINTS = new HashMap<>();

    static {
        // Sixteen customs points, mostly at y 69–70 with a few higher.
        POINTS.put("customs", List.of(
                new BlockPos(21, 70, 35),
                new BlockPos(71, 70, -11),
                new BlockPos(16, 70, -88),
                new BlockPos(-47, 73, -113),
                new BlockPos(-128, 70, -81),
                new BlockPos(-121, 69, -20),
                new BlockPos(-155, 70, 21),
                new BlockPos(-183, 70, 114),
                new BlockPos(-286, 69, 79),
                new BlockPos(-344, 70, 82),
                new BlockPos(-95, 70, 101),
                new BlockPos(21, 70, 142),
                new BlockPos(184, 69, 141),
                new BlockPos(250, 70, 57),
                new BlockPos(314, 70, -16),
                new BlockPos(346, 77, -99)));

        POINTS.put("skadowsky", List.of(
                new BlockPos(-311, 34, -692),
                new BlockPos(-213, 34, -691),
                new BlockPos(-218, 36, -623),
                new BlockPos(-262, 32, -625),
                new BlockPos(-219, 26, -727),
                new BlockPos(-226, 31, -848),
                new BlockPos(-158, 24, -836),
                new BlockPos(-131, 21, -909),
                new BlockPos(-212, 15, -923),
                new BlockPos(-243, 17, -967),
                new BlockPos(-163, 24, -983)));
    }

    /**
     * The class holds only static data and methods, so it is never instantiated.
     */
    private AirDropPoints() {}

    /** Picks one landing zone for {@code mapName} at random. Null if none defined. */
    public static BlockPos roll(String mapName, Random random) {
        if (mapName == null) return null;
        List<BlockPos> points = POINTS.get(mapName);
        // The empty check is needed because Random.nextInt(0) throws IllegalArgumentException.
        if (points == null || points.isEmpty()) return null;
        // nextInt(size) yields 0 to size-1; with the eleven skadowsky points the index is 0–10.
        return points.get(random.nextInt(points.size()));
    }

    /**
     * Returns the configured landing point on {@code mapName} closest to
     * {@code from}, or null if the map has none.
     */
    public static BlockPos nearest(String mapName, BlockPos from) {
        BlockPos best = null;
        // This starting value lets any real distance replace it; with no points best stays null
        // and is returned.
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : forMap(mapName)) {
            // Squared distance orders points the same way true distance does, without a square
            // root.
            double d = p.distSqr(from);
            // Strict less-than keeps the earlier listed point when two are equally close.
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    /** All landing zones for a map. */
    public static List<BlockPos> forMap(String mapName) {
        List<BlockPos> points = mapName == null ? null : POINTS.get(mapName);
        // The stored list is returned as is, not copied; being from List.of it cannot be modified.
        return points == null ? List.of() : points;
    }
}
