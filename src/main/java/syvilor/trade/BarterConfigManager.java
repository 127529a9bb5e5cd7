/*
 * Keeps the server-wide list of barter offers in memory, loads it lazily from a JSON file under
 * the config directory the first time a query or edit runs on a server side, and rewrites the
 * whole file after each successful add, update or remove. Every add and update goes through
 * buildOffer, which checks the trader and items against the trader table and item registry, clamps
 * the unlock level and merges duplicate inputs. The JSON text from toJson is what gets saved and
 * what the snapshot methods send to players, and loadFromJson parses that same format back. It
 * also splits item ids that carry a preset suffix, builds output stacks, and estimates a
 * reputation value for an offer's inputs from trader buy prices.
 */
package syvilor.trade;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.network.trade.SyncBarterConfigPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ของ/ค่าของดีลแลกเปลี่ยน - โหลดจากไฟล์เฉพาะฝั่งเซิร์ฟ (แชร์กันข้ามผู้เล่น).
 * อ่าน/เขียน config/syvilor/barter_offers.json
 */
public final class BarterConfigManager {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * Per-item value used by estimateRepValueRubles when the id does not resolve to a registered
     * item, or when no trader buy offer for it has a positive price.
     */
    private static final int DEFAULT_REP_VALUE_RUBLES = 10_000;
    public static final String ANY_DOGTAG_ITEM_ID = "syvilor:any_dogtag";

    // repValueRubles: ถ้า > 0 แปลว่ากำหนดมูลค่าชื่อเสียงของ input รายการนี้เอง ค่า 0 = ใช้ราคาตลาดอัตโนมัติ
    // minDogtagLevel: ถ้า itemId เป็น syvilor:any_dogtag จะต้องใช้ dog tag ที่มีเลเวลอย่างน้อยเท่านี้
    public record BarterInput(String itemId, int count, int repValueRubles, int minDogtagLevel) {
        public BarterInput(String itemId, int count, int repValueRubles) {
            this(itemId, count, repValueRubles, 0);
        }
        public BarterInput(String itemId, int count) { this(itemId, count, 0, 0); }
    }
    /** minLevel = เลเวลขั้นต่ำของ trader ที่ปลดล็อกเทรดดีลนี้ (1..maxLevel ของ trader) */
    public record BarterOffer(String id, String traderId, List<BarterInput> inputs,
                              String outputItemId, int outputCount, int minLevel) {}

    /**
     * Keyed by offer id; LinkedHashMap keeps insertion order, so toJson, getAll and getForTrader
     * list offers in load or add order, and replacing an existing id with put keeps its place.
     */
    private static final Map<String, BarterOffer> OFFERS = new LinkedHashMap<>();
    /**
     * Resolved once by file() and cached for every later read and write.
     */
    private static Path file;
    private static boolean loaded = false;

    /**
     * Separates a base item id from a preset id, e.g. "ns:item#build" has base "ns:item" and
     * preset "build".
     */
    public static final char PRESET_SEPARATOR = '#';

    private BarterConfigManager() {}

    private static Path file() {
        if (file == null) {
            try {
                // If the loader's config path cannot be read, falls back to a path relative to the
                // working directory.
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/barter_offers.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/barter_offers.json");
            }
        }
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // On a client that is not hosting a singleplayer world, nothing is read and loaded stays
        // false, so the check runs again on the next call.
        if (!isServerSide()) return;
        // Set before reading, so a failed read is never retried. After a failed read OFFERS stays
        // empty until loadFromJson is called again.
        loaded = true;
        try {
            // A missing file leaves OFFERS empty with no warning.
            if (Files.exists(file())) loadFromJson(Files.readString(file()));
        } catch (Exception e) {
            LOGGER.warn("[BarterConfig] ไม่สามารถโหลดไฟล์ barter_offers ได้: {}", e.getMessage());
        }
    }

    private static boolean isServerSide() {
        // A dedicated server is detected from the dist. Otherwise the client instance is asked
        // whether it hosts an integrated server; catching Throwable also covers client classes
        // failing to load.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable ignored) { return false; }
    }

    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            // Overwrites the file with the full map from toJson. A failed write is only logged,
            // and the in-memory change stays.
            Files.writeString(file(), toJson());
        } catch (Exception e) {
            LOGGER.warn("[BarterConfig] บันทึกไฟล์ barter_offers ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    // === ซีเรียลไลซ์ (ส่งให้ client) ===
    public static String toJson() {
        ensureLoaded();
        JsonObject root = new JsonObject();
        JsonArray offers = new JsonArray();
        for (BarterOffer o : OFFERS.values()) {
            JsonObject jo = new JsonObject();
            jo.addProperty("id", o.id());
            jo.addProperty("traderId", o.traderId());
            JsonArray inputs = new JsonArray();
            for (BarterInput in : o.inputs()) {
                JsonObject io = new JsonObject();
                io.addProperty("itemId", in.itemId());
                io.addProperty("count", in.count());
                // Overrides of 0 are left out; loadFromJson reads a missing key back as 0, so a
                // save and reload keeps the same values.
                if (in.repValueRubles() > 0) io.addProperty("repValueRubles", in.repValueRubles());
                if (in.minDogtagLevel() > 0) io.addProperty("minDogtagLevel", in.minDogtagLevel());
                inputs.add(io);
            }
            jo.add("inputs", inputs);
            jo.addProperty("outputItemId", o.outputItemId());
            jo.addProperty("outputCount", o.outputCount());
            jo.addProperty("minLevel", o.minLevel());
            offers.add(jo);
        }
        root.add("offers", offers);
        // The same pretty-printed string is written to disk by save and sent to clients by the
        // snapshot methods.
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    public static void loadFromJson(String json) {
        // Clears before parsing, so blank or malformed text leaves no offers. An offer that fails
        // to parse is logged and skipped, and the others still load.
        OFFERS.clear();
        if (json == null || json.isBlank()) return;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Text without an "offers" key parses to an empty map.
            if (root.has("offers")) {
                for (JsonElement el : root.getAsJsonArray("offers")) {
                    try {
                        JsonObject o = el.getAsJsonObject();
                        List<BarterInput> inputs = new ArrayList<>();
                        if (o.has("inputs")) {
                            for (JsonElement ie : o.getAsJsonArray("inputs")) {
                                JsonObject io = ie.getAsJsonObject();
                                // count is raised to at least 1, the overrides to at least 0. A
                                // missing itemId or count throws and skips the whole offer.
                                inputs.add(new BarterInput(
                                        io.get("itemId").getAsString(),
                                        Math.max(1, io.get("count").getAsInt()),
                                        io.has("repValueRubles") ? Math.max(0, io.get("repValueRubles").getAsInt()) : 0,
                                        io.has("minDogtagLevel") ? Math.max(0, io.get("minDogtagLevel").getAsInt()) : 0));
                            }
                        }
                        // Loaded offers do not pass through buildOffer: minLevel is only raised to
                        // at least 1, not capped by the trader's maxLevel, and the trader and item
                        // ids are not checked.
                        int minLevel = o.has("minLevel") ? o.get("minLevel").getAsInt() : 1;
                        // When two offers share an id, the later one replaces the earlier but
                        // keeps its position.
                        OFFERS.put(o.get("id").getAsString(), new BarterOffer(
                                o.get("id").getAsString(), o.get("traderId").getAsString(),
                                inputs, o.get("outputItemId").getAsString(),
                                Math.max(1, o.get("outputCount").getAsInt()),
                                Math.max(1, minLevel)));
                    } catch (Exception ex) {
                        LOGGER.warn("[BarterConfig] parse JSON ไม่สำเร็จ: {}", ex.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[BarterConfig] parse JSON ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    // === เพิ่มดีล ===
    public static BarterOffer addOffer(String traderId, List<BarterInput> inputs,
                                        String outputItemId, int outputCount, int minLevel) {
        ensureLoaded();
        // The id is "barter_" plus the current time in milliseconds; if that id is taken, e.g. by
        // two adds in the same millisecond, the stamp is raised by one until it is free, so
        // barter_1000 taken gives barter_1001.
        long stamp = System.currentTimeMillis();
        while (OFFERS.containsKey("barter_" + stamp)) stamp++;
        BarterOffer offer = buildOffer("barter_" + stamp, traderId, inputs, outputItemId, outputCount, minLevel);
        // A rejected offer returns null; nothing is stored or saved.
        if (offer == null) return null;
        OFFERS.put(offer.id(), offer);
        save();
        return offer;
    }

    // === แก้ไขดีลเดิม (คง id เดิม) ===
    public static BarterOffer updateOffer(String offerId, List<BarterInput> inputs,
                                          String outputItemId, int outputCount, int minLevel) {
        ensureLoaded();
        // The offer keeps its old id and trader; only inputs, output and level can change.
        BarterOffer old = offerId != null ? OFFERS.get(offerId) : null;
        if (old == null || inputs == null) return null;
        List<BarterInput> merged = new ArrayList<>();
        for (BarterInput in : inputs) {
            // Matches the old input by itemId alone, taking the first match. A new override of 0
            // inherits the old one, e.g. old repValueRubles 5000 and new 0 gives 5000, so this
            // method cannot reset an override to 0.
            BarterInput prev = old.inputs().stream()
                    .filter(o -> o.itemId().equals(in.itemId()))
                    .findFirst().orElse(null);
            merged.add(prev == null ? in : new BarterInput(
                    in.itemId(), in.count(),
                    in.repValueRubles() > 0 ? in.repValueRubles() : prev.repValueRubles(),
                    in.minDogtagLevel() > 0 ? in.minDogtagLevel() : prev.minDogtagLevel()));
        }
        // Runs the same validation as addOffer; if it fails, null is returned and the old offer
        // stays in the map.
        BarterOffer offer = buildOffer(old.id(), old.traderId(), merged, outputItemId, outputCount, minLevel);
        if (offer == null) return null;
        OFFERS.put(offer.id(), offer);
        save();
        return offer;
    }

    private static BarterOffer buildOffer(String id, String traderId, List<BarterInput> inputs,
                                          String outputItemId, int outputCount, int minLevel) {
        // Any rejection returns null and the caller stores nothing.
        if (traderId == null || inputs == null || inputs.isEmpty() || outputItemId == null) return null;
        if (!traderExists(traderId)) return null;
        if (outputCount < 1 || outputCount > 1_000_000) return null;
        if (!isValidItem(outputItemId)) return null;

        int traderMax = 4;
        for (syvilor.gui.trade.TraderData.Trader t : syvilor.gui.trade.TraderData.getAll()) {
            if (t.id().equals(traderId)) { traderMax = t.maxLevel(); break; }
        }
        // Clamps the level into 1..maxLevel of the trader, e.g. minLevel 7 with maxLevel 4 gives
        // 4, and 0 gives 1. The default of 4 holds only if the loop finds no trader with this id.
        int level = Math.max(1, Math.min(minLevel, traderMax));

        // Inputs are merged under the key itemId|dogtagLevel: counts are summed and the rep
        // override keeps the largest. For example, "x" count 2 rep 0 and "x" count 3 rep 500
        // become one input "x" count 5 rep 500, while any_dogtag at levels 10 and 15 stay
        // separate.
        LinkedHashMap<String, Integer> mergedCounts = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> mergedRepValues = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> mergedDogtagLevels = new LinkedHashMap<>();
        for (BarterInput in : inputs) {
            // One bad input rejects the whole offer.
            if (in.itemId() == null || in.count() < 1 || in.count() > 1_000_000) return null;
            // The any_dogtag id is accepted even though it is not looked up in the registry.
            if (!isValidItem(in.itemId()) && !isAnyDogtagInput(in.itemId())) return null;
            String key = inputKey(in.itemId(), in.minDogtagLevel());
            mergedCounts.merge(key, in.count(), Integer::sum);
            mergedRepValues.merge(key, Math.max(0, in.repValueRubles()), Integer::max);
            mergedDogtagLevels.put(key, Math.max(0, in.minDogtagLevel()));
        }
        if (mergedCounts.isEmpty()) return null;
        List<BarterInput> clean = new ArrayList<>();
        for (Map.Entry<String, Integer> e : mergedCounts.entrySet()) {
            String itemId = itemIdFromInputKey(e.getKey());
            clean.add(new BarterInput(itemId, e.getValue(),
                    mergedRepValues.getOrDefault(e.getKey(), 0),
                    mergedDogtagLevels.getOrDefault(e.getKey(), 0)));
        }
        // List.copyOf makes the stored input list unmodifiable.
        return new BarterOffer(id, traderId, List.copyOf(clean), outputItemId, outputCount, level);
    }

    public static boolean removeOffer(String offerId) {
        ensureLoaded();
        if (offerId == null) return false;
        BarterOffer removed = OFFERS.remove(offerId);
        // Saves only when an offer was removed; a null or unknown id returns false and leaves the
        // file untouched.
        if (removed != null) save();
        return removed != null;
    }

    private static boolean traderExists(String traderId) {
        return syvilor.gui.trade.TraderData.getAll().stream().anyMatch(t -> t.id().equals(traderId));
    }

    private static boolean isValidItem(String itemId) {
        // The preset suffix is stripped before lookup, so "ns:item#build" is checked as "ns:item";
        // the preset id itself is not checked here.
        ResourceLocation id = ResourceLocation.tryParse(baseItemId(itemId));
        if (id == null) return false;
        var item = BuiltInRegistries.ITEM.get(id);                  // default = AIR เมื่อไม่มีรายการ
        return item != null && item != net.minecraft.world.item.Items.AIR;
    }

    public static boolean isAnyDogtagInput(String itemId) {
        return ANY_DOGTAG_ITEM_ID.equals(itemId);
    }

    public static String baseItemId(String itemId) {
        if (itemId == null) return null;
        int hash = itemId.indexOf(PRESET_SEPARATOR);
        // Splits at the first separator, so "a#b#c" gives base "a" and presetId "b#c"; an id
        // without a separator is returned whole.
        return hash < 0 ? itemId : itemId.substring(0, hash);
    }

    public static String presetId(String itemId) {
        if (itemId == null) return "";
        int hash = itemId.indexOf(PRESET_SEPARATOR);
        // Returns "" when the id is null or has no separator, and createOutputStack then skips the
        // preset step.
        return hash < 0 ? "" : itemId.substring(hash + 1);
    }

    public static ItemStack createOutputStack(String outputItemId, int count) {
        ResourceLocation id = ResourceLocation.tryParse(baseItemId(outputItemId));
        if (id == null) return ItemStack.EMPTY;
        var item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == net.minecraft.world.item.Items.AIR) return ItemStack.EMPTY;
        // The count is raised to at least 1.
        ItemStack stack = new ItemStack(item, Math.max(1, count));
        String preset = presetId(outputItemId);
        if (!preset.isEmpty()) {
            var build = syvilor.items.firearm.preset.WeaponPresets.byId(preset);
            // A preset that is not found or fails to apply is only logged; the stack is still
            // returned without it.
            if (build == null || !syvilor.items.firearm.preset.WeaponPresets.apply(stack, build)) {
                LOGGER.warn("[BarterConfig] ใช้ preset กับ output ไม่สำเร็จ: {}", outputItemId);
            }
        }
        // Firearm default mods are installed after any preset has been applied.
        if (item instanceof syvilor.items.firearm.FirearmItem gun) gun.installDefaultMods(stack);
        return stack;
    }

    private static String inputKey(String itemId, int minDogtagLevel) {
        // Format is itemId|level, e.g. "syvilor:any_dogtag|15".
        return itemId + "|" + Math.max(0, minDogtagLevel);
    }

    private static String itemIdFromInputKey(String key) {
        // Uses the last '|' so that only the level part is cut off, e.g. "syvilor:any_dogtag|15"
        // gives "syvilor:any_dogtag".
        int split = key.lastIndexOf('|');
        return split >= 0 ? key.substring(0, split) : key;
    }

    public static long estimateRepValueRubles(BarterOffer offer) {
        if (offer == null) return 0L;
        long total = 0L;
        for (BarterInput in : offer.inputs()) {
            // Uses the input's own override when it is positive, otherwise the market estimate.
            // The product is taken in long, e.g. an override of 2000 with count 3 adds 6000.
            int valuePerItem = in.repValueRubles() > 0 ? in.repValueRubles() : estimateRepValueRubles(in.itemId());
            total += (long) valuePerItem * Math.max(1, in.count());
        }
        return Math.max(0L, total);
    }

    private static int estimateRepValueRubles(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(baseItemId(itemId));
        if (id == null) return DEFAULT_REP_VALUE_RUBLES;
        var item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == net.minecraft.world.item.Items.AIR) return DEFAULT_REP_VALUE_RUBLES;

        // Takes the highest price any trader's buys list pays for this item. RUB prices are used
        // as they are, while USD prices are multiplied by 166.66667 and rounded, e.g. 30 gives
        // 5000.
        int bestPrice = 0;
        for (syvilor.gui.trade.TraderData.Trader trader : syvilor.gui.trade.TraderData.getAll()) {
            for (syvilor.gui.trade.TraderData.Offer offer : trader.buys()) {
                if (offer.item().get() == item && offer.currency() == syvilor.gui.trade.TraderData.Currency.RUB) {
                    bestPrice = Math.max(bestPrice, offer.priceRubles());
                } else if (offer.item().get() == item
                        && offer.currency() == syvilor.gui.trade.TraderData.Currency.USD) {
                    bestPrice = Math.max(bestPrice, Math.round(offer.priceRubles() * 166.66667f));
                }
            }
        }
        return bestPrice > 0 ? bestPrice : DEFAULT_REP_VALUE_RUBLES;
    }

    // === query ===
    public static List<BarterOffer> getAll() { ensureLoaded(); return List.copyOf(OFFERS.values()); }
    /**
     * Returns null for an unknown id.
     */
    public static BarterOffer get(String offerId) { ensureLoaded(); return OFFERS.get(offerId); }
    public static List<BarterOffer> getForTrader(String traderId) {
        ensureLoaded();
        List<BarterOffer> out = new ArrayList<>();
        for (BarterOffer o : OFFERS.values()) if (o.traderId().equals(traderId)) out.add(o);
        // Returns an unmodifiable copy, so callers cannot change the shared map through it.
        return List.copyOf(out);
    }

    // === snapshot ===
    public static void sendSnapshotTo(ServerPlayer player) {
        // Sends the full offer list as JSON; toJson loads the file first if needed.
        PacketDistributor.sendToPlayer(player, new SyncBarterConfigPacket(toJson()));
    }
    public static void broadcast() {
        // Sends the same full JSON snapshot to every online player.
        PacketDistributor.sendToAllPlayers(new SyncBarterConfigPacket(toJson()));
    }
}
