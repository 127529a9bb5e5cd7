package syvilor.loot;

import syvilor.entity.GroundLootEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Puts a raid's rolled ground loot into the world as search-only item entities. Spots in loaded
 * chunks are filled when the raid starts, the others when their chunk loads; a spot is filled
 * once until its chunk unloads.
 */
public final class GroundLootManager {
    private static final Logger LOGGER = LogManager.getLogger();

    /** Ground-loot entities spawned per raid dimension since its last reset, for the logs. */
    private static final Map<String, Integer> SPAWNED = new ConcurrentHashMap<>();

    private GroundLootManager() {}

    /** Fills every spot whose chunk is loaded. */
    public static void spawnLoot(ServerLevel level, RaidLootState state) {
        int spawned = 0;
        for (Map.Entry<BlockPos, List<ItemStack>> spot : state.getGroundLoot().entrySet()) {
            if (level.isLoaded(spot.getKey())) spawned += spawnSpot(level, state, spot.getKey(), spot.getValue());
        }
        LOGGER.info("[GroundLoot] spawned {} item(s) in {} ({} in total)", spawned, state.getDimensionKey(),
                SPAWNED.getOrDefault(state.getDimensionKey(), 0));
    }

    /** Fills the spots inside a chunk that just loaded. */
    public static void spawnLootForChunk(ServerLevel level, RaidLootState state, LevelChunk chunk) {
        ChunkPos chunkPos = chunk.getPos();
        for (Map.Entry<BlockPos, List<ItemStack>> spot : state.getGroundLoot().entrySet()) {
            BlockPos pos = spot.getKey();
            if ((pos.getX() >> 4) == chunkPos.x && (pos.getZ() >> 4) == chunkPos.z) {
                spawnSpot(level, state, pos, spot.getValue());
            }
        }
    }

    private static int spawnSpot(ServerLevel level, RaidLootState state, BlockPos pos, List<ItemStack> stacks) {
        if (state.isGroundLootSpawned(pos)) return 0;
        state.markGroundLootSpawned(pos);
        for (ItemStack stack : stacks) {
            level.addFreshEntity(new GroundLootEntity(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, stack.copy()));
        }
        SPAWNED.merge(state.getDimensionKey(), stacks.size(), Integer::sum);
        return stacks.size();
    }

    /** Forgets the dimension's spawn count when its instance is reset. */
    public static void resetForDimension(String dimKey) {
        SPAWNED.remove(dimKey);
    }
}
