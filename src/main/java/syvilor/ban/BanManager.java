/*
 * Keeps banned UUIDs in a map that is filled lazily from a JSON file on first use and rewritten in
 * full whenever a ban is added or removed. Every public method calls ensureLoaded first. Every
 * access to the map and the file happens under the BanManager class lock, through static
 * synchronized methods or the block in ban. ban records and saves the entry, then disconnects the
 * target with the reason and who banned them.
 */
package syvilor.ban;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Permanent bans set from the admin panel, persisted to {@code config/syvilor/bans.json}. A ban
 * kicks the player at once; the login handler refuses banned players afterwards.
 */
public final class BanManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BanManager.class);

    public record BanEntry(UUID uuid, String name, String reason, String bannedBy, long bannedAt) {}

    /**
     * Insertion order is kept, so getBans and the saved file list bans in the order they were
     * first added. Banning the same UUID again replaces the entry in its old place.
     */
    private static final Map<UUID, BanEntry> BANS = new LinkedHashMap<>();
    /**
     * Resolved on first use and reused for both reading and writing.
     */
    private static Path file;
    private static boolean loaded = false;

    private BanManager() {}

    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/bans.json");
            } catch (Exception e) {
                // Falls back to a path relative to the working directory when the FML config
                // directory cannot be resolved.
                file = Path.of("config/syvilor/bans.json");
            }
        }
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing, unreadable or malformed file is tried only once. The
        // map then starts empty, and the next save writes only what is in memory.
        loaded = true;
        try {
            if (!Files.exists(file())) return;
            JsonObject root = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
            if (!root.has("bans")) return;
            for (JsonElement el : root.getAsJsonArray("bans")) {
                try {
                    JsonObject o = el.getAsJsonObject();
                    BanEntry entry = new BanEntry(UUID.fromString(o.get("uuid").getAsString()),
                            o.get("name").getAsString(), o.get("reason").getAsString(),
                            o.get("bannedBy").getAsString(), o.get("bannedAt").getAsLong());
                    BANS.put(entry.uuid(), entry);
                } catch (Exception e) {
                    // An entry missing a field or holding an invalid UUID is skipped without
                    // dropping the rest.
                    LOGGER.warn("[Bans] Skipping unreadable ban entry: {}", e.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[Bans] Cannot load bans.json: {}", e.getMessage());
        }
    }

    private static void save() {
        JsonArray arr = new JsonArray();
        for (BanEntry ban : BANS.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("uuid", ban.uuid().toString());
            o.addProperty("name", ban.name());
            o.addProperty("reason", ban.reason());
            o.addProperty("bannedBy", ban.bannedBy());
            o.addProperty("bannedAt", ban.bannedAt());
            arr.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("bans", arr);
        try {
            // Creates the syvilor config folder when absent. A failed write is only logged, and
            // the change still holds in memory until restart.
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[Bans] Cannot save bans.json: {}", e.getMessage());
        }
    }

    public static synchronized boolean isBanned(UUID uuid) {
        ensureLoaded();
        return BANS.containsKey(uuid);
    }

    /** The ban record, or null when the player is not banned. */
    public static synchronized BanEntry getBan(UUID uuid) {
        ensureLoaded();
        return BANS.get(uuid);
    }

    public static synchronized List<BanEntry> getBans() {
        ensureLoaded();
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(BANS.values());
    }

    /** Bans the player permanently and disconnects them. */
    public static BanEntry ban(ServerPlayer target, String reason, String bannedBy) {
        BanEntry entry = new BanEntry(target.getUUID(), target.getGameProfile().getName(),
                reason == null || reason.isBlank() ? "-" : reason, bannedBy, System.currentTimeMillis());
        // Uses the same monitor as the static synchronized methods; the disconnect below runs
        // after the lock is released.
        synchronized (BanManager.class) {
            ensureLoaded();
            BANS.put(entry.uuid(), entry);
            save();
        }
        target.connection.disconnect(Component.literal("§cคุณถูกแบนจากเซิร์ฟเวอร์\n\n§7เหตุผล: §f" + entry.reason()
                + "\n§7แบนโดย: §f" + entry.bannedBy()));
        return entry;
    }

    public static synchronized void unban(UUID uuid) {
        ensureLoaded();
        // The file is rewritten only when a ban was actually removed.
        if (BANS.remove(uuid) != null) save();
    }
}
