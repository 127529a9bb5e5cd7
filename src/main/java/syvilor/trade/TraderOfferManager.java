/*
 * Keeps admin overrides to trader offers in one static map, keyed by trader, side and item. On the
 * server the map is read lazily from the config file on first use, and the file is rewritten after
 * each successful addOffer, removeOffer or setPrice. A client never touches the file and gets its
 * map through loadFromJson instead. applyOverrides merges the map into a trader list, and toJson,
 * sendSnapshotTo and broadcast ship the whole map as JSON. Every public method that reads or
 * changes the map is synchronized on the class.
 */
package syvilor.trade;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.gui.trade.TraderData;
import syvilor.network.trade.SyncTraderOverridesPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Admin changes to the built-in trader offers: added offers, removed offers and new prices, per
 * trader and side ("SELL" = the trader sells, anything else = the trader buys). Read and written
 * as config/syvilor/trader_offers.json on the server and sent to clients as JSON; TraderData
 * applies them whenever it rebuilds its trader list.
 */
public final class TraderOfferManager {
    private static final Logger LOGGER = LogManager.getLogger();

    /** One changed offer. A removed entry hides the trader's offer of that item on that side. */
    private record OfferOverride(String traderId, String side, String itemId, int price, int minLevel,
                                 String currency, boolean removed) {}

    /** Keyed by traderId|side|itemId, in the order the changes were made. */
    private static final Map<String, OfferOverride> OVERRIDES = new LinkedHashMap<>();
    private static Path file;
    /**
     * Stays false on a client, so each ensureLoaded call there runs the side check again.
     */
    private static boolean loaded = false;

    private TraderOfferManager() {}

    /**
     * Caches the path on first call; if the config directory lookup throws, a path relative to the
     * working directory is used instead.
     */
    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/trader_offers.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/trader_offers.json");
            }
        }
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Clients never read the file; they receive the overrides through loadFromJson.
        if (!isServerSide()) return;
        // Set before reading, so a missing or broken file leaves an empty map and is not read
        // again.
        loaded = true;
        OVERRIDES.clear();
        try {
            if (Files.exists(file())) loadFromJson(Files.readString(file()));
        } catch (Exception e) {
            LOGGER.warn("[TraderOffers] Cannot load trader_offers.json: {}", e.getMessage());
        }
    }

    /**
     * True on a dedicated server or on a client hosting an integrated world; a client joined to a
     * remote server gets false, and any failure to reach the client instance also gives false.
     */
    private static boolean isServerSide() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Writes the whole map after each change; creating the folder first lets the first save work
     * on a fresh config. A failed write is only logged, so the in-memory change still stands.
     */
    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), toJson());
        } catch (Exception e) {
            LOGGER.warn("[TraderOffers] Cannot save trader_offers.json: {}", e.getMessage());
        }
    }

    /**
     * Only the exact string SELL stays; anything else, including null or lowercase sell, becomes
     * BUY.
     */
    private static String side(String side) {
        return "SELL".equals(side) ? "SELL" : "BUY";
    }

    /**
     * For example trader t1, side sell and item minecraft:stone give t1|BUY|minecraft:stone, since
     * the side is normalized first.
     */
    private static String key(String traderId, String side, String itemId) {
        return traderId + "|" + side(side) + "|" + itemId;
    }

    /**
     * Writes every override, removed ones included, in map order as one object holding an
     * overrides array, the same shape loadFromJson reads.
     */
    public static synchronized String toJson() {
        ensureLoaded();
        JsonArray arr = new JsonArray();
        for (OfferOverride o : OVERRIDES.values()) {
            JsonObject jo = new JsonObject();
            jo.addProperty("traderId", o.traderId());
            jo.addProperty("side", o.side());
            jo.addProperty("itemId", o.itemId());
            jo.addProperty("price", o.price());
            jo.addProperty("minLevel", o.minLevel());
            jo.addProperty("currency", o.currency());
            jo.addProperty("removed", o.removed());
            arr.add(jo);
        }
        JsonObject root = new JsonObject();
        root.add("overrides", arr);
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    public static synchronized void loadFromJson(String json) {
        // Replaces rather than merges: because the map is cleared first, blank input, a root
        // without overrides, or JSON that fails to parse all leave an empty map.
        OVERRIDES.clear();
        if (json == null || json.isBlank()) return;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            if (!root.has("overrides")) return;
            for (JsonElement el : root.getAsJsonArray("overrides")) {
                // Each entry is read on its own, so a missing traderId, side, itemId or price, or
                // a wrong type, skips only that entry.
                try {
                    JsonObject o = el.getAsJsonObject();
                    // Price is clamped to at least 0 and minLevel to at least 1 (default 1);
                    // currency defaults to RUB and is only checked against the enum when applied;
                    // removed defaults to false.
                    OfferOverride override = new OfferOverride(
                            o.get("traderId").getAsString(), side(o.get("side").getAsString()),
                            o.get("itemId").getAsString(),
                            Math.max(0, o.get("price").getAsInt()),
                            o.has("minLevel") ? Math.max(1, o.get("minLevel").getAsInt()) : 1,
                            o.has("currency") ? o.get("currency").getAsString() : "RUB",
                            o.has("removed") && o.get("removed").getAsBoolean());
                    // A repeated key overwrites the earlier entry but keeps that entry's place in
                    // the order.
                    OVERRIDES.put(key(override.traderId(), override.side(), override.itemId()), override);
                } catch (Exception e) {
                    LOGGER.warn("[TraderOffers] Skipping bad entry: {}", e.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[TraderOffers] Cannot parse JSON: {}", e.getMessage());
        }
    }

    /** Adds (or replaces) the trader's offer of an item. False for an unknown item or a bad price or level. */
    public static synchronized boolean addOffer(String traderId, String side, String itemId, int price,
                                                int minLevel, String currency) {
        ensureLoaded();
        // The trader need not offer the item already, so this both adds new offers and replaces
        // existing ones; the item must resolve to a non-air registry item.
        if (traderId == null || resolve(itemId) == null || price <= 0 || minLevel < 1) return false;
        // Currency goes through the enum, so an unknown or null name is stored as RUB. Nothing is
        // sent to clients here; broadcast does that.
        OVERRIDES.put(key(traderId, side, itemId),
                new OfferOverride(traderId, side(side), itemId, price, minLevel, currency(currency).name(), false));
        save();
        return true;
    }

    public static synchronized boolean removeOffer(String traderId, String side, String itemId) {
        ensureLoaded();
        // Fails unless findOffer sees the offer in the trader's current list.
        if (traderId == null || itemId == null || findOffer(traderId, side, itemId) == null) return false;
        // Stores a removed marker instead of deleting, so a built-in offer stays hidden after a
        // reload; the marker also replaces any added override under the same key.
        OVERRIDES.put(key(traderId, side, itemId),
                new OfferOverride(traderId, side(side), itemId, 0, 1, "RUB", true));
        save();
        return true;
    }

    /** Sets a new price on an offer the trader has now. False for a price of 0 or less or a missing offer. */
    public static synchronized boolean setPrice(String traderId, String side, String itemId, int price) {
        ensureLoaded();
        if (price <= 0) return false;
        TraderData.Offer offer = findOffer(traderId, side, itemId);
        if (offer == null) return false;
        // Keeps the offer's current level and currency, so only the price changes.
        OVERRIDES.put(key(traderId, side, itemId), new OfferOverride(traderId, side(side), itemId, price,
                offer.minLevel(), offer.currency().name(), false));
        save();
        return true;
    }

    /** The trader's current offer of the item on that side, overrides included, or null. */
    private static TraderData.Offer findOffer(String traderId, String side, String itemId) {
        // An unknown or null trader id simply matches nothing and gives null.
        for (TraderData.Trader trader : TraderData.getAll()) {
            if (!trader.id().equals(traderId)) continue;
            for (TraderData.Offer offer : "SELL".equals(side(side)) ? trader.sells() : trader.buys()) {
                if (itemId(offer).equals(itemId)) return offer;
            }
        }
        return null;
    }

    /** The traders with every override applied: removed offers dropped, changed ones replaced, new ones added. */
    public static synchronized List<TraderData.Trader> applyOverrides(List<TraderData.Trader> traders) {
        ensureLoaded();
        // With no overrides the input list itself is returned; otherwise the result is an
        // immutable list of rebuilt traders with their other fields copied unchanged.
        if (OVERRIDES.isEmpty()) return traders;
        List<TraderData.Trader> out = new ArrayList<>(traders.size());
        for (TraderData.Trader t : traders) {
            out.add(new TraderData.Trader(t.id(), t.name(), t.maxLevel(), t.description(), t.faction(),
                    apply(t.id(), "SELL", t.sells()), apply(t.id(), "BUY", t.buys()), t.levelReq(), t.repReq()));
        }
        return List.copyOf(out);
    }

    /**
     * Base offers with any override are dropped, then each non-removed override for this trader
     * and side is appended in map order. Example: base A, B, C with B repriced, C removed and D
     * added gives A, B at the new price, D.
     */
    private static List<TraderData.Offer> apply(String traderId, String side, List<TraderData.Offer> offers) {
        List<TraderData.Offer> result = new ArrayList<>();
        for (TraderData.Offer offer : offers) {
            OfferOverride o = OVERRIDES.get(key(traderId, side, itemId(offer)));
            if (o == null) result.add(offer);
        }
        for (OfferOverride o : OVERRIDES.values()) {
            if (o.removed() || !o.traderId().equals(traderId) || !o.side().equals(side)) continue;
            Item item = resolve(o.itemId());
            // An override whose item no longer resolves is left out.
            if (item == null) continue;
            result.add(new TraderData.Offer(() -> item, o.price(), o.minLevel(), currency(o.currency())));
        }
        return result;
    }

    private static String itemId(TraderData.Offer offer) {
        // The full namespace:path id, such as minecraft:stone; override keys compare this text
        // exactly.
        return BuiltInRegistries.ITEM.getKey(offer.item().get()).toString();
    }

    private static Item resolve(String itemId) {
        ResourceLocation rl = itemId == null ? null : ResourceLocation.tryParse(itemId);
        if (rl == null) return null;
        Item item = BuiltInRegistries.ITEM.get(rl);
        // The item registry returns air for an unknown id, so air counts as not found, like a null
        // or unparsable id.
        return item == null || item == Items.AIR ? null : item;
    }

    private static TraderData.Currency currency(String name) {
        try {
            // Any name that is not an enum constant, null included, maps to RUB.
            return TraderData.Currency.valueOf(name);
        } catch (Exception e) {
            return TraderData.Currency.RUB;
        }
    }

    public static void sendSnapshotTo(ServerPlayer player) {
        // Sends the whole current map as one JSON text, not just recent changes.
        PacketDistributor.sendToPlayer(player, new SyncTraderOverridesPacket(toJson()));
    }

    public static void broadcast() {
        // Sends the same full snapshot to every connected player.
        PacketDistributor.sendToAllPlayers(new SyncTraderOverridesPacket(toJson()));
    }
}
