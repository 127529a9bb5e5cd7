/*
 * Uses reflection to map the public primitive fields of ScavAiConfig's named section objects to
 * string-keyed settings, and persists changed values as strings. applyOverrides lays saved values
 * over a freshly loaded tuning. applyOption changes the live tuning and saves it. getOptions
 * exposes each setting to the admin panel. The saved map is loaded once. The lock order is
 * ScavAiConfig.get() first, then this class.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.entity.ai.ScavAiConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Admin overrides of the scav AI tuning. Every number and switch of the tuning sections
 * (combat, grenade, cover, squad, objective, perception, medical) is an option keyed
 * {@code <section>.<field>}; changed values are persisted to {@code config/syvilor/scav_ai.json}
 * and laid over the tuning defaults when they load.
 */
public final class ScavAiConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(ScavAiConfigManager.class);
    /**
     * Each name must be a public field of ScavAiConfig; a missing one is logged and skipped.
     */
    private static final String[] SECTIONS = {"combat", "grenade", "cover", "squad", "objective", "perception", "medical"};
    /**
     * Only the admin option range carries this bound; set writes any value that parses.
     */
    private static final double MAX_VALUE = 100_000;

    /** Saved values by key, in the order they were set. */
    private static final Map<String, String> OVERRIDES = new LinkedHashMap<>();
    private static Path file;
    private static boolean loaded = false;

    private ScavAiConfigManager() {}

    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/scav_ai.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/scav_ai.json");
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
            // Every saved key is kept, even keys matching no current field, and they are written
            // back on the next save. A non-primitive value throws and ends loading.
            for (Map.Entry<String, JsonElement> e : root.entrySet()) OVERRIDES.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            LOGGER.warn("[ScavAiConfig] Cannot load scav_ai.json: {}", e.getMessage());
        }
    }

    private static void save() {
        JsonObject root = new JsonObject();
        // Values are written as JSON strings, such as "0.5" or "1".
        OVERRIDES.forEach(root::addProperty);
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[ScavAiConfig] Cannot save scav_ai.json: {}", e.getMessage());
        }
    }

    /** A tunable field and the section object holding it. */
    private record Setting(String key, Object section, Field field) {
        boolean floating() {
            // This decides whether the admin option accepts decimals.
            return field.getType() == double.class || field.getType() == float.class;
        }

        String get() {
            try {
                Object value = field.get(section);
                // Booleans read as "1" or "0", which set accepts, so a value read here
                // round-trips.
                return field.getType() == boolean.class ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
            } catch (IllegalAccessException e) {
                return "";
            }
        }

        /** Parses and stores the value; false when it does not parse. */
        boolean set(String value) {
            try {
                String v = value.trim();
                Class<?> type = field.getType();
                // An int field given "2.5" fails to parse, and set returns false.
                if (type == int.class) field.setInt(section, Integer.parseInt(v));
                else if (type == double.class) field.setDouble(section, Double.parseDouble(v));
                else if (type == float.class) field.setFloat(section, Float.parseFloat(v));
                else if (type == boolean.class) field.setBoolean(section, "1".equals(v) || "true".equalsIgnoreCase(v));
                else return false;
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Rebuilt on every call from the given instance, so each Setting points at that instance's
     * section objects.
     */
    private static List<Setting> settings(ScavAiConfig config) {
        List<Setting> out = new ArrayList<>();
        for (String name : SECTIONS) {
            try {
                Object section = ScavAiConfig.class.getField(name).get(config);
                if (section == null) continue;
                // getFields returns public fields, inherited ones included, in no guaranteed
                // order.
                for (Field field : section.getClass().getFields()) {
                    if (Modifier.isStatic(field.getModifiers())) continue;
                    Class<?> type = field.getType();
                    // Fields of other types, such as String or long, are not exposed.
                    if (type == int.class || type == double.class || type == float.class || type == boolean.class) {
                        out.add(new Setting(name + "." + field.getName(), section, field));
                    }
                }
            } catch (ReflectiveOperationException e) {
                LOGGER.warn("[ScavAiConfig] No tuning section {}", name);
            }
        }
        return out;
    }

    /** Lays the saved values over a freshly loaded tuning. */
    public static synchronized void applyOverrides(ScavAiConfig config) {
        ensureLoaded();
        for (Setting setting : settings(config)) {
            String value = OVERRIDES.get(setting.key());
            // A bad saved value is logged, and the field keeps its loaded default.
            if (value != null && !setting.set(value)) {
                LOGGER.warn("[ScavAiConfig] Ignoring bad value {} for {}", value, setting.key());
            }
        }
    }

    public static List<MatchConfig.ConfigOption> getOptions() {
        List<MatchConfig.ConfigOption> options = new ArrayList<>();
        for (Setting setting : settings(ScavAiConfig.get())) {
            // Switches get the range 0 to 1, and numbers 0 to MAX_VALUE; the getter reads the
            // field live.
            options.add(new MatchConfig.ConfigOption(setting.key(), "scav", setting.floating(), 0,
                    setting.field().getType() == boolean.class ? 1 : MAX_VALUE,
                    setting::get, v -> applyOption(setting.key(), v)));
        }
        return options;
    }

    /** Sets one tuning value on the live tuning and saves it; false for an unknown key or bad value. */
    public static boolean applyOption(String key, String value) {
        // The tuning is fetched first: loading it takes its own lock and then this class's.
        ScavAiConfig config = ScavAiConfig.get();
        synchronized (ScavAiConfigManager.class) {
            ensureLoaded();
            for (Setting setting : settings(config)) {
                if (!setting.key().equals(key)) continue;
                if (!setting.set(value)) return false;
                // Stores the value read back from the field, so "true" is saved as "1" and "07" as
                // "7".
                OVERRIDES.put(key, setting.get());
                // This rewrites the whole file; a write failure is only logged, so the call still
                // returns true.
                save();
                return true;
            }
            return false;
        }
    }
}
