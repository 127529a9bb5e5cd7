/*
 * Stores scav spawn points per map name and reads the JSON file lazily on the first public call.
 * It keeps the points in one insertion-ordered map of mutable lists and fills any default map that
 * has no points. Reads return copies. Each change (add, remove, reset) rewrites the whole file.
 * The flat order of getPoints() is the order that removeAt indexes and that getOptions numbers its
 * rows, so all three depend on the same map iteration order.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-map scav spawn points, persisted to {@code config/syvilor/scav_spawn_points.json}.
 * Saved as {@code { "maps": { "<map>": [ {x,y,z}, ... ] } }}; missing maps are seeded with defaults.
 */
public final class ScavSpawnConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScavSpawnConfigManager.class);
    private static final String FILE_NAME = "syvilor/scav_spawn_points.json";
    public static final String DEFAULT_MAP = "skadowsky";

    /** Seed points used the first time a map has no stored points. */
    private static final Map<String, List<BlockPos>> DEFAULT_POINTS = Map.of(
            "skadowsky", List.of(
                    new BlockPos(-318, 31, -749),
                    new BlockPos(-336, 30, -620),
                    new BlockPos(-218, 35, -525),
                    new BlockPos(-185, 36, -632),
                    new BlockPos(-139, 36, -633),
                    new BlockPos(-108, 35, -720),
                    new BlockPos(-84, 20, -860),
                    new BlockPos(-149, 27, -880),
                    new BlockPos(-210, 15, -923),
                    new BlockPos(-271, 24, -1018),
                    new BlockPos(-198, 24, -1032),
                    new BlockPos(-117, 25, -1016)),
            "customs", List.of(
                    new BlockPos(-444, 70, 126),
                    new BlockPos(-379, 70, 68),
                    new BlockPos(-177, 70, 111),
                    new BlockPos(-168, 70, -51),
                    new BlockPos(-76, 70, 2),
                    new BlockPos(46, 70, 104),
                    new BlockPos(39, 70, -5),
                    new BlockPos(54, 70, -58),
                    new BlockPos(28, 70, -165),
                    new BlockPos(221, 70, -43),
                    new BlockPos(243, 70, 56),
                    new BlockPos(181, 70, 171),
                    new BlockPos(412, 70, -9),
                    new BlockPos(401, 70, 32),
                    new BlockPos(448, 68, 81)));

    /**
     * Map name (always run through key) to its mutable point list. LinkedHashMap keeps the maps in
     * the order they were first read or seeded, and the global indexes rely on that order.
     */
    private static final Map<String, List<BlockPos>> POINTS = new LinkedHashMap<>();
    private static Path file;
    /**
     * Set before the file is read, so a failed or partial load is not retried until restart.
     */
    private static boolean loaded;

    private ScavSpawnConfigManager() {
    }

    /**
     * Resolves the path once and caches it. If the loader's config directory can't be obtained, it
     * falls back to a path relative to the working directory.
     */
    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
            } catch (Exception e) {
                file = Path.of("config/" + FILE_NAME);
            }
        }
        return file;
    }

    /**
     * Normalises map names so lookups ignore case, e.g. "Customs" and "CUSTOMS" both become
     * "customs". A null or blank name means the default map.
     */
    private static String key(String map) {
        return (map == null || map.isBlank()) ? DEFAULT_MAP : map.toLowerCase();
    }

    private static void ensureLoaded() {
        if (loaded) return;
        loaded = true;
        // Clearing first means only this load's data is in memory, with nothing left over from
        // before.
        POINTS.clear();
        boolean failed = false;
        try {
            if (Files.exists(file())) {
                // A root that isn't a JSON object is ignored without error, and defaults are then
                // seeded as if the file were empty.
                JsonElement el = JsonParser.parseString(Files.readString(file()));
                if (el.isJsonObject()) {
                    JsonObject root = el.getAsJsonObject();
                    JsonObject maps = root.getAsJsonObject("maps");
                    if (maps != null) {
                        for (String map : maps.keySet()) {
                            // Keys that differ only in case are merged into one list, because both
                            // pass through key.
                            readInto(key(map), maps.getAsJsonArray(map));
                        }
                    } else {
                        // Flat "points" list -> default map.
                        readInto(DEFAULT_MAP, root.getAsJsonArray("points"));
                    }
                }
            }
        } catch (Exception e) {
            // A point missing x, y or z throws here, so the maps after it are not read. Points
            // already read are kept.
            LOGGER.warn("[ScavSpawnConfig] load failed: {}", e.getMessage());
            failed = true;
        }
        // Seed defaults for any map we have none for, then persist.
        boolean added = false;
        for (Map.Entry<String, List<BlockPos>> entry : DEFAULT_POINTS.entrySet()) {
            // When there is no file, seeding puts the default maps in Map.of iteration order,
            // which Map.of does not define.
            List<BlockPos> list = POINTS.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
            if (list.isEmpty()) {
                list.addAll(entry.getValue());
                added = true;
            }
        }
        // Writes only when seeding changed something and the file was read fully, so a complete
        // or partly unread file is not rewritten.
        if (added && !failed) save();
    }

    /**
     * Appends to any list already present for the map and does not remove duplicates. Elements
     * that are not objects are skipped, and a null array adds nothing.
     */
    private static void readInto(String map, JsonArray arr) {
        if (arr == null) return;
        List<BlockPos> list = POINTS.computeIfAbsent(map, k -> new ArrayList<>());
        for (JsonElement pointEl : arr) {
            if (!pointEl.isJsonObject()) continue;
            JsonObject obj = pointEl.getAsJsonObject();
            list.add(new BlockPos(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt()));
        }
    }

    /**
     * Writes every map, including empty ones, always in the nested "maps" form, so a file in the
     * older flat "points" form is converted on its first save.
     */
    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            JsonObject maps = new JsonObject();
            for (Map.Entry<String, List<BlockPos>> entry : POINTS.entrySet()) {
                JsonArray arr = new JsonArray();
                for (BlockPos p : entry.getValue()) {
                    JsonObject obj = new JsonObject();
                    obj.addProperty("x", p.getX());
                    obj.addProperty("y", p.getY());
                    obj.addProperty("z", p.getZ());
                    arr.add(obj);
                }
                maps.add(entry.getKey(), arr);
            }
            JsonObject root = new JsonObject();
            root.add("maps", maps);
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[ScavSpawnConfig] save failed: {}", e.getMessage());
        }
    }

    /** Spawn points stored for one map (defaults seeded on first load). */
    public static List<BlockPos> getPoints(String map) {
        ensureLoaded();
        // A map with no stored points gives an empty immutable list rather than null.
        return List.copyOf(POINTS.getOrDefault(key(map), List.of()));
    }

    /** All stored spawn points across every map (in map order). */
    public static List<BlockPos> getPoints() {
        ensureLoaded();
        List<BlockPos> all = new ArrayList<>();
        POINTS.values().forEach(all::addAll);
        return List.copyOf(all);
    }

    /**
     * Returns false without saving when the exact position is already stored for that map. An
     * unknown map name creates a new list for it.
     */
    public static boolean addPoint(String map, BlockPos pos) {
        ensureLoaded();
        List<BlockPos> list = POINTS.computeIfAbsent(key(map), k -> new ArrayList<>());
        if (list.contains(pos)) return false;
        list.add(pos);
        save();
        return true;
    }

    /** Removes the stored point nearest to {@code origin} for a map; returns it, or null. */
    public static BlockPos removeNearest(String map, BlockPos origin) {
        ensureLoaded();
        List<BlockPos> list = POINTS.get(key(map));
        // Refuses when the map would be left with no points. A map with one point returns null,
        // the same result as an unknown map.
        if (list == null || list.size() <= 1) return null;
        // Compares squared distance, e.g. with points (0,0,0) and (10,0,0) and origin (3,0,0), the
        // values 9 and 49 pick the first point.
        BlockPos nearest = list.stream()
                .min(Comparator.comparingDouble(p -> p.distSqr(origin)))
                .orElse(null);
        if (nearest == null) return null;
        // remove(Object) drops the first equal entry, and addPoint keeps entries unique.
        list.remove(nearest);
        save();
        return nearest;
    }

    /** Removes the point at a global index (in {@link #getPoints()} order) from its map. */
    public static BlockPos removeAt(int index) {
        ensureLoaded();
        if (index < 0) return null;
        int offset = 0;
        // Walks the maps in order and adds up their sizes to find the one holding the index.
        // Example: with 12 points and then 15, index 14 fails 14<12, then offset becomes 12 and
        // 14<27 holds, so local index 2 of the second map is removed. An index past the total
        // returns null.
        for (List<BlockPos> list : POINTS.values()) {
            if (index < offset + list.size()) {
                if (list.size() <= 1) return null; // keep at least one point per map
                BlockPos removed = list.remove(index - offset);
                save();
                return removed;
            }
            offset += list.size();
        }
        return null;
    }

    /**
     * Calls ensureLoaded first so that a later lazy load can't replace the reset data. Then it
     * drops every map, including maps that have no defaults, and copies each default list into a
     * new ArrayList because the List.of lists can't be changed.
     */
    public static void resetDefaults() {
        ensureLoaded();
        POINTS.clear();
        DEFAULT_POINTS.forEach((map, list) -> POINTS.put(map, new ArrayList<>(list)));
        save();
    }

    /** Config-screen rows for the Scav Spawn menu tab: a count, then one row per stored point. */
    public static List<MatchConfig.ConfigOption> getOptions() {
        ensureLoaded();
        List<MatchConfig.ConfigOption> options = new ArrayList<>();
        // The count row's getter calls getPoints() each time, so it shows the current total. Its
        // setter does nothing.
        options.add(new MatchConfig.ConfigOption("spawn.count", "scav_spawn", false, 0, 1000, () -> String.valueOf(getPoints().size()), v -> {}));
        int index = 0;
        for (Map.Entry<String, List<BlockPos>> entry : POINTS.entrySet()) {
            String map = entry.getKey();
            for (int i = 0; i < entry.getValue().size(); i++) {
                // flat matches the removeAt and getPoints() index at the time the rows are built.
                // local indexes within the row's own map.
                final int flat = index++;
                final int local = i;
                options.add(new MatchConfig.ConfigOption("spawn." + flat, "scav_spawn", false, 0, 0, () -> {
                    // The getter reads the live list, so after a removal a row can show a later
                    // point, or "-" once its index passes the end of the list.
                    List<BlockPos> list = POINTS.getOrDefault(map, List.of());
                    if (local >= list.size()) return "-";
                    BlockPos p = list.get(local);
                    return map + " " + p.getX() + "," + p.getY() + "," + p.getZ();
                }, v -> {
                }));
            }
        }
        return options;
    }
}
