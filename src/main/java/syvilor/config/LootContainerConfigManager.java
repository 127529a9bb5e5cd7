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
 * Per-container loot chance scaling, in percent of each loot table entry's own chance (100 = as
 * listed). Edited from the admin panel and persisted to {@code config/syvilor/loot_containers.json}.
 */
public final class LootContainerConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootContainerConfigManager.class);
    private static final int MAX_PERCENT = 500;

    private static final Map<LootContainerType, Integer> PERCENT = new EnumMap<>(LootContainerType.class);
    private static Path file;
    private static boolean loaded = false;

    private LootContainerConfigManager() {}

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
        loaded = true;
        try {
            if (!Files.exists(file())) return;
            JsonObject root = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
            for (LootContainerType type : LootContainerType.values()) {
                if (root.has(key(type))) PERCENT.put(type, clamp(root.get(key(type)).getAsInt()));
            }
        } catch (Exception e) {
            LOGGER.warn("[LootContainers] Cannot load loot_containers.json: {}", e.getMessage());
        }
    }

    private static void save() {
        JsonObject root = new JsonObject();
        PERCENT.forEach((type, percent) -> root.addProperty(key(type), percent));
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[LootContainers] Cannot save loot_containers.json: {}", e.getMessage());
        }
    }

    private static String key(LootContainerType type) {
        return "loot." + type.name().toLowerCase(Locale.ROOT);
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(MAX_PERCENT, percent));
    }

    private static synchronized int percentFor(LootContainerType type) {
        ensureLoaded();
        return PERCENT.getOrDefault(type, 100);
    }

    /** The entry chance for this container type, e.g. 40 at 150% gives 60. */
    public static int effectiveChance(LootContainerType type, int baseChance) {
        return (int) Math.round(baseChance * percentFor(type) / 100.0);
    }

    public static List<MatchConfig.ConfigOption> getOptions() {
        List<MatchConfig.ConfigOption> options = new ArrayList<>();
        for (LootContainerType type : LootContainerType.values()) {
            options.add(new MatchConfig.ConfigOption(key(type), "loot", false, 0, MAX_PERCENT,
                    () -> String.valueOf(percentFor(type)), v -> applyOption(key(type), v)));
        }
        return options;
    }

    /** Sets one container's percent; false for an unknown key or a value that is not a whole number. */
    public static synchronized boolean applyOption(String key, String value) {
        ensureLoaded();
        for (LootContainerType type : LootContainerType.values()) {
            if (!key(type).equals(key)) continue;
            try {
                PERCENT.put(type, clamp(Integer.parseInt(value.trim())));
            } catch (Exception e) {
                return false;
            }
            save();
            return true;
        }
        return false;
    }
}
