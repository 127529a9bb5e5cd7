package syvilor.api;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Where the web backend is and how the mod authenticates to it. Each value comes from a setting:
 * the JVM property {@code syvilor.api.<name>}, else the environment variable
 * {@code SYVILOR_API_<NAME>}, else {@code <name>} in {@code config/syvilor/api.properties}
 * (names: baseUrl, key, storeUrl). There is no built-in address; without a base URL and key the
 * web calls are skipped.
 */
public final class ApiConfig {
    private static final Logger LOGGER = LogManager.getLogger();

    private static final Properties FILE = loadFile();

    /** Backend root, without a trailing slash; empty when not set. */
    public static final String BASE_URL = stripSlash(setting("baseUrl", "SYVILOR_API_BASE_URL"));
    /** Sent as X-Mod-Api-Key with every backend request; empty when not set. */
    public static final String MOD_API_KEY = setting("key", "SYVILOR_API_KEY");
    /** Web store page opened from the shop; empty when not set. */
    public static final String STORE_URL = setting("storeUrl", "SYVILOR_API_STORE_URL");

    private ApiConfig() {}

    public static boolean isConfigured() {
        return !BASE_URL.isEmpty() && !MOD_API_KEY.isEmpty();
    }

    /** Logs whether the backend is configured, and where; the key itself is never logged. */
    public static void logStatus() {
        if (isConfigured()) {
            LOGGER.info("[API] Web backend: {} (key set)", BASE_URL);
        } else {
            LOGGER.warn("[API] Web backend not configured (set syvilor.api.baseUrl and syvilor.api.key); web calls are skipped");
        }
    }

    private static String setting(String name, String env) {
        String value = System.getProperty("syvilor.api." + name);
        if (value == null || value.isBlank()) value = System.getenv(env);
        if (value == null || value.isBlank()) value = FILE.getProperty(name);
        return value == null ? "" : value.trim();
    }

    private static String stripSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static Properties loadFile() {
        Properties props = new Properties();
        try {
            Path file = FMLPaths.CONFIGDIR.get().resolve("syvilor/api.properties");
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    props.load(reader);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[API] Cannot read api.properties: {}", e.getMessage());
        }
        return props;
    }
}
