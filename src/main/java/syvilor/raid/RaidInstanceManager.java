package syvilor.raid;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.entity.AirDropEntity;
import syvilor.entity.C130Entity;
import syvilor.entity.CorpseEntity;
import syvilor.entity.GroundLootEntity;
import syvilor.entity.ScavEntity;
import syvilor.event.AirDropSmokeHandler;
import syvilor.event.BodyPartsHandler;
import syvilor.event.RaidGameplayEvents;
import syvilor.loot.GroundLootManager;
import syvilor.matchmaking.MatchmakingManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manages a fixed pool of copied dimensions per map. Each raid runs in one copy, and the copy is
 * swept and restored from the map's template after the last player leaves. PENDING_RESETS and
 * PENDING_REGION_RESETS are plain ArrayLists, so the iterator removals in onServerTick assume no
 * other thread edits them meanwhile.
 */
@EventBusSubscriber(modid = "syvilor")
public class RaidInstanceManager {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Instance keys are numbered from 1, so 3 gives syvilor:m_1, m_2 and m_3 for a map named
     * m.
     */
    public static final int INSTANCES_PER_MAP = 3;

    /**
     * Keyed by the names in RaidMaps.ACTIVE as they are. getAvailableInstance lowercases the
     * requested name, so only lowercase entries can be found.
     */
    private static final Map<String, List<ResourceKey<Level>>> INSTANCE_POOL = new ConcurrentHashMap<>();

    /**
     * A missing entry means 0 players. Counts are clamped so they never go below 0.
     */
    private static final Map<ResourceKey<Level>, Integer> INSTANCE_PLAYER_COUNTS = new ConcurrentHashMap<>();
    
    private static final Map<ResourceKey<Level>, String> INSTANCE_KEY_TO_MAP = new ConcurrentHashMap<>();
    
    /**
     * Added when the first player enters and removed when the count drops back to 0.
     */
    private static final Set<ResourceKey<Level>> FRESH_INSTANCES = ConcurrentHashMap.newKeySet();
    
    // Instances in the middle of a (non-blocking) restore cycle. Members are skipped by
    // getAvailableInstance until their pending region reset finishes and is removed below.
    private static final Set<ResourceKey<Level>> RESETTING_INSTANCES = ConcurrentHashMap.newKeySet();
    
    /**
     * Added after a sweep and removed only when a player enters. While an instance is a member,
     * onChunkLoad discards leftovers in every chunk that loads.
     */
    private static final Set<ResourceKey<Level>> PURGING_INSTANCES = ConcurrentHashMap.newKeySet();
    
    // Per-instance session counter. Bumped every time the player count goes 0 → 1, i.e. the
    // first player enters an instance.
    private static final Map<ResourceKey<Level>, Long> INSTANCE_SESSIONS = new ConcurrentHashMap<>();

    /** Returns the current session id for this instance. Monotonic, increments on every
     *  fresh entry. Always reflects the most recent raid cycle. */
    public static long currentSession(ResourceKey<Level> instanceKey) {
        // 0 means no player has entered this instance since startup.
        return INSTANCE_SESSIONS.getOrDefault(instanceKey, 0L);
    }
    
    /**
     * Null until init. Scheduling and resets do nothing before that.
     */
    private static MinecraftServer currentServer;

    private static Path worldDir;
    
    // Deferred resets waiting for their tick (at most one per instance).
    private record ScheduledReset(ResourceKey<Level> instanceKey, long runAtTick) {}
    
    /**
     * scheduleAutoReset keeps this list to at most one entry per instance.
     */
    private static final List<ScheduledReset> PENDING_RESETS = new ArrayList<>();
    
    /**
     * At 20 ticks per second this is a 2-second grace period.
     */
    private static final int RESET_DELAY_TICKS = 40;

    // A map reset sweeps the instance but must NOT restore the region template yet — at that
    // point the instance may still hold stale, dirty chunks. The fresh template is copied in
    // only once every loaded chunk has unloaded (or the timeout below has passed).
    private record PendingRegionReset(ResourceKey<Level> instanceKey, String mapName, long deadlineTick) {}
    private static final List<PendingRegionReset> PENDING_REGION_RESETS = new ArrayList<>();

    // Force-restore fallback if chunks won't fully unload within this window (e.g. a stuck
    // chunk ticket). The clean flag prevents most stale flushes anyway.
    private static final int UNLOAD_TIMEOUT_TICKS = 600;

    /**
     * Resolves the world folder, then builds the pool and copies each map's template into every
     * instance.
     */
    public static void init(MinecraftServer server) {
        try {
            // The private field and method are looked up by name. If either is missing, the catch
            // below takes over.
            Field field = MinecraftServer.class.getDeclaredField("storageSource");
            field.setAccessible(true);
            Object storageAccess = field.get(server);
            Method getWorldDir = storageAccess.getClass().getMethod("getWorldDir");
            worldDir = (Path) getWorldDir.invoke(storageAccess);
        } catch (Exception e) {
            LOGGER.warn("[RaidInstance] Cannot access world dir: {}", e.getMessage());
            // With this fallback, every storage path resolves against the working directory.
            worldDir = Path.of(".");
        }

        currentServer = server;

        for (String map : RaidMaps.ACTIVE) {
            List<ResourceKey<Level>> instances = new ArrayList<>();
            for (int i = 1; i <= INSTANCES_PER_MAP; i++) {
                String keyStr = map + "_" + i;
                ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath("syvilor", keyStr));
                instances.add(key);
                INSTANCE_KEY_TO_MAP.put(key, map);
                // Runs on every init. Template files overwrite same-named instance files, but
                // nothing is deleted here, unlike in restoreRegionFiles.
                copyRegionFilesToInstance(map, key);
            }
            INSTANCE_POOL.put(map, instances);
        }

        LOGGER.info("[RaidInstance] Pool ready: {} instances",
                INSTANCE_POOL.values().stream().mapToInt(List::size).sum());
    }

    /**
     * Returns an instance that is free to be matched with a new raid, or {@code null} if every
     * instance of this map is either unloaded, occupied or mid-reset. The skip condition for
     * "occupied" prevents two parties from landing in the same instance. The skip condition for
     * "mid-reset" prevents starting a raid in an instance whose files are being re-copied.
     */
    public static ResourceKey<Level> getAvailableInstance(MinecraftServer server, String mapName) {
        List<ResourceKey<Level>> instances = INSTANCE_POOL.get(mapName.toLowerCase());
        if (instances == null) return null;
        for (ResourceKey<Level> key : instances) {
            if (server.getLevel(key) == null) continue;             // not loaded yet
            if (RESETTING_INSTANCES.contains(key)) continue;        // a restore is scheduled/running
            if (isResetPending(key)) continue;                      // grace-delay window
            if (INSTANCE_PLAYER_COUNTS.getOrDefault(key, 0) > 0) continue;  // already in use
            // Instances are scanned in pool order, so lower-numbered instances are handed out
            // first.
            return key;
        }
        return null;
    }

    /**
     * Entries in PENDING_RESETS are left in place here. onServerTick drops them once it sees a
     * player count above 0.
     */
    public static void playerEnteredInstance(ResourceKey<Level> instanceKey) {
    	// A player entering cancels any leftover purge and pending template restore for this instance.
		PURGING_INSTANCES.remove(instanceKey); 
		PENDING_REGION_RESETS.removeIf(p -> p.instanceKey().equals(instanceKey));
		RESETTING_INSTANCES.remove(instanceKey);
		// Read before the merge so the 0 → 1 check below sees the count as it was before this
		// player.
		int oldCount = INSTANCE_PLAYER_COUNTS.getOrDefault(instanceKey, 0);
		
        INSTANCE_PLAYER_COUNTS.merge(instanceKey, 1, Integer::sum);
        
        if (oldCount == 0) {
            // Only the first player of a raid bumps this. Session 1 goes to the first raid and
            // session 2 to the next, and later joiners of the same raid share the id.
            INSTANCE_SESSIONS.merge(instanceKey, 1L, Long::sum);
            FRESH_INSTANCES.add(instanceKey);
        }
    }

    public static void playerLeftInstance(ResourceKey<Level> instanceKey) {
        // Clamped at 0. An extra leave on an empty instance returns 0 again, and scheduleAutoReset
        // ignores the duplicate.
        int count = INSTANCE_PLAYER_COUNTS.compute(instanceKey, (k, old) -> Math.max((old == null ? 0 : old) - 1, 0));
        if (count <= 0) {
            FRESH_INSTANCES.remove(instanceKey);
            // Drop the matchmaking signature so this instance becomes eligible for new grouping.
            MatchmakingManager.removeActiveMatch(instanceKey);
            scheduleAutoReset(instanceKey);
        }
    }
    
 // ── Deferred auto-reset ─────────────────────────────────────────────────────────────────────
 //
 // When the last player leaves an instance we schedule a reset RESET_DELAY_TICKS later on the
 // server tick thread.
    
    private static boolean isResetPending(ResourceKey<Level> instanceKey) {
        for (ScheduledReset r : PENDING_RESETS) {
            if (r.instanceKey().equals(instanceKey)) return true;
        }
        return false;
    }

     private static void scheduleAutoReset(ResourceKey<Level> instanceKey) {
         // A leave before init never schedules a reset.
         if (currentServer == null) return;
         for (ScheduledReset r : PENDING_RESETS) {
             if (r.instanceKey().equals(instanceKey)) return;
         }
         // Leaving at tick 1000 makes the reset run at tick 1040.
         PENDING_RESETS.add(new ScheduledReset(instanceKey, currentServer.getTickCount() + RESET_DELAY_TICKS));
     }
     
     @SubscribeEvent
     public static void onServerTick(ServerTickEvent.Post event) {
         long now = event.getServer().getTickCount();
         Iterator<ScheduledReset> it = PENDING_RESETS.iterator();
         while (it.hasNext()) {
             ScheduledReset r = it.next();
             if (now < r.runAtTick()) continue;
             // Removed before the player check, so a reset skipped because someone returned is
             // dropped, not retried.
             it.remove();
             // If a player came back in during the grace window, skip: the slot is theirs again.
             if (INSTANCE_PLAYER_COUNTS.getOrDefault(r.instanceKey(), 0) > 0) continue;
             // This may add to PENDING_REGION_RESETS, which is a different list from the one being
             // iterated.
             autoResetInstance(r.instanceKey());
         }
         // Runs after the scheduled resets, so an instance swept this tick finishes now only if it
         // already has no loaded chunks.
         tickPendingRegionResets(event.getServer(), now);
     }

     // Finishes map resets once an instance's loaded chunks have all unloaded. Early exit
     // (empty list) keeps the per-tick cost to a single isEmpty() check during normal play.
     private static void tickPendingRegionResets(MinecraftServer server, long now) {
         if (PENDING_REGION_RESETS.isEmpty()) return;
         Iterator<PendingRegionReset> it = PENDING_REGION_RESETS.iterator();
         while (it.hasNext()) {
             PendingRegionReset p = it.next();
             ResourceKey<Level> key = p.instanceKey();
             ServerLevel level = server.getLevel(key);
             if (level == null) {                  // instance already unloaded by MC
                 it.remove();
                 RESETTING_INSTANCES.remove(key);
                 continue;                         // getAvailableInstance still gates on the level == null
             }
             int loaded = level.getChunkSource().getLoadedChunksCount();
             boolean timedOut = now >= p.deadlineTick();
 
             if (loaded > 0 && !timedOut) {
                 // Marked again on every tick because chunks still loaded can turn dirty while
                 // waiting.
                 markLoadedChunksClean(level);  // keep still-loaded chunks clean while waiting
                 continue;
             }
             if (loaded > 0) {
                 // Stuck chunk ticket: restore anyway. Clean flags are the
                 // safety net against a stale flush in this path.
                 LOGGER.warn("[RaidInstance] Instance {} still has {} loaded chunks after the unload timeout; restoring anyway.", key.location(), loaded);
                 markLoadedChunksClean(level);
             }
             it.remove();                          // remove regardless so it cannot restore twice
             restoreRegionFiles(key, p.mapName()); // restore the fresh template
             RESETTING_INSTANCES.remove(key);      // unlock only after the restore
             LOGGER.info("[RaidInstance] Instance {} reset complete.", key.location());
         }
     }

    public static boolean hasActivePlayers(ResourceKey<Level> instanceKey) {
        return INSTANCE_PLAYER_COUNTS.getOrDefault(instanceKey, 0) > 0;
    }

    public static int getPlayerCount(ResourceKey<Level> instanceKey) {
        return INSTANCE_PLAYER_COUNTS.getOrDefault(instanceKey, 0);
    }

    public static String getMapForInstance(ResourceKey<Level> instanceKey) {
        return INSTANCE_KEY_TO_MAP.get(instanceKey);
    }

    /**
     * Sweeps an instance clean (leftover raid state) without yet restoring the map template.
     * The template is re-copied by {@link #tickPendingRegionResets} once the instance's chunks
     * have unloaded or the unload timeout has passed.
     */
    public static void autoResetInstance(ResourceKey<Level> instanceKey) {
        // If there is no server or the level is not loaded, nothing is swept or scheduled, and
        // there is no retry.
        if (currentServer == null) return;

        ServerLevel level = currentServer.getLevel(instanceKey);
        if (level == null) return;

        String mapName = INSTANCE_KEY_TO_MAP.get(instanceKey);
        String dimKey = instanceKey.location().toString();

        LOGGER.info("[RaidInstance] Auto-resetting instance: {}", dimKey);

        ExtractionAvailability.clear(instanceKey);
        int scavs = 0, corpses = 0, groundLoot = 0, droppedItems = 0;
        // Entities are copied into a list first so that removing them does not change the
        // collection being walked.
        List<Entity> snapshot = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            snapshot.add(entity);
        }
        for (Entity entity : snapshot) {
            if (entity instanceof ScavEntity) scavs++;
            if (entity instanceof CorpseEntity) corpses++;
            if (entity instanceof GroundLootEntity) groundLoot++;
            // Counts every ItemEntity in the level, whatever dropped it.
            if (entity instanceof ItemEntity) droppedItems++;
        }
        LOGGER.info("[RaidInstance] Removing entities - scavs: {}, corpses: {}, groundLoot: {}, droppedItems: {}", scavs, corpses, groundLoot, droppedItems);

        // Only entities in loaded chunks are reached here. Those in unloaded chunks are discarded
        // by onChunkLoad while the instance is in PURGING_INSTANCES.
        for (Entity entity : snapshot) {
            if (isRaidLeftover(entity)) {
                entity.remove(Entity.RemovalReason.DISCARDED);
            }
        }
        
        PURGING_INSTANCES.add(instanceKey);

        GroundLootManager.resetForDimension(dimKey);
        RaidGameplayEvents.clearLootState(instanceKey);
        BodyPartsHandler.clearAllLastAttackers();

        // Only loaded chunks have their containers reset. Unloaded chunks depend on the template
        // restore below.
        forEachLoadedChunk(level, chunk -> {
            for (BlockEntity be : chunk.getBlockEntities().values()) {
                if (be instanceof LootContainerBlockEntity container) {
                    container.resetLoot();
                }
            }
        });

        AirDropSmokeHandler.clear(instanceKey);

        // mapName is null for keys that init did not create. In that case only the sweep happens.
        if (mapName != null && worldDir != null) {
            // At this point the instance may still hold dirty, in-memory chunks. Mark them all
            // clean so none writes back over the region files we are about to restore; then
            // defer the restore until the instance has unloaded.
            markLoadedChunksClean(level);
            RESETTING_INSTANCES.add(instanceKey);
            PENDING_REGION_RESETS.removeIf(p -> p.instanceKey().equals(instanceKey)); // no double-schedule
            // Sweeping at tick 2000 forces the restore at tick 2600 at the latest, which is 30
            // seconds at 20 ticks per second.
            PENDING_REGION_RESETS.add(new PendingRegionReset(instanceKey, mapName, currentServer.getTickCount() + UNLOAD_TIMEOUT_TICKS));
            LOGGER.info("[RaidInstance] Instance {} swept; waiting for {} chunks to unload before restoring template.", dimKey, level.getChunkSource().getLoadedChunksCount());
        } else {
            LOGGER.info("[RaidInstance] Instance {} reset complete (no template restore).", dimKey);
        }
    }

    /**
     * Iterates every already-loaded {@link LevelChunk} in the instance via {@link ChunkMap#getChunks()}.
     */
    private static void forEachLoadedChunk(ServerLevel level, Consumer<LevelChunk> action) {
        try {
            ServerChunkCache chunkSource = level.getChunkSource();
            if (chunkSource == null) return;

            Method getChunksMethod = ChunkMap.class.getDeclaredMethod("getChunks");
            getChunksMethod.setAccessible(true);
            @SuppressWarnings("unchecked")
            Iterable<Object> holders = (Iterable<Object>) getChunksMethod.invoke(chunkSource.chunkMap);

            for (Object holderObj : holders) {
                if (!(holderObj instanceof ChunkHolder holder)) continue;
                // Null for holders whose chunk is not fully ready. Those holders are skipped.
                LevelChunk chunk = holder.getChunkToSend();
                if (chunk != null) action.accept(chunk);
            }
        } catch (Exception e) {
            LOGGER.warn("[RaidInstance] Could not walk loaded chunks: {}", e.getMessage());
        }
    }

    // Mark every loaded chunk clean so vanilla does not write it to disk.
    private static void markLoadedChunksClean(ServerLevel level) {
        forEachLoadedChunk(level, chunk -> chunk.setUnsaved(false));
    }

    // Copies the fresh map template into the instance region folders.
    private static void restoreRegionFiles(ResourceKey<Level> instanceKey, String mapName) {
        if (worldDir == null || mapName == null) return;

        ResourceKey<Level> mapDimKey = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", mapName));

        Path sourceDir = DimensionType.getStorageFolder(mapDimKey, worldDir);
        Path destDir = DimensionType.getStorageFolder(instanceKey, worldDir);

        // Deleting first also removes chunk files written during the raid that the template lacks.
        // Overwriting alone would leave them.
        deleteDirectoryContents(destDir.resolve("region"));
        deleteDirectoryContents(destDir.resolve("entities"));

        try {
            // The delete visitor removes files only. This call recreates the folders if they were
            // absent before.
            Files.createDirectories(destDir.resolve("region"));
            Files.createDirectories(destDir.resolve("entities"));

            copyMcafiles(sourceDir.resolve("region"), destDir.resolve("region"));
            copyMcafiles(sourceDir.resolve("entities"), destDir.resolve("entities"));
        } catch (IOException e) {
            LOGGER.error("[RaidInstance] Error re-copying region files", e);
        }
    }

    private static void copyRegionFilesToInstance(String mapName, ResourceKey<Level> instanceKey) {
        if (worldDir == null) return;

        ResourceKey<Level> mapDimKey = ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", mapName));

        Path sourceDir = DimensionType.getStorageFolder(mapDimKey, worldDir);
        Path destDir = DimensionType.getStorageFolder(instanceKey, worldDir);

        // If the template dimension has no folder, the instance files are left as they are.
        if (!Files.exists(sourceDir)) return;

        try {
            Files.createDirectories(destDir.resolve("region"));
            Files.createDirectories(destDir.resolve("entities"));

            copyMcafiles(sourceDir.resolve("region"), destDir.resolve("region"));
            copyMcafiles(sourceDir.resolve("entities"), destDir.resolve("entities"));
        } catch (IOException e) {
            LOGGER.warn("[RaidInstance] Copy error: {}", e.getMessage());
        }
    }

    public static boolean isFreshInstance(ResourceKey<Level> instanceKey) {
        return FRESH_INSTANCES.contains(instanceKey);
    }
    
    /**
     * ItemEntity matches every dropped item, not only raid loot.
     */
    private static boolean isRaidLeftover(Entity entity) {
        return entity instanceof GroundLootEntity
            || entity instanceof ScavEntity
            || entity instanceof CorpseEntity
            || entity instanceof AirDropEntity
            || entity instanceof C130Entity
            || entity instanceof ItemEntity;
    }
    
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!PURGING_INSTANCES.contains(level.dimension())) return;

        ChunkPos cp = event.getChunk().getPos();
        // The max corner is exclusive, hence the +1. Chunk (2, -1) gives x 32..48 and z -16..0,
        // covering block columns 32..47 and -16..-1.
        AABB bounds = new AABB(cp.getMinBlockX(), level.getMinBuildHeight(), cp.getMinBlockZ(),
                               cp.getMaxBlockX() + 1, level.getMaxBuildHeight(), cp.getMaxBlockZ() + 1);
        int removed = 0;
        for (Entity entity : level.getEntitiesOfClass(Entity.class, bounds, RaidInstanceManager::isRaidLeftover)) {
            entity.remove(Entity.RemovalReason.DISCARDED);
            removed++;
        }
        if (removed > 0) {
            LOGGER.info("[RaidInstance] Purged {} leftover entities from chunk {} in {}", removed, cp, level.dimension().location());
        }
    }

    /**
     * Deletes files and leaves directories in place. The first IOException aborts the walk, and
     * deleteDirectoryContents logs it.
     */
    private static final class FileDeleteVisitor extends SimpleFileVisitor<Path> {
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            Files.delete(file);
            return FileVisitResult.CONTINUE;
        }
    }

    /**
     * Flattens the tree. Files from any subfolder land directly in destDir under their own names.
     */
    private static final class McaCopyVisitor extends SimpleFileVisitor<Path> {
        private final Path destDir;
        McaCopyVisitor(Path destDir) { this.destDir = destDir; }
        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            String name = file.getFileName().toString();
            // .mca holds region data and .mcc holds oversized chunks stored outside the region
            // file. Every other file is skipped.
            if (name.endsWith(".mca") || name.endsWith(".mcc")) {
                Files.copy(file, destDir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            }
            return FileVisitResult.CONTINUE;
        }
    }
    
    private static void copyMcafiles(Path sourceDir, Path destDir) throws IOException {
        if (!Files.exists(sourceDir)) return;
        Files.walkFileTree(sourceDir, new McaCopyVisitor(destDir));
    }

    private static void deleteDirectoryContents(Path dir) {
        if (!Files.exists(dir)) return;
        try {
            Files.walkFileTree(dir, new FileDeleteVisitor());
        } catch (IOException e) {
            LOGGER.warn("[RaidInstance] Error deleting directory contents: {}", e.getMessage());
        }
    }

    /**
     * Reads every block in the chunk column. For a level spanning -64..320 that is 16 × 16 × 384 =
     * 98,304 reads.
     */
    public static void closeDoorsInChunk(ServerLevel level, LevelChunk chunk) {
        int closed = 0;
        ChunkPos pos = chunk.getPos();
        int minX = pos.getMinBlockX();
        int minZ = pos.getMinBlockZ();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                    BlockPos blockPos = new BlockPos(minX + x, y, minZ + z);
                    BlockState state = level.getBlockState(blockPos);
                    // Matches any block with an OPEN property, not only doors.
                    if (state.hasProperty(BlockStateProperties.OPEN) && state.getValue(BlockStateProperties.OPEN)) {
                        // Flag 2 sends the change to clients without neighbour updates.
                        level.setBlock(blockPos, state.setValue(BlockStateProperties.OPEN, false), 2);
                        closed++;
                    }
                }
            }
        }
    }
}
