/*
 * Keeps the BEAR and USEC starting kits in a static map, saves them as pretty-printed JSON under
 * the config directory, sends them to players and applies a kit to a new character. On a dedicated
 * server, or a client hosting a singleplayer server, the first call through ensureLoaded reads
 * starter_kits.json or writes defaults when it is missing; on other clients the map stays empty
 * until loadFromJson fills it. Mutations check their input, swap in a new FactionKit record, save
 * at once and send nothing; broadcast and sendSnapshotTo push the current JSON. applyConfig splits
 * each kit entry into stash stacks and falls back to the hard-coded kit classes when the kit is
 * disabled or empty.
 */
package syvilor.character.starter;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.network.starter.SyncStarterKitConfigPacket;
import syvilor.stash.StashData;
import syvilor.uniform.UpperClothing;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All state is static and the constructor is private, so the class is only used through its static
 * methods.
 */
public final class StarterKitConfigManager {

    private static final Logger LOGGER = LogManager.getLogger();

    /** ไอเทมใน kit 1 รายการ — count = จำนวนรวม, stackSize = ไอเทมต่อสแต็ก (0 = auto) */
    public record KitItem(String itemId, int count, int stackSize) {
        /**
         * stackSize 0 means auto: applyConfig then uses the item's own max stack size, and toJson
         * leaves the stackSize key out.
         */
        public KitItem(String itemId, int count) { this(itemId, count, 0); }
    }

    /**
     * A disabled kit or an empty items list both send applyConfig to the hard-coded fallback;
     * addItem and removeItem set enabled back to true.
     */
    public record FactionKit(boolean enabled, int money, List<KitItem> items) {
        /**
         * Returned by get for any name not in the map; it is disabled, so applying it always takes
         * the fallback path.
         */
        public static final FactionKit EMPTY = new FactionKit(false, 0, List.of());
    }

    /**
     * Insertion order decides the order in the JSON: BEAR then USEC after defaults, but a file
     * holding only USEC gets the default BEAR appended after it.
     */
    private static final Map<String, FactionKit> KITS = new LinkedHashMap<>();

    private static Path file;
    private static boolean loaded = false;

    private StarterKitConfigManager() {}

    /**
     * If resolving the loader's config directory throws, a path relative to the working directory
     * is used; either way the first result is cached in file.
     */
    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/starter_kits.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/starter_kits.json");
            }
        }
        return file;
    }

    /**
     * Every exception from the read is only logged: KITS is then left empty, get returns EMPTY,
     * and applyConfig uses the hard-coded kits.
     */
    private static void ensureLoaded() {
        if (loaded) return;
        // A client side never loads the file. There, KITS stays as it is until loadFromJson is
        // called. Set before loading, so a failed read is never retried.
        if (!isServerSide()) return;
        loaded = true;
        try {
            if (Files.exists(file())) {
                loadFromJson(Files.readString(file()));
            } else {
                resetToDefaults();
                // save serializes through toJson, which calls ensureLoaded again; it returns at
                // once because loaded is already true, so there is no recursion.
                save();
            }
        } catch (Exception e) {
            LOGGER.warn("[StarterKitConfig] ไม่สามารถโหลดไฟล์ starter_kits ได้: {}", e.getMessage());
        }
    }

    /**
     * A dedicated server returns before the client class is touched; any Throwable while asking
     * the client, including a class that fails to load, counts as not server side.
     */
    private static boolean isServerSide() {
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) return true;
        try {
            Minecraft mc = Minecraft.getInstance();
            return mc != null && mc.hasSingleplayerServer();
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * A failed write is only logged; the in-memory change stays and every mutation still returns
     * true.
     */
    private static void save() {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), toJson());
        } catch (Exception e) {
            LOGGER.warn("[StarterKitConfig] บันทึกไฟล์ starter_kits ไม่สำเร็จ: {}", e.getMessage());
        }
    }

    // ====================================================================
    // JSON
    // ====================================================================

    public static String toJson() {
        // On the server the first serialization can be what triggers reading the file.
        ensureLoaded();

        JsonObject root = new JsonObject();
        JsonObject factions = new JsonObject();
        for (Map.Entry<String, FactionKit> e : KITS.entrySet()) {
            JsonObject f = new JsonObject();
            f.addProperty("enabled", e.getValue().enabled());
            f.addProperty("money", e.getValue().money());
            JsonArray items = new JsonArray();
            for (KitItem ki : e.getValue().items()) {
                JsonObject o = new JsonObject();
                o.addProperty("itemId", ki.itemId());
                o.addProperty("count", ki.count());
                // A zero stackSize is written as a missing key, which parseFaction reads back as
                // 0, so auto survives a round trip.
                if (ki.stackSize() > 0) {
                    o.addProperty("stackSize", ki.stackSize());
                }
                items.add(o);
            }
            f.add("items", items);
            factions.add(e.getKey(), f);
        }
        root.add("factions", factions);
        return new GsonBuilder().setPrettyPrinting().create().toJson(root);
    }

    /**
     * Does not set loaded or save, so on the server a first ensureLoaded afterwards still reads
     * the file and replaces what this put in.
     */
    public static void loadFromJson(String json) {
        KITS.clear();
        if (json == null || json.isBlank()) {
            resetToDefaults();
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            // Accepts both a wrapped {"factions": {...}} object and faction objects at the root.
            JsonObject factions = root.has("factions") ? root.getAsJsonObject("factions") : root;

            // Only the BEAR and USEC keys are read; any other key is ignored.
            for (String faction : new String[]{"BEAR", "USEC"}) {
                if (factions.has(faction)) {
                    KITS.put(faction, parseFaction(factions.getAsJsonObject(faction)));
                }
            }
            // Fills in missing factions: a file with only BEAR gets the default USEC kit.
            for (String faction : new String[]{"BEAR", "USEC"}) {
                KITS.putIfAbsent(faction, defaultKit(faction));
            }
        } catch (Exception e) {
            LOGGER.warn("[StarterKitConfig] parse JSON ไม่สำเร็จ: {}", e.getMessage());
            // A single bad entry, such as malformed JSON or an item without itemId, throws here
            // and discards everything parsed so far for both defaults; nothing is saved.
            resetToDefaults();
        }
    }

    private static FactionKit parseFaction(JsonObject f) {
        // enabled counts as true when the key is absent.
        boolean enabled = !f.has("enabled") || f.get("enabled").getAsBoolean();
        // Unlike setMoney, no range check is applied to the money read from the file.
        int money = f.has("money") ? f.get("money").getAsInt() : defaultMoney();
        List<KitItem> items = new ArrayList<>();
        if (f.has("items")) {
            for (JsonElement el : f.getAsJsonArray("items")) {
                JsonObject o = el.getAsJsonObject();
                String itemId = o.get("itemId").getAsString();
                // count is raised to at least 1 (0 or -5 become 1); a negative stackSize becomes
                // 0, meaning auto.
                int count = o.has("count") ? Math.max(1, o.get("count").getAsInt()) : 1;
                int stackSize = o.has("stackSize") ? Math.max(0, o.get("stackSize").getAsInt()) : 0;
                items.add(new KitItem(itemId, count, stackSize));
            }
        }
        return new FactionKit(enabled, money, items);
    }

    /**
     * Matches the 1,500,000 credited by the hard-coded kits.
     */
    private static int defaultMoney() { return 1_500_000; }

    // ====================================================================
    // DEFAULTS
    // ====================================================================

    public static void resetToDefaults() {
        // Only changes memory; callers that want it on disk must save separately, as ensureLoaded
        // does.
        KITS.clear();
        KITS.put("BEAR", defaultKit("BEAR"));
        KITS.put("USEC", defaultKit("USEC"));
    }

    /**
     * Shared medical, food and gear entries come first; only the weapon, magazine and ammo lines
     * differ by faction.
     */
    private static FactionKit defaultKit(String faction) {
        List<KitItem> items = new ArrayList<>();
        // ของร่วม
        items.add(new KitItem(id(ModItems.BEAR_CAP_BLK.get()), 3));
        items.add(new KitItem(id(ModItems.BERKUT.get()), 3));
        items.add(new KitItem(id(ModItems.PACA.get()), 3));
        items.add(new KitItem(id(ModItems.COMMANDO.get()), 3));
        items.add(new KitItem(id(ModItems.COMTAC_2.get()), 3));
        items.add(new KitItem(id(ModItems.MRE.get()), 3));
        items.add(new KitItem(id(ModItems.WATER_BOTTLE.get()), 3));
        items.add(new KitItem(id(ModItems.ANALGIN.get()), 3));
        items.add(new KitItem(id(ModItems.AUGMENTIN.get()), 1));
        items.add(new KitItem(id(ModItems.IBUPROFEN.get()), 1));
        items.add(new KitItem(id(ModItems.VASELINE_BALM.get()), 1));
        items.add(new KitItem(id(ModItems.GOLDENSTAR_BALM.get()), 1));
        items.add(new KitItem(id(ModItems.SPLINT.get()), 3));
        items.add(new KitItem(id(ModItems.CAR_FIRST_AID_KIT.get()), 4));
        items.add(new KitItem(id(ModItems.BANDAGE.get()), 4));
        items.add(new KitItem(id(ModItems.TOURNIQUET.get()), 4));
        items.add(new KitItem(id(ModItems.AI2.get()), 4));

        // Any faction name other than BEAR gets the USEC weapons.
        if ("BEAR".equals(faction)) {
            items.add(new KitItem(id(ModItems.AKM.get()), 3));
            items.add(new KitItem(id(ModItems.AKM_MAG_30.get()), 3));
            // 150 rounds at 30 per stack expands in applyConfig to 5 stacks, provided the ammo's
            // max stack size is at least 30.
            items.add(new KitItem(id(ModItems.AMMO_7_62X39_PS.get()), 150, 30));
        } else { // USEC
            items.add(new KitItem(id(ModItems.M9A3.get()), 3));
            items.add(new KitItem(id(ModItems.M9A3_MAG_17.get()), 3));
            // 297 rounds at 99 per stack gives 3 stacks, capped in applyConfig by the item's max
            // stack size.
            items.add(new KitItem(id(ModItems.AMMO_9X19_M882.get()), 297, 99));
        }
        return new FactionKit(true, defaultMoney(), items);
    }

    private static String id(net.minecraft.world.item.Item item) {
        // Produces the namespace:path form that ResourceLocation.tryParse reads back in addItem
        // and applyConfig.
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    // ====================================================================
    // MUTATIONS
    // ====================================================================

    public static boolean setMoney(String faction, int money) {
        ensureLoaded();
        if (!isFaction(faction)) return false;
        // The upper bound stays below Integer.MAX_VALUE (2,147,483,647).
        if (money < 0 || money > 2_000_000_000) return false;
        FactionKit cur = get(faction);
        // Keeps the current enabled flag, whereas addItem and removeItem force it to true.
        KITS.put(faction, new FactionKit(cur.enabled(), money, cur.items()));
        save();
        return true;
    }

    /** เพิ่มไอเทม 1 รายการใน kit (stack size = max ของไอเทม) */
    public static boolean addItem(String faction, String itemId, int count) {
        ensureLoaded();
        if (!isFaction(faction)) return false;
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) return false;
        Item item = BuiltInRegistries.ITEM.get(id);
        // An unknown id resolves to AIR in the item registry, which this rejects along with null.
        if (item == null || item == Items.AIR) return false;
        if (count < 1 || count > 1_000_000) return false;
        FactionKit cur = get(faction);
        List<KitItem> items = new ArrayList<>(cur.items());
        // Stored with stackSize 0, so applyConfig splits it by the item's max stack size; the raw
        // itemId string is kept as given.
        items.add(new KitItem(itemId, count));
        KITS.put(faction, new FactionKit(true, cur.money(), items));
        save();
        return true;
    }

    /** ลบไอเทมจาก kit ตาม index */
    public static boolean removeItem(String faction, int index) {
        ensureLoaded();
        if (!isFaction(faction)) return false;
        FactionKit cur = get(faction);
        // index is the position in the items list, in the same order toJson writes it.
        if (index < 0 || index >= cur.items().size()) return false;
        List<KitItem> items = new ArrayList<>(cur.items());
        items.remove(index);
        KITS.put(faction, new FactionKit(true, cur.money(), items));
        save();
        return true;
    }

    public static boolean resetFaction(String faction) {
        ensureLoaded();
        if (!isFaction(faction)) return false;
        // Replaces only this faction's kit; the other faction is untouched.
        KITS.put(faction, defaultKit(faction));
        save();
        return true;
    }

    // ====================================================================
    // QUERIES / SYNC
    // ====================================================================

    public static FactionKit get(String faction) {
        // On a client that has not yet received a snapshot, this returns EMPTY for both factions.
        ensureLoaded();
        return KITS.getOrDefault(faction, FactionKit.EMPTY);
    }

    /**
     * Case-sensitive: "bear" is rejected.
     */
    public static boolean isFaction(String faction) {
        return "BEAR".equals(faction) || "USEC".equals(faction);
    }

    public static void sendSnapshotTo(ServerPlayer player) {
        // The empty array is the varargs list of extra payloads; only the JSON snapshot is sent.
        PacketDistributor.sendToPlayer(player,
                new SyncStarterKitConfigPacket(toJson()), new CustomPacketPayload[0]);
    }

    public static void broadcast() {
        PacketDistributor.sendToAllPlayers(
                new SyncStarterKitConfigPacket(toJson()), new CustomPacketPayload[0]);
    }

    // ====================================================================
    // APPLY ตอนเริ่มเล่น
    // ====================================================================

    /**
     * ใส่ ของเริ่มต้น ให้ตัวละครตามฝั่ง (BEAR/USEC) + ตั้งชุดเริ่มต้น
     * GridItem ของ firearm จะถูกสร้างด้วย default attachments เสมอ
     */
    public static void applyConfig(CharacterData character, StashData stash) {
        // The side enum's name, such as BEAR, is used as the map key.
        String faction = character.getSide().name();
        FactionKit kit = get(faction);

        if (!kit.enabled() || kit.items().isEmpty()) {
            // fallback ไป default kit แบบ hardcode
            applyDefaultKit(character, stash, faction);
            return;
        }

        // Money is credited before any item, even if every item entry is later skipped as invalid.
        stash.getStash().addRubles(kit.money());

        for (KitItem ki : kit.items()) {
            ResourceLocation rl = ResourceLocation.tryParse(ki.itemId());
            // Entries with an unparseable or unregistered id are skipped without logging.
            if (rl == null) continue;
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item == null || item == Items.AIR) continue;

            // Example: stackSize 30 on an item that stacks to 64 gives 30; stackSize 99 on an item
            // that stacks to 60 gives 60; auto uses the max, at least 1.
            int perStack = ki.stackSize() > 0
                    ? Math.min(ki.stackSize(), new ItemStack(item).getMaxStackSize())
                    : Math.max(1, new ItemStack(item).getMaxStackSize());
            // Caps a single entry at 128 stacks: 1,000,000 of an unstackable item adds only 128,
            // and the rest is dropped.
            int remaining = Math.max(1, ki.count());

            // แตกเป็นสแต็กตาม stackSize เช่น 150 ที่ 30/สแต็ก = 5 สแต็ก
            int maxStacks = 128;
            int stacks = 0;
            while (remaining > 0 && stacks < maxStacks) {
                int amount = Math.min(remaining, perStack);
                GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(item);
                // Every stack, firearm or not, goes through FirearmItem.withDefaultMods, and its
                // grid size comes from GridItemSizeRegistry.
                stash.getStash().addItem(new GridItem(
                        FirearmItem.withDefaultMods(new ItemStack(item, amount)),
                        size.width(), size.height()));
                remaining -= amount;
                stacks++;
            }
        }

        // อุปกรณ์พื้นฐานที่ผูกกับตัวละคร (ตั้งชุดเริ่มต้น)
        character.getSlot(EquipmentSlotType.POUCH)
                .setItem(new PlacedItem(new GridItem(
                        new ItemStack(ModItems.SECURE_CONTAINER_ALPHA.get()), 2, 2)));
        // Same POUCH container, SCABBARD bayonet and clothing as the hard-coded kits, so both
        // paths equip the character alike.
        character.getSlot(EquipmentSlotType.SCABBARD)
                .setItem(new PlacedItem(new GridItem(
                        new ItemStack(ModItems.SIX_KH5_BAYONET.get()), 2, 1)));
        character.setUpperClothing(UpperClothing.DEFAULT);
    }

    /**
     * Only BEAR is tested, so every other faction name, including an unknown side, gets the USEC
     * kit.
     */
    private static void applyDefaultKit(CharacterData character, StashData stash, String faction) {
        // ใช้ kit แบบ hardcode เป็น fallback (ครอบคลุม kit ทั้ง 2 ฝั่ง)
        if ("BEAR".equals(faction)) {
            new BearStarterKit().apply(character, stash);
        } else {
            new UsecStarterKit().apply(character, stash);
        }
    }
}
