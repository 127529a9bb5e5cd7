/*
 * Keeps a multiplier per container type in a map loaded lazily from JSON on first use. The map is
 * written back whole after each successful change. multiplierFor and applyOption lock on the class
 * and load the file first. getOptions exposes each type as an admin option whose getter and setter
 * go back through those methods. A type missing from the map uses 1.0.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.loot.LootContainerType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-container loot chance multiplier applied to each loot table entry's own chance (1.0 = as
 * listed, 0.5 = half). Edited from the admin panel and persisted to
 * {@code config/syvilor/loot_containers.json}.
 */
public final class LootContainerConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootContainerConfigManager.class);
    /**
     * Upper bound for stored multipliers and for the admin option range.
     */
    private static final double MAX_MULTIPLIER = 5.0;

    private static final Map<LootContainerType, Double> MULTIPLIERS = new EnumMap<>(LootContainerType.class);
    private static Path file;
    private static boolean loaded = false;

    private LootContainerConfigManager() {}

    /**
     * The path is resolved once. If FMLPaths throws, it falls back to a path relative to the
     * working directory.
     */
    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/loot_containers.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/loot_containers.json");
            }
        }
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // The flag is set before reading, so a missing or broken file is not retried; any
        // multipliers parsed before a failure stay in the map.
        loaded = true;
        try {
            if (!Files.exists(file())) return;
            JsonObject root = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
            for (LootContainerType type : LootContainerType.values()) {
                // Hand-edited values are clamped on load. A non-numeric value throws and ends
                // loading, so types after it in enum order keep 1.0.
                if (root.has(key(type))) MULTIPLIERS.put(type, clamp(root.get(key(type)).getAsDouble()));
            }
        } catch (Exception e) {
            LOGGER.warn("[LootContainers] Cannot load loot_containers.json: {}", e.getMessage());
        }
    }

    private static void save() {
        JsonObject root = new JsonObject();
        // Only types with an explicit multiplier are written; types left at the default stay
        // absent from the file.
        MULTIPLIERS.forEach((type, multiplier) -> root.addProperty(key(type), multiplier));
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[LootContainers] Cannot save loot_containers.json: {}", e.getMessage());
        }
    }

    private static String key(LootContainerType type) {
        // Lower-cased with Locale.ROOT, so the key is the same in every locale.
        return "loot." + type.name().toLowerCase(Locale.ROOT);
    }

    private static double clamp(double multiplier) {
        // 7 gives 5.0, -1 gives 0.0 and infinity gives 5.0. NaN would pass through min and max
        // unchanged, so it is mapped to 1.0 explicitly.
        return Double.isNaN(multiplier) ? 1.0 : Math.max(0.0, Math.min(MAX_MULTIPLIER, multiplier));
    }

    private static synchronized double multiplierFor(LootContainerType type) {
        ensureLoaded();
        return MULTIPLIERS.getOrDefault(type, 1.0);
    }

    /** The entry chance for this container type, e.g. 40 at 1.5 gives 60. */
    public static int effectiveChance(LootContainerType type, int baseChance) {
        // The result is not capped: 33 at 0.5 gives 16.5, which rounds to 17, and 80 at 5.0 gives
        // 400.
        return (int) Math.round(baseChance * multiplierFor(type));
    }

    public static List<MatchConfig.ConfigOption> getOptions() {
        List<MatchConfig.ConfigOption> options = new ArrayList<>();
        for (LootContainerType type : LootContainerType.values()) {
            // A decimal option ranging from 0 to MAX_MULTIPLIER; the getter reads the live
            // multiplier each time it is called.
            options.add(new MatchConfig.ConfigOption(key(type), "loot", true, 0, MAX_MULTIPLIER,
                    () -> String.valueOf(multiplierFor(type)), v -> applyOption(key(type), v)));
        }
        return options;
    }

    /** Sets one container's multiplier; false for an unknown key or a value that is not a number. */
    public static synchronized boolean applyOption(String key, String value) {
        ensureLoaded();
        for (LootContainerType type : LootContainerType.values()) {
            if (!key(type).equals(key)) continue;
            try {
                // A null or unparseable value lands in the catch and returns false without saving;
                // an out-of-range number is clamped and accepted.
                MULTIPLIERS.put(type, clamp(Double.parseDouble(value.trim())));
            } catch (Exception e) {
                return false;
            }
            // A write failure is only logged, so true still means the value is live in memory.
            save();
            return true;
        }
        return false;
    }
}
