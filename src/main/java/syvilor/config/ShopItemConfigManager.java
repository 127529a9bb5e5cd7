/*
 * Holds an editable shop catalogue of item entries, each with a count, a price and an enabled
 * flag, kept by id in insertion order. On first server-side use it loads the JSON file, or seeds
 * one entry and writes the file if none exists. add, update and remove validate their input, bump
 * version and save. The same JSON text from toJson is written to disk and sent to players.
 * loadFromJson replaces the whole catalogue from such text, and version lets holders of older
 * copies detect a change.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.network.shop.SyncShopItemsPacket;
import syvilor.trade.BarterConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Catalogue of addable/removable shop entries. Each entry is a concrete item stack with
 * a count and BSC price. Persisted to {@code config/syvilor/shop_items.json}.
 */
public final class ShopItemConfigManager {

    public static final int MAX_PRICE = 1_000_000;
    public static final int MAX_COUNT = 999;

    /**
     * id is the catalogue key. itemId names the registry item and passes through
     * BarterConfigManager.baseItemId during validation.
     */
    public record ShopItem(String id, String itemId, int count, int priceBs, boolean enabled) {}

    private static final Logger LOGGER = LoggerFactory.getLogger(ShopItemConfigManager.class);
    private static final Map<String, ShopItem> ITEMS = new LinkedHashMap<>();
    /**
     * Incremented on each load or change, not on reads. Callers compare it with an earlier value
     * to see whether the catalogue changed.
     */
    private static int version = 0;
    private static Path file;
    private static boolean loaded = false;

    private ShopItemConfigManager() {}

    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/shop_items.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/shop_items.json");
            }
        }
        return file;
    }

    /**
     * loaded is set before the default entry is saved, because save calls toJson, which calls this
     * method again, and the early return stops that loop. On a client with no integrated server
     * nothing is read, so a catalogue received through loadFromJson stays in place.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        if (!isServerSide()) return;
        loaded = true;
        try {
            if (Files.exists(file())) {
                loadFromJson(Files.readString(file()));
            } else {
                ITEMS.put("founders_patch", new ShopItem("founders_patch", "syvilor:gold_skull_ring", 1, 500, true));
                save();
            }
        } catch (Exception e) {
            LOGGER.warn("[ShopItems] Cannot load shop_items.json: {}", e.getMessage());
        }
    }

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
            Files.writeString(file(), toJson());
        } catch (Exception e) {
            LOGGER.warn("[ShopItems] Cannot save shop_items.json: {}", e.getMessage());
        }
    }

    public static synchronized String toJson() {
        ensureLoaded();
        JsonArray arr = new JsonArray();
        for (ShopItem it : ITEMS.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("id", it.id());
            o.addProperty("itemId", it.itemId());
            o.addProperty("count", it.count());
            o.addProperty("priceBs", it.priceBs());
            o.addProperty("enabled", it.enabled());
            arr.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("items", arr);
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    public static synchronized void loadFromJson(String json) {
        // Clears and bumps version before parsing, so blank or unparsable text still leaves an
        // empty catalogue and counts as a change.
        ITEMS.clear();
        version++;
        if (json == null || json.isBlank()) return;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has("items")) return;
            for (JsonElement el : root.getAsJsonArray("items")) {
                try {
                    JsonObject o = el.getAsJsonObject();
                    // Bad numbers are clamped rather than rejected, e.g. a count of 5000 becomes
                    // 999 and a price of 0 becomes 1. A missing enabled field means enabled. A
                    // later entry with the same id replaces an earlier one.
                    ShopItem it = new ShopItem(
                            o.get("id").getAsString(), o.get("itemId").getAsString(),
                            clamp(o.get("count").getAsInt(), 1, MAX_COUNT),
                            clamp(o.get("priceBs").getAsInt(), 1, MAX_PRICE),
                            !o.has("enabled") || o.get("enabled").getAsBoolean());
                    ITEMS.put(it.id(), it);
                } catch (Exception e) {
                    LOGGER.warn("[ShopItems] Skipping malformed entry: {}", e.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[ShopItems] Cannot parse JSON: {}", e.getMessage());
        }
    }

    public static synchronized List<ShopItem> getAll() {
        ensureLoaded();
        return List.copyOf(new ArrayList<>(ITEMS.values()));
    }

    public static synchronized ShopItem get(String id) {
        ensureLoaded();
        return id == null ? null : ITEMS.get(id);
    }

    public static int version() { return version; }

    public static synchronized ShopItem add(String itemId, int count, int priceBs) {
        ensureLoaded();
        // Rejects invalid input by returning null without changing version or the file. Counts
        // must be in 1..MAX_COUNT and prices in 1..MAX_PRICE.
        if (!isValidItem(itemId) || count < 1 || count > MAX_COUNT || priceBs < 1 || priceBs > MAX_PRICE) return null;
        long stamp = System.currentTimeMillis();
        // Uses the current millisecond time as an id and steps it by one until it is unused, e.g.
        // "item_N" taken gives "item_N+1".
        String id = "item_" + stamp;
        while (ITEMS.containsKey(id)) id = "item_" + (++stamp);
        ShopItem it = new ShopItem(id, itemId, count, priceBs, true);
        ITEMS.put(id, it);
        version++;
        save();
        return it;
    }

    public static synchronized ShopItem update(String id, int count, int priceBs, boolean enabled) {
        ensureLoaded();
        ShopItem old = id == null ? null : ITEMS.get(id);
        if (old == null || count < 1 || count > MAX_COUNT || priceBs < 1 || priceBs > MAX_PRICE) return null;
        // Only count, price and enabled can change, while id and itemId are carried over. Putting
        // to an existing key keeps the entry's position in the LinkedHashMap.
        ShopItem it = new ShopItem(old.id(), old.itemId(), count, priceBs, enabled);
        ITEMS.put(id, it);
        version++;
        save();
        return it;
    }

    public static synchronized boolean remove(String id) {
        ensureLoaded();
        // An unknown or null id changes nothing and doesn't bump version.
        if (id == null || ITEMS.remove(id) == null) return false;
        version++;
        save();
        return true;
    }

    private static boolean isValidItem(String itemId) {
        if (itemId == null) return false;
        ResourceLocation rl = ResourceLocation.tryParse(BarterConfigManager.baseItemId(itemId));
        if (rl == null) return false;
        // The item registry gives air for ids it doesn't know, so the air check below rejects
        // unknown items.
        Item item = BuiltInRegistries.ITEM.get(rl);
        return item != null && item != Items.AIR;
    }

    private static int clamp(int v, int min, int max) { return Math.max(min, Math.min(max, v)); }

    public static void sendSnapshotTo(ServerPlayer player) {
        // Sends the full catalogue as JSON. toJson triggers the lazy load first.
        PacketDistributor.sendToPlayer(player, new SyncShopItemsPacket(toJson()));
    }

    public static void broadcast() {
        // Sends the same full snapshot to every connected player, typically after a change so that
        // their copies match.
        PacketDistributor.sendToAllPlayers(new SyncShopItemsPacket(toJson()));
    }
}
