/*
 * Resolves the loot table for a container type. An admin override map, loaded lazily from JSON,
 * takes precedence over the built-in tables of getDefault. Overrides are stored as pipe-separated
 * rows under each type's enum name, and parseSerialized normalises and filters rows when they are
 * read back. setTable and resetTable change the map and rewrite the whole file. The public table
 * methods lock on the class and load the file first.
 */
package syvilor.config;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import syvilor.loot.LootContainerType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loot table of every container type: what may be rolled into it, how many and with what chance
 * in percent. Admin-edited tables replace the built-in defaults and are persisted to
 * {@code config/syvilor/loot_tables.json} as rows of {@code kind|item|min|max|chance}.
 */
public final class LootTableConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(LootTableConfigManager.class);

    /** What an entry rolls: a named item, a loaded gun, random ammo, or money. */
    public enum Kind { ITEM, WEAPON, AMMO, RUBLES, USD, BSCOIN }

    /** One row; for AMMO and the money kinds the item is ignored and the count is the amount. */
    public record LootEntry(Kind kind, String item, int countMin, int countMax, int chance) {}

    /**
     * A type with no key here uses its default table.
     */
    private static final Map<LootContainerType, List<LootEntry>> OVERRIDES = new EnumMap<>(LootContainerType.class);
    private static Path file;
    private static boolean loaded = false;

    private LootTableConfigManager() {}

    private static Path file() {
        if (file == null) {
            try {
                file = FMLPaths.CONFIGDIR.get().resolve("syvilor/loot_tables.json");
            } catch (Exception e) {
                file = Path.of("config/syvilor/loot_tables.json");
            }
        }
        return file;
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Set before reading, so a missing or broken file is read only once per run.
        loaded = true;
        try {
            if (!Files.exists(file())) return;
            JsonObject root = JsonParser.parseString(Files.readString(file())).getAsJsonObject();
            for (LootContainerType type : LootContainerType.values()) {
                // Keys are the enum constant names as they stand; keys matching no type are
                // ignored.
                if (!root.has(type.name())) continue;
                List<String> rows = new ArrayList<>();
                // A non-string array element throws and ends loading; types before it in enum
                // order keep their overrides.
                for (JsonElement el : root.getAsJsonArray(type.name())) rows.add(el.getAsString());
                List<LootEntry> entries = parseSerialized(rows);
                // A saved table with no valid row is not installed, so the default applies instead
                // of an empty table.
                if (!entries.isEmpty()) OVERRIDES.put(type, entries);
            }
        } catch (Exception e) {
            LOGGER.warn("[LootTables] Cannot load loot_tables.json: {}", e.getMessage());
        }
    }

    private static void save() {
        JsonObject root = new JsonObject();
        // EnumMap iterates in declaration order, so the file lists types in a stable order.
        for (Map.Entry<LootContainerType, List<LootEntry>> e : OVERRIDES.entrySet()) {
            JsonArray rows = new JsonArray();
            for (LootEntry entry : e.getValue()) rows.add(serialize(entry));
            root.add(e.getKey().name(), rows);
        }
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), new GsonBuilder().setPrettyPrinting().create().toJson(root));
        } catch (Exception e) {
            LOGGER.warn("[LootTables] Cannot save loot_tables.json: {}", e.getMessage());
        }
    }

    private static String serialize(LootEntry e) {
        // For example, ITEM|syvilor:bolts|1|2|30. AMMO and money rows have an empty item, as in
        // AMMO||20|40|30, which parses back because the split keeps empty fields.
        return e.kind().name() + "|" + e.item() + "|" + e.countMin() + "|" + e.countMax() + "|" + e.chance();
    }

    /** The table in use: the admin's table when one is saved, otherwise the default. */
    public static synchronized List<LootEntry> getTable(LootContainerType type) {
        ensureLoaded();
        List<LootEntry> override = OVERRIDES.get(type);
        // The stored override list itself is returned; getDefault builds a new List.of on every
        // call.
        return override != null ? override : getDefault(type);
    }

    /** Replaces the table; an empty table is refused. */
    public static synchronized boolean setTable(LootContainerType type, List<LootEntry> entries) {
        ensureLoaded();
        // An empty list cannot be saved, so resetTable is the only way back to the default.
        if (entries == null || entries.isEmpty()) return false;
        // List.copyOf keeps an unmodifiable snapshot, so later changes to the caller's list do not
        // reach the table. It throws on null elements.
        OVERRIDES.put(type, List.copyOf(entries));
        save();
        return true;
    }

    /** Goes back to the default table; false when the default was already in use. */
    public static synchronized boolean resetTable(LootContainerType type) {
        ensureLoaded();
        // remove returns null when no override existed; in that case the file is not rewritten.
        if (OVERRIDES.remove(type) == null) return false;
        save();
        return true;
    }

    /**
     * Parses rows of {@code kind|item|min|max|chance}. Rows with an unknown kind or bad numbers are
     * skipped; counts are at least 1, max at least min, chance 1..100.
     */
    public static List<LootEntry> parseSerialized(List<String> rows) {
        List<LootEntry> out = new ArrayList<>();
        if (rows == null) return out;
        for (String row : rows) {
            // The -1 limit keeps trailing empty fields, so "ITEM|x|1|2|" splits into five parts
            // and is then dropped by the number parse. A null row gives zero parts and is skipped.
            String[] parts = row == null ? new String[0] : row.split("\\|", -1);
            if (parts.length != 5) continue;
            try {
                // valueOf is case-sensitive and the kind field is not trimmed, so "item" or "
                // ITEM" throws and the row is dropped.
                Kind kind = Kind.valueOf(parts[0]);
                int min = Math.max(1, Integer.parseInt(parts[2].trim()));
                // Normalisation example: "AMMO||0|-5|150" becomes min 1, max 1 (raised to min) and
                // chance 100.
                int max = Math.max(min, Integer.parseInt(parts[3].trim()));
                int chance = Math.max(1, Math.min(100, Integer.parseInt(parts[4].trim())));
                out.add(new LootEntry(kind, parts[1].trim(), min, max, chance));
            } catch (Exception e) {
                // A malformed row is left out.
            }
        }
        return out;
    }

    /** The built-in table of a container type. */
    public static List<LootEntry> getDefault(LootContainerType type) {
        return switch (type) {
            // Several types share one table. Weapons always count 1, and the trailing AMMO row
            // rolls 20 to 40 rounds.
            case WEAPON_CRATE, WEAPON_BOX_6X3, WEAPON_BOX_5X5, WEAPON_BOX_5X2, WEAPON_BOX_4X4 -> List.of(
                    weapon("syvilor:akm", 20), weapon("syvilor:ak74", 20), weapon("syvilor:mp133", 25),
                    weapon("syvilor:mp5", 15), weapon("syvilor:sks", 15), weapon("syvilor:mosin", 10),
                    item("syvilor:akmmag30", 1, 1, 20), item("syvilor:ak74mag30", 1, 1, 20),
                    item("syvilor:akm_dust_cover", 1, 1, 10), item("syvilor:pu_scope_3_5x", 1, 1, 5),
                    ammo(20, 40, 30));
            case WOODEN_AMMO_BOX -> List.of(ammo(20, 60, 80), ammo(10, 30, 50));
            case GRENADE_BOX -> List.of(item("syvilor:f1_grenade", 1, 2, 50), item("syvilor:m67_grenade", 1, 1, 25),
                    item("syvilor:uzrgm_grenade_fuze", 1, 1, 15));
            case TOOL_BOX, WOODEN_TOOLBOX, TS_CRATE -> List.of(
                    item("syvilor:bolts", 1, 2, 30), item("syvilor:screw_nuts", 1, 2, 30),
                    item("syvilor:duct_tape", 1, 1, 25), item("syvilor:spark_plug", 1, 1, 20),
                    item("syvilor:pliers_elite", 1, 1, 5), item("syvilor:wd40", 1, 1, 15),
                    item("syvilor:bundle_of_wires", 1, 1, 20), item("syvilor:toolset", 1, 1, 5));
            case MED_CASE, MEDBAG_SMU06, MEDICAL_SUPPLY_CRATE -> List.of(
                    item("syvilor:ai2", 1, 1, 30), item("syvilor:army_bandage", 1, 2, 30),
                    item("syvilor:analgin", 1, 1, 25), item("syvilor:splint", 1, 1, 20),
                    item("syvilor:car_first_aid_kit", 1, 1, 15), item("syvilor:salewa", 1, 1, 8),
                    item("syvilor:ledx_skin_transilluminator", 1, 1, 1));
            case SAFE, TGSAFE, BANK_CASH_REGISTER -> List.of(
                    rubles(5_000, 40_000, 60), usd(50, 300, 20),
                    item("syvilor:golden_neck_chain", 1, 1, 10), item("syvilor:roler_submariner_watch", 1, 1, 3));
            case PC -> List.of(item("syvilor:capacitors", 1, 1, 35), item("syvilor:cpu_fan", 1, 1, 30),
                    item("syvilor:pc_cpu", 1, 1, 15), item("syvilor:printed_circuit_board", 1, 1, 25),
                    item("syvilor:dvd_drive", 1, 1, 15), item("syvilor:ssd_drive", 1, 1, 5));
            case FILING_CABINET -> List.of(item("syvilor:diary", 1, 1, 25), item("syvilor:slim_diary", 1, 1, 25),
                    item("syvilor:intelligence_folder", 1, 1, 3), item("syvilor:secure_flash_drive", 1, 1, 8),
                    item("syvilor:voron_note", 1, 1, 10), rubles(1_000, 8_000, 30));
            // All four air drop variants get the same mixed table.
            case AIR_DROP, AIR_DROP_MEDICAL, AIR_DROP_SUPPLY, AIR_DROP_WEAPON -> List.of(
                    weapon("syvilor:akm", 25), weapon("syvilor:ak74m", 20), weapon("syvilor:m4a1", 15),
                    ammo(30, 60, 60), item("syvilor:ifak", 1, 1, 40), item("syvilor:grizzly", 1, 1, 15),
                    item("syvilor:mre", 1, 2, 40), item("syvilor:water_bottle", 1, 2, 40),
                    item("syvilor:military_battery", 1, 1, 10), rubles(10_000, 50_000, 30));
            // Every container type not listed above falls through to this generic table.
            default -> List.of(
                    rubles(500, 8_000, 40), ammo(10, 30, 20),
                    item("syvilor:water_bottle", 1, 1, 15), item("syvilor:army_crackers", 1, 1, 15),
                    item("syvilor:army_bandage", 1, 1, 15), item("syvilor:crickent_lighter", 1, 1, 20),
                    item("syvilor:malboro_cigarettes", 1, 1, 15), item("syvilor:bolts", 1, 1, 15));
        };
    }

    private static LootEntry item(String id, int min, int max, int chance) {
        return new LootEntry(Kind.ITEM, id, min, max, chance);
    }

    private static LootEntry weapon(String id, int chance) {
        // The count is fixed at one because a WEAPON entry rolls a single loaded gun.
        return new LootEntry(Kind.WEAPON, id, 1, 1, chance);
    }

    private static LootEntry ammo(int min, int max, int chance) {
        // The item field is left empty because an AMMO entry picks its rounds without an item id.
        return new LootEntry(Kind.AMMO, "", min, max, chance);
    }

    private static LootEntry rubles(int min, int max, int chance) {
        return new LootEntry(Kind.RUBLES, "", min, max, chance);
    }

    private static LootEntry usd(int min, int max, int chance) {
        return new LootEntry(Kind.USD, "", min, max, chance);
    }
}
