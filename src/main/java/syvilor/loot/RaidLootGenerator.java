/*
 * Prepares one raid instance. generateForRaid makes a RaidLootState, fills it with ground items
 * rolled from GroundLootTable, and then places container blocks in the level from the static
 * SPAWN_POINTS table. Both lookups try the dimension id first and then the lowercased map name.
 * Container placement skips positions that already hold a LootContainerBlockEntity, so calling it
 * again on the same level only fills gaps. A failure at one point is logged and the others still
 * go ahead. Container contents are not filled here; the returned state holds only the ground loot.
 */
package syvilor.loot;

import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.LootContainerBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Pre-generates ground loot for a raid instance and spawns loot container blocks
 * at fixed locations.
 */
public class RaidLootGenerator {
    /**
     * Log4j logger for the generation and placement messages.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /** Defines where loot containers are placed on the map. */
    public record ContainerSpawnPoint(BlockPos pos, LootContainerType type) {}

    /** Container spawn points keyed by map name or dimension key (e.g. "syvilor:skadowsky_1"). */
    private static final Map<String, List<ContainerSpawnPoint>> SPAWN_POINTS = new HashMap<>();

    static {
        // Twelve skadowsky points, all at y 35; GRENADE_BOX appears twice.
        List<ContainerSpawnPoint> skadowsky = new ArrayList<>();
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(200, 35, 100), LootContainerType.TOOL_BOX));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(240, 35, 120), LootContainerType.GRENADE_BOX));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(250, 35, 50), LootContainerType.JACKET));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(300, 35, -100), LootContainerType.WEAPON_CRATE));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(350, 35, 0), LootContainerType.SUPPLY_CRATE));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(180, 35, -50), LootContainerType.MED_CASE));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(420, 35, 80), LootContainerType.SAFE));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-200, 35, 150), LootContainerType.FILING_CABINET));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-300, 35, 80), LootContainerType.DUFFEL_BAG));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-350, 35, -20), LootContainerType.WEAPON_BOX_5X5));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-260, 35, -40), LootContainerType.GRENADE_BOX));
        skadowsky.add(new ContainerSpawnPoint(new BlockPos(-400, 35, 100), LootContainerType.GROUND_CACHE));
        // The plain name key is reached through the lowercased mapName fallback.
        SPAWN_POINTS.put("skadowsky", skadowsky);

        // Ten customs points at y 70, laid out around the origin.
        List<ContainerSpawnPoint> customs = new ArrayList<>();
        customs.add(new ContainerSpawnPoint(new BlockPos(40, 70, 40), LootContainerType.JACKET));
        customs.add(new ContainerSpawnPoint(new BlockPos(-40, 70, 40), LootContainerType.TOOL_BOX));
        customs.add(new ContainerSpawnPoint(new BlockPos(40, 70, -40), LootContainerType.MED_CASE));
        customs.add(new ContainerSpawnPoint(new BlockPos(-40, 70, -40), LootContainerType.WEAPON_CRATE));
        customs.add(new ContainerSpawnPoint(new BlockPos(0, 70, 80), LootContainerType.SUPPLY_CRATE));
        customs.add(new ContainerSpawnPoint(new BlockPos(0, 70, -80), LootContainerType.FILING_CABINET));
        customs.add(new ContainerSpawnPoint(new BlockPos(80, 70, 0), LootContainerType.DUFFEL_BAG));
        customs.add(new ContainerSpawnPoint(new BlockPos(-80, 70, 0), LootContainerType.GRENADE_BOX));
        customs.add(new ContainerSpawnPoint(new BlockPos(120, 70, 40), LootContainerType.SAFE));
        customs.add(new ContainerSpawnPoint(new BlockPos(-120, 70, -40), LootContainerType.GROUND_CACHE));
        SPAWN_POINTS.put("customs", customs);
        // Also register under the dimension keys
        SPAWN_POINTS.put("syvilor:customs", customs);
        // The copies are taken here, so points added to customs later reach "customs" and
        // "syvilor:customs" but not customs_1 to customs_3.
        for (int i = 1; i <= 3; i++) {
            // The loop adds the keys "syvilor:customs_1" to "syvilor:customs_3", each with its own
            // copy.
            SPAWN_POINTS.put("syvilor:customs_" + i, new ArrayList<>(customs));
        }

        // Put after the skadowsky list is complete, so this key shares the list object with
        // "skadowsky".
        SPAWN_POINTS.put("syvilor:skadowsky", skadowsky);
        for (int i = 1; i <= 3; i++) {
            // Same copy pattern as customs: instance keys _1 to _3 each get a separate ArrayList.
            SPAWN_POINTS.put("syvilor:skadowsky_" + i, new ArrayList<>(skadowsky));
        }

        // Nine factory points at y 64, with the SAFE at the origin.
        List<ContainerSpawnPoint> factory = new ArrayList<>();
        factory.add(new ContainerSpawnPoint(new BlockPos(-50, 64, 0), LootContainerType.TOOL_BOX));
        factory.add(new ContainerSpawnPoint(new BlockPos(-65, 64, 40), LootContainerType.GRENADE_BOX));
        factory.add(new ContainerSpawnPoint(new BlockPos(20, 64, -30), LootContainerType.JACKET));
        factory.add(new ContainerSpawnPoint(new BlockPos(60, 64, 20), LootContainerType.WEAPON_CRATE));
        factory.add(new ContainerSpawnPoint(new BlockPos(-30, 64, 30), LootContainerType.SUPPLY_CRATE));
        factory.add(new ContainerSpawnPoint(new BlockPos(40, 64, -10), LootContainerType.MED_CASE));
        factory.add(new ContainerSpawnPoint(new BlockPos(0, 64, 0), LootContainerType.SAFE));
        factory.add(new ContainerSpawnPoint(new BlockPos(-80, 64, -10), LootContainerType.FILING_CABINET));
        factory.add(new ContainerSpawnPoint(new BlockPos(85, 64, -20), LootContainerType.DUFFEL_BAG));
        SPAWN_POINTS.put("factory", factory);
        // Shares the list object with "factory"; only the numbered keys below get copies.
        SPAWN_POINTS.put("syvilor:factory", factory);
        for (int i = 1; i <= 3; i++) {
            SPAWN_POINTS.put("syvilor:factory_" + i, new ArrayList<>(factory));
        }
    }

    /** Generates loot for a raid instance. */
    public static RaidLootState generateForRaid(ServerLevel level, String mapName) {
        // This is the dimension id, such as "syvilor:customs_2". It is tried before the map
        // name in both lookups.
        String dimKey = level.dimension().location().toString();
        // Lowercasing lets "Customs" reach the "customs" key; a null name becomes "", which
        // matches none of the keys in SPAWN_POINTS.
        String normalizedMap = mapName != null ? mapName.toLowerCase() : "";
        // The state keeps the mapName as passed, not lowercased, along with the dimension id.
        RaidLootState state = new RaidLootState(mapName, dimKey);

        LOGGER.info("[RaidLootGenerator] generateForRaid dimKey={} mapName={}", dimKey, mapName);

        // Ground loot goes only into the state; this step places nothing in the world.
        generateGroundLoot(state, dimKey, normalizedMap);

        // Spawn loot container blocks at defined locations
        ensureContainerBlocks(level, dimKey, normalizedMap);

        // Logged after both steps, so the count reflects the finished state.
        LOGGER.info("[RaidLootGenerator] pre-generated ground={} in {}",
                state.getTotalGroundCount(), dimKey);

        return state;
    }

    /** Generates loose ground items and adds them to the raid loot state. */
    private static void generateGroundLoot(RaidLootState state, String dimKey, String normalizedMap) {
        // The dimension id is tried first; for example a dimension "syvilor:other" with mapName
        // "Customs" misses here and is then looked up as "customs".
        List<GroundLootSpawnPoint> points = GroundLootTable.TABLES.get(dimKey);
        if (points == null) {
            points = GroundLootTable.TABLES.get(normalizedMap);
        }
        // With no table under either key the state is left empty and no error is raised.
        if (points == null) return;

        // A new unseeded Random per call, so each raid rolls different ground loot.
        Random random = new Random();

        for (GroundLootSpawnPoint point : points) {
            for (GroundLootEntry entry : point.entries()) {
                // Each entry is rolled on its own, so one point may get several stacks or none.
                if (entry.rolls(random)) {
                    ItemStack stack = entry.createStack();
                    // Empty stacks are dropped so the state holds only real items.
                    if (!stack.isEmpty()) {
                        state.addGroundLoot(point.pos(), stack);
                    }
                }
            }
        }
    }

    /**
     * Spawns loot container blocks at all defined spawn points for the given map,
     * skipping positions that already hold a loot container.
     */
    private static void ensureContainerBlocks(ServerLevel level, String dimKey, String normalizedMap) {
        // Same fallback order as for ground loot; "syvilor:customs_2" finds its own copied list
        // directly.
        List<ContainerSpawnPoint> points = SPAWN_POINTS.get(dimKey);
        if (points == null) {
            points = SPAWN_POINTS.get(normalizedMap);
        }
        if (points == null) return;

        for (ContainerSpawnPoint point : points) {
            BlockPos pos = point.pos();
            try {
                // Load the chunk
                int chunkX = pos.getX() >> 4;
                // Shifting right by 4 is floor division by 16, negatives included: the customs
                // point at (-40, 70, -40) lies in chunk (-3, -3).
                int chunkZ = pos.getZ() >> 4;
                // Loading the chunk first means the block-entity check and the block placement act
                // on a loaded chunk.
                level.getChunk(chunkX, chunkZ);
                // A container that already exists keeps its block entity and whatever it holds; it
                // is not replaced.
                if (level.getBlockEntity(pos) instanceof LootContainerBlockEntity) {
                    continue; // Already placed
                }

                Block block = blockForType(point.type());
                // Airdrop types map to null and are skipped without error.
                if (block == null) continue;
                BlockState state = block.defaultBlockState();
                // Replaces whatever block stood there with the container's default state.
                level.setBlockAndUpdate(pos, state);
            } catch (Exception e) {
                // Catching per point keeps one bad position from stopping the rest of the loop.
                LOGGER.warn("[RaidLootGenerator] Could not place container at {}: {}", pos, e.getMessage());
            }
        }
    }

    /** Returns the block for a container type, or null for air drop containers. */
    private static Block blockForType(LootContainerType type) {
        // The switch expression has no default, so a new LootContainerType constant without a case
        // here fails to compile.
        return switch (type) {
            case JACKET -> ModBlocks.JACKET.get();
            case WEAPON_CRATE -> ModBlocks.WEAPON_CRATE.get();
            case WOODEN_AMMO_BOX -> ModBlocks.WOODEN_AMMO_BOX.get();
            case GRENADE_BOX -> ModBlocks.GRENADE_BOX.get();
            // MED_CASE maps to the block MEDICAL_CRATE; the names do not match one to one.
            case MED_CASE -> ModBlocks.MEDICAL_CRATE.get();
            case SUPPLY_CRATE -> ModBlocks.SUPPLY_CRATE.get();
            case TOOL_BOX -> ModBlocks.TOOL_BOX.get();
            case TGSAFE -> ModBlocks.TGSAFE.get();
            case SAFE -> ModBlocks.SAFE.get();
            case TS_CRATE -> ModBlocks.TS_CRATE.get();
            case SPORTS_BAG -> ModBlocks.SPORTS_BAG.get();
            case SCAV_BODY -> ModBlocks.SCAV_BODY.get();
            case BANK_CASH_REGISTER -> ModBlocks.BANK_CASH_REGISTER.get();
            case MEDBAG_SMU06 -> ModBlocks.MEDBAG_SMU06.get();
            case WOODEN_CRATE -> ModBlocks.WOODEN_CRATE.get();
            case GROUND_CACHE -> ModBlocks.GROUND_CACHE.get();
            case BURIED_BARREL_CACHE -> ModBlocks.BURIED_BARREL_CACHE.get();
            case MEDICAL_SUPPLY_CRATE -> ModBlocks.MEDICAL_SUPPLY_CRATE.get();
            case PC -> ModBlocks.PC.get();
            case WEAPON_BOX_6X3 -> ModBlocks.WEAPON_BOX_6X3.get();
            case WEAPON_BOX_5X5 -> ModBlocks.WEAPON_BOX_5X5.get();
            case WEAPON_BOX_5X2 -> ModBlocks.WEAPON_BOX_5X2.get();
            case WEAPON_BOX_4X4 -> ModBlocks.WEAPON_BOX_4X4.get();
            case WOODEN_TOOLBOX -> ModBlocks.WOODEN_TOOLBOX.get();
            case FILING_CABINET -> ModBlocks.FILING_CABINET.get();
            case DUFFEL_BAG -> ModBlocks.DUFFEL_BAG.get();
            case PLASTIC_SUITCASE -> ModBlocks.PLASTIC_SUITCASE.get();
            // Air drop containers are not placed by raid pre-generation.
            case AIR_DROP, AIR_DROP_MEDICAL, AIR_DROP_SUPPLY, AIR_DROP_WEAPON -> null;
        };
    }
}
