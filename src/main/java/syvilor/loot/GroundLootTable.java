/*
 * Builds the ground-loot spots for two maps in a static block and registers each list under
 * several keys. This lets a lookup by bare map name or by any instance dimension id reach the same
 * list. Each spot pairs a block position with item entries, and each entry is rolled on its own.
 */
package syvilor.loot;

import syvilor.items.ModItems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * Loose ground-loot spots per map, keyed like the container spawn points of RaidLootGenerator:
 * by bare map name and by every instance dimension id ("syvilor:customs_2").
 */
public final class GroundLootTable {

    public static final Map<String, List<GroundLootSpawnPoint>> TABLES = new HashMap<>();

    static {
        // Example: the first spot yields 20 rounds half the time and, independently, bolts 30% of
        // the time.
        List<GroundLootSpawnPoint> customs = List.of(
                point(new BlockPos(42, 70, 44),
                        entry(ModItems.AMMO_5_45X39_PS, 20, 0.5f), entry(ModItems.BOLTS, 1, 0.3f)),
                point(new BlockPos(-44, 70, 38),
                        entry(ModItems.BANDAGE, 1, 0.4f), entry(ModItems.WATER_BOTTLE, 1, 0.3f)),
                point(new BlockPos(2, 70, 84),
                        entry(ModItems.SPARK_PLUG, 1, 0.35f), entry(ModItems.DUCT_TAPE, 1, 0.3f)),
                point(new BlockPos(-82, 70, 4),
                        entry(ModItems.AMMO_9X19_PST, 15, 0.5f), entry(ModItems.ARMY_CRACKERS, 1, 0.4f)));
        List<GroundLootSpawnPoint> skadowsky = List.of(
                point(new BlockPos(204, 35, 102),
                        entry(ModItems.AMMO_7_62X39_PS, 20, 0.5f), entry(ModItems.SCREW_NUTS, 1, 0.3f)),
                point(new BlockPos(-204, 35, 148),
                        entry(ModItems.BANDAGE, 1, 0.4f), entry(ModItems.CONDENSED_MILK, 1, 0.3f)),
                point(new BlockPos(-296, 35, 84),
                        entry(ModItems.CAPACITORS, 1, 0.35f), entry(ModItems.BUNDLE_OF_WIRES, 1, 0.3f)),
                point(new BlockPos(352, 35, 4),
                        entry(ModItems.AMMO_5_45X39_PS, 20, 0.5f), entry(ModItems.PURIFIED_WATER, 1, 0.3f)));
        // Each map gets five keys that all share a single list, so an edit to one point changes
        // every instance of that map.
        register("customs", customs);
        register("skadowsky", skadowsky);
    }

    private GroundLootTable() {}

    private static void register(String map, List<GroundLootSpawnPoint> points) {
        TABLES.put(map, points);
        TABLES.put("syvilor:" + map, points);
        // Example: "customs" is stored under "customs", "syvilor:customs" and "syvilor:customs_1"
        // through "syvilor:customs_3".
        for (int i = 1; i <= 3; i++) TABLES.put("syvilor:" + map + "_" + i, points);
    }

    private static GroundLootSpawnPoint point(BlockPos pos, GroundLootEntry... entries) {
        return new GroundLootSpawnPoint(pos, List.of(entries));
    }

    /**
     * The item is held as a supplier, so the registered item is resolved only when a stack is
     * created.
     */
    private static GroundLootEntry entry(java.util.function.Supplier<net.minecraft.world.item.Item> item, int count, float chance) {
        return new GroundLootEntry(item, count, chance);
    }
}
