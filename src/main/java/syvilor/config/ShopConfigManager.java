/*
 * Keeps the enabled flag and the BS price for a fixed list of shop products. Defaults come from
 * DEFAULTS, and overrides come from a flat JSON object keyed by option names such as
 * "bs_coins_500.priceBs". The defaults are always put into the concurrent maps. The overrides file
 * is read only where a server runs: a dedicated server or a client hosting singleplayer. Menu rows
 * are built once and route through applyOption, which validates a value, updates the live maps,
 * records the accepted string in OVERRIDES and rewrites the file.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Config-menu backed shop defaults. Product ids are fixed; this store only
 * controls enabled/price.
 */
public final class ShopConfigManager {
    /**
     * Default state of one product. key is the product id without any option suffix.
     */
    private record ProductDefault(String key, int priceBs, boolean enabled) {}

    private static final Logger LOGGER = LoggerFactory.getLogger(ShopConfigManager.class);
    private static final String FILE_NAME = "syvilor/shop_overrides.json";
    private static final List<ProductDefault> DEFAULTS = List.of(
            product("left_behind_edition", 0),
            product("prepare_for_extraction_edition", 0),
            product("edge_of_darkness_edition", 0),
            product("stash_bundle_80_80", 10500),
            product("stash_bundle_60_80", 8100),
            product("stash_bundle_40_80", 5550),
            product("stash_bundle_20_80", 2850),
            product("stash_expansion_x4", 600),
            product("stash_expansion_x2", 300),
            product("bs_coins_500", 500),
            product("bs_coins_1100", 1100),
            product("bs_coins_2300", 2300),
            product("bs_coins_4000", 4000),
            product("bs_coins_6000", 6000),
            product("bs_coins_12500", 12500)
    );

    /**
     * Live values by product key. Seeded with putIfAbsent so that later overrides are not
     * replaced.
     */
    private static final Map<String, Integer> PRICES = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> ENABLED = new ConcurrentHashMap<>();
    /**
     * Option key to string value, exactly as written to the file. It holds only values that were
     * accepted, so untouched products don't appear in the file.
     */
    private static final Map<String, String> OVERRIDES = new ConcurrentHashMap<>();
    /**
     * Static initialisers run in the order they are written, so DEFAULTS must be declared above
     * this line for buildOptions to see the products.
     */
    private static final List<MatchConfig.ConfigOption> OPTIONS = buildOptions();
    private static Path file;
    private static boolean loaded = false;

    private ShopConfigManager() {}

    private static ProductDefault product(String key, int priceBs) {
        return new ProductDefault(key, priceBs, true);
    }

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
     * On a client without an integrated server, defaults are seeded but loaded stays false, so
     * each later call checks again and reads the file once a server side is available.
     */
    private static synchronized void ensureLoaded() {
        if (loaded) return;
        for (ProductDefault d : DEFAULTS) {
            PRICES.putIfAbsent(d.key(), d.priceBs());
            ENABLED.putIfAbsent(d.key(), d.enabled());
        }
        if (!isServerSide()) return;
        loaded = true;
        try {
            if (Files.exists(file())) {
                JsonElement el = JsonParser.parseString(Files.readString(file()));
                if (el.isJsonObject()) {
                    for (var e : el.getAsJsonObject().entrySet()) {
                        // Each value must be a JSON primitive. A nested value throws, and the
                        // catch below then stops reading the rest of the file.
                        if (applyLoaded(e.getKey(), e.getValue().getAsString())) {
                            OVERRIDES.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[ShopConfig] Cannot load {}: {}", FILE_NAME, e.getMessage());
        }
    }

    /**
     * Dedicated servers are server side. A client counts only while it hosts an integrated server,
     * and any error reaching the client instance counts as not server side.
     */
    private static boolean isServerSide() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            JsonObject root = new JsonObject();
            // Writes only the override entries, not the full product state.
            for (var e : OVERRIDES.entrySet()) root.addProperty(e.getKey(), e.getValue());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[ShopConfig] Cannot save {}: {}", FILE_NAME, e.getMessage());
        }
    }

    /**
     * The key is the bare product id. For unknown ids the fallback is used, and the result is
     * floored at zero, e.g. a fallback of -3 returns 0.
     */
    public static int priceBs(String key, int fallback) {
        ensureLoaded();
        return Math.max(0, PRICES.getOrDefault(key, fallback));
    }

    public static boolean enabled(String key, boolean fallback) {
        ensureLoaded();
        return ENABLED.getOrDefault(key, fallback);
    }

    /** Config-screen rows for the Shop tab. */
    public static List<MatchConfig.ConfigOption> getOptions() {
        return OPTIONS;
    }

    /** Apply a string new value from the menu; persists only accepted values. */
    public static boolean applyOption(String key, String value) {
        ensureLoaded();
        if (!applyLoaded(key, value)) return false;
        // Stores the normalised value from getValue rather than the raw input, e.g. "-5" for a
        // price is saved as "0" and " 7" for enabled is saved as "1".
        OVERRIDES.put(key, getValue(key));
        save();
        return true;
    }

    private static List<MatchConfig.ConfigOption> buildOptions() {
        List<MatchConfig.ConfigOption> opts = new ArrayList<>();
        for (ProductDefault d : DEFAULTS) {
            opts.add(new MatchConfig.ConfigOption(d.key() + ".enabled", "shop",
                    false, 0, 1, () -> getValue(d.key() + ".enabled"),
                    v -> { if (!applyOption(d.key() + ".enabled", v)) LOGGER.warn("[ShopConfig] Invalid enabled {}", d.key()); }));
            opts.add(new MatchConfig.ConfigOption(d.key() + ".priceBs", "shop",
                    false, 0, 1_000_000, () -> getValue(d.key() + ".priceBs"),
                    v -> { if (!applyOption(d.key() + ".priceBs", v)) LOGGER.warn("[ShopConfig] Invalid price {}", d.key()); }));
        }
        return List.copyOf(opts);
    }

    /**
     * Answers in option form: "1"/"0" for an enabled key, or the price as a decimal string. Keys
     * without a known product and suffix return "".
     */
    private static String getValue(String key) {
        ensureLoaded();
        ProductDefault product = productForKey(key);
        if (product == null) return "";
        if (key.endsWith(".enabled")) {
            return ENABLED.getOrDefault(product.key(), product.enabled()) ? "1" : "0";
        }
        return String.valueOf(PRICES.getOrDefault(product.key(), product.priceBs()));
    }

    /**
     * Parses the trimmed text as an int, so non-numeric text is rejected. For an enabled key, any
     * non-zero value means enabled, e.g. "2" becomes true. For a price key, the value is clamped
     * to 0..1,000,000, e.g. "2000000" becomes 1000000.
     */
    private static boolean applyLoaded(String key, String value) {
        ProductDefault product = productForKey(key);
        if (product == null) return false;
        try {
            int parsed = Integer.parseInt(value.trim());
            if (key.endsWith(".enabled")) {
                ENABLED.put(product.key(), parsed != 0);
                return true;
            }
            if (key.endsWith(".priceBs")) {
                PRICES.put(product.key(), Math.max(0, Math.min(1_000_000, parsed)));
                return true;
            }
        } catch (NumberFormatException ignored) {
            return false;
        }
        return false;
    }

    /**
     * Strips the option suffix and then searches DEFAULTS linearly, e.g.
     * "stash_expansion_x2.priceBs" becomes "stash_expansion_x2". Ids not in DEFAULTS return null,
     * which makes them unconfigurable.
     */
    private static ProductDefault productForKey(String optionKey) {
        String productKey;
        if (optionKey.endsWith(".enabled")) {
            productKey = optionKey.substring(0, optionKey.length() - ".enabled".length());
        } else if (optionKey.endsWith(".priceBs")) {
            productKey = optionKey.substring(0, optionKey.length() - ".priceBs".length());
        } else {
            return null;
        }
        for (ProductDefault d : DEFAULTS) {
            if (d.key().equals(productKey)) return d;
        }
        return null;
    }
}
