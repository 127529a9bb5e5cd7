/*
 * Server-side event handlers and entry points that move players into raid dimensions and keep
 * per-dimension raid state. The raid starts (solo, one team, several teams at once, or a team
 * added to a running instance) check dogtags, take a free instance, generate a RaidLootState and
 * store it under the instance key, spawn ground loot, then register and teleport each player
 * through applyRaidToPlayer. The chunk load and unload handlers and the container helpers read the
 * same stored states to respawn, clear or track loot. LOADING_PLAYERS keeps one player from being
 * entered twice while a start runs. The respawn handlers send players who died in a raid back to
 * the safe zone with fresh body-part health.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.GroundLootEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.loot.GroundLootManager;
import syvilor.loot.RaidLootGenerator;
import syvilor.loot.RaidLootState;
import syvilor.medical.BodyPartHpData;
import syvilor.network.extraction.ExtractionListPayload;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.raid.TeamSyncPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.raid.ExtractionAvailability;
import syvilor.raid.ExtractionPoint;
import syvilor.raid.RaidDimensionManager;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidZone;
import syvilor.reputation.LootingExperience;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerRespawnPositionEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@EventBusSubscriber(modid = "syvilor")
public class RaidGameplayEvents {

    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * UUIDs of players whose raid entry is being handled. The start methods skip a player already
     * in the set. Each entry is removed in a finally block through the server executor, so it is
     * dropped even when a start returns early.
     */
    private static final Set<UUID> LOADING_PLAYERS = new HashSet<>();

    /**
     * Loot state of each raid instance, keyed by its dimension. The start methods fill it, the
     * chunk handlers and container helpers read it, and within this class entries leave it only
     * through clearLootState.
     */
    private static final Map<ResourceKey<Level>, RaidLootState> RAID_LOOT_STATES = new HashMap<>();

    /**
     * Dimension key of the hub that dead or missing raiders respawn in. It is also the one syvilor
     * dimension that isRaidDimension rejects.
     */
    public static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
        Registries.DIMENSION,
        ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone")
    );

    public static final ResourceKey<Level> RAID_ZONE_KEY = ResourceKey.create(
        Registries.DIMENSION,
        ResourceLocation.fromNamespaceAndPath("syvilor", "skadowsky")
    );

    /**
     * Builds a syvilor dimension key from a map name lowercased with the default locale, e.g.
     * "Customs" becomes syvilor:customs.
     */
    public static ResourceKey<Level> getRaidKey(String mapName) {
        return ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("syvilor", mapName.toLowerCase())
        );
    }

    /**
     * Every dimension in the "syvilor" namespace except safe_zone counts, including numbered
     * instance dimensions.
     */
    public static boolean isRaidDimension(Level level) {
        var loc = level.dimension().location();
        return loc.getNamespace().equals("syvilor")
            && !loc.getPath().equals("safe_zone");
    }

    /**
     * Returns "" outside raid dimensions. Otherwise it prefers the map that RaidInstanceManager
     * recorded for the instance, and falls back to stripping a numeric suffix from the path.
     */
    public static String raidMapName(Level level) {
        if (!isRaidDimension(level)) return "";

        String mapped = RaidInstanceManager.getMapForInstance(level.dimension());
        if (mapped != null) return mapped;

        String path = level.dimension().location().getPath();
        // Example: "customs_3" gives "customs", and "customs" stays as it is. An underscore at
        // index 0 is ignored, so "_5" stays "_5". An empty suffix passes allMatch, so "customs_"
        // gives "customs".
        int underscore = path.lastIndexOf('_');
        if (underscore > 0 && path.substring(underscore + 1).chars().allMatch(Character::isDigit)) {
            return path.substring(0, underscore);
        }
        return path;
    }

    public static void storeLootState(ResourceKey<Level> dimensionKey, RaidLootState state) {
        RAID_LOOT_STATES.put(dimensionKey, state);
    }

    public static RaidLootState getLootState(ResourceKey<Level> dimensionKey) {
        return RAID_LOOT_STATES.get(dimensionKey);
    }

    public static void clearLootState(ResourceKey<Level> dimensionKey) {
        RAID_LOOT_STATES.remove(dimensionKey);
    }

    /**
     * Runs before the respawn itself to pick the target level. An active raid timer or a pending
     * MIA respawn redirects the player to the safe zone. The flags checked here are cleared only
     * later, in onPlayerRespawn.
     */
    @SubscribeEvent
    public static void onPlayerRespawnPosition(PlayerRespawnPositionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (RaidTimerHandler.hasActiveTimer(player.getUUID())
                || RaidTimerHandler.isPendingMiaRespawn(player.getUUID())) {
            event.setRespawnLevel(SAFE_ZONE_KEY);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        boolean hasActiveTimer = RaidTimerHandler.hasActiveTimer(player.getUUID());
        boolean isMiaRespawn = RaidTimerHandler.isPendingMiaRespawn(player.getUUID());

        // Only a respawn that actually lands in the safe zone and still carries one of the raid
        // flags is treated as a raid death; any other respawn is left alone.
        if (!player.level().dimension().equals(SAFE_ZONE_KEY) || (!hasActiveTimer && !isMiaRespawn)) {
            return;
        }

        // Replaces all body-part HP with a new default object and fills vanilla health, then syncs
        // it so the client does not keep showing the wounds from the raid.
        BodyPartHpData freshBodyParts = new BodyPartHpData();
        player.setData(ModAttachments.BODY_PARTS.get(), freshBodyParts);
        player.setHealth(player.getMaxHealth());
        PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(freshBodyParts));

        StanceEvents.forceStanding(player);

        // Clearing the timer and the MIA flag here stops a later ordinary death from being
        // redirected to the safe zone again.
        if (hasActiveTimer) {
            RaidTimerHandler.stopTimerForPlayer(player);
        }
        if (isMiaRespawn) {
            RaidTimerHandler.clearPendingMiaRespawn(player.getUUID());
        }

        // Resends the whole stash as NBT so the client view matches the server after the raid
        // loss.
        StashData stashData = player.getData(ModAttachments.STASH.get());
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));

        player.sendSystemMessage(Component.literal("§cคุณเสียชีวิตใน Raid และถูกส่งกลับฐาน"));
    }

    /**
     * Creative players and players with permission level 2 or higher may change terrain in
     * protected dimensions.
     */
    private static boolean canEditTerrain(Player player) {
        return player.isCreative() || player.hasPermissions(2);
    }

    /**
     * Matches every syvilor dimension, the safe zone included, unlike isRaidDimension, which
     * excludes it.
     */
    private static boolean isProtectedZone(Player player) {
        var loc = player.level().dimension().location();
        return loc.getNamespace().equals("syvilor");
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        Player player = event.getPlayer();
        if (!isProtectedZone(player)) return;
        // Cancelling the break leaves the block in place for players without edit rights.
        if (!canEditTerrain(player)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only player placements are checked; blocks placed by other entities pass through.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!isProtectedZone(player)) return;
        if (!canEditTerrain(player)) event.setCanceled(true);
    }

    /**
     * Cancels only mobs whose entity type is registered under the minecraft namespace, so vanilla
     * mobs never join a raid dimension while modded mobs still can.
     */
    @SubscribeEvent
    public static void onMobSpawn(EntityJoinLevelEvent event) {
        if (!(event.getEntity() instanceof Mob)) return;
        if (!isRaidDimension(event.getLevel())) return;

        var typeId = BuiltInRegistries.ENTITY_TYPE.getKey(event.getEntity().getType());
        if (typeId != null && typeId.getNamespace().equals("minecraft")) {
            event.setCanceled(true);
        }
    }

    /**
     * Adds ground loot to each chunk as it loads, but only in instances that have a stored loot
     * state. The start methods store the state before they call spawnLoot.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!isRaidDimension(serverLevel)) return;

        ResourceKey<Level> dimKey = serverLevel.dimension();
        // Assumes that the chunk from a server level's load event is a LevelChunk; any other chunk
        // type would throw ClassCastException here.
        LevelChunk chunk = (LevelChunk) event.getChunk();

        RaidLootState state = RAID_LOOT_STATES.get(dimKey);
        if (state == null) return;

        GroundLootManager.spawnLootForChunk(serverLevel, state, chunk);
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel serverLevel)) return;
        if (!isRaidDimension(serverLevel)) return;

        ResourceKey<Level> dimKey = serverLevel.dimension();
        RaidLootState state = RAID_LOOT_STATES.get(dimKey);
        if (state == null) return;

        // Box spans the full chunk column from Y -64 to 320. Max X and Z are the last block
        // coordinates, so +1 covers that block, e.g. a chunk with minX 32 and maxX 47 gives X from
        // 32 to 48. Loot entities outside this Y range are not matched.
        LevelChunk chunk = (LevelChunk) event.getChunk();
        int minX = chunk.getPos().getMinBlockX();
        int minZ = chunk.getPos().getMinBlockZ();
        int maxX = chunk.getPos().getMaxBlockX();
        int maxZ = chunk.getPos().getMaxBlockZ();

        List<GroundLootEntity> entities = serverLevel.getEntitiesOfClass(
            GroundLootEntity.class,
            new AABB(minX, -64, minZ, maxX + 1, 320, maxZ + 1)
        );

        int removed = 0;
        for (GroundLootEntity entity : entities) {
            BlockPos pos = entity.blockPosition();
            // Clears the spawned mark for the position in the shared state before the entity is
            // discarded, so the state stops counting that loot as present in the world.
            state.unmarkGroundLootSpawned(pos);
            entity.discard();
            removed++;
        }
    }

    /**
     * Picks one of two zones with equal odds for the known maps. Any other map name falls back to
     * SKADOWSKY_LEFT.
     */
    private static RaidZone selectZoneForMap(String mapName) {
        return switch (mapName.toLowerCase()) {
            case "skadowsky" -> ThreadLocalRandom.current().nextBoolean()
                    ? RaidZone.SKADOWSKY_LEFT : RaidZone.SKADOWSKY_RIGHT;
            case "customs" -> ThreadLocalRandom.current().nextBoolean()
                    ? RaidZone.CUSTOMS_WEST : RaidZone.CUSTOMS_EAST;
            default -> RaidZone.SKADOWSKY_LEFT;
        };
    }

    /**
     * False when the character attachment is missing or not yet created, or when the DOGTAG slot
     * is absent or empty.
     */
    public static boolean hasDogtagEquipped(ServerPlayer player) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        if (character == null || !character.isCreated()) return false;
        EquipmentSlotData slot = character.getSlot(EquipmentSlotType.DOGTAG);
        return slot != null && !slot.isEmpty();
    }

    /**
     * Tells the player about the missing dogtag and returns false, so callers only need to return.
     */
    private static boolean requireDogtag(ServerPlayer player) {
        if (hasDogtagEquipped(player)) return true;
        player.sendSystemMessage(Component.literal(
            "§cคุณต้องสวม dogtag (ช่อง DOGTAG) ก่อนเข้า Raid!"));
        return false;
    }

    /**
     * Solo entry. The order is guard, dogtag, instance, loot, zone, timer and counters, teleport,
     * then friend notice.
     */
    public static void startRaidForPlayer(ServerPlayer player, MinecraftServer server, String mapName) {
        UUID uuid = player.getUUID();
        if (LOADING_PLAYERS.contains(uuid)) return;

        // The dogtag check comes before the player is added to LOADING_PLAYERS, so a rejected
        // player is never marked as loading.
        if (!requireDogtag(player)) return;
        LOADING_PLAYERS.add(uuid);

        ResourceKey<Level> instanceKey;
        try {
            instanceKey = RaidInstanceManager.getAvailableInstance(server, mapName);
            // A null key means no instance is free for this map. The finally block still releases
            // the loading mark.
            if (instanceKey == null) {
                player.sendSystemMessage(Component.literal("§cRaid instances เต็มสำหรับแผนที่นี้! กรุณารอสักครู่"));
                return;
            }

            ServerLevel raidLevel = server.getLevel(instanceKey);
            // A missing level falls back to the overworld, so loot and the teleport go there
            // instead of failing.
            if (raidLevel == null) raidLevel = player.server.overworld();

            RaidLootState lootState = RaidLootGenerator.generateForRaid(raidLevel, mapName);
            storeLootState(instanceKey, lootState);
            GroundLootManager.spawnLoot(raidLevel, lootState);

            RaidZone assignedZone = selectZoneForMap(mapName);

            // Timer and both entry counters are updated once per entering player, before the
            // teleport.
            RaidTimerHandler.startTimerForPlayer(player, mapName, instanceKey);
            RaidDimensionManager.playerEnteredRaid();
            RaidInstanceManager.playerEnteredInstance(instanceKey);

            applyRaidToPlayer(player, raidLevel, mapName, assignedZone, assignedZone.getRandomSpawn());
            FriendPacketHandler.notifyFriends(player, true);
        } finally {
            // Removal goes through the server executor rather than straight into the set.
            player.server.execute(() -> LOADING_PLAYERS.remove(uuid));
        }
    }

    /**
     * Puts the whole team into one instance at one shared spawn. If any member lacks a dogtag,
     * only those members are told and nobody enters.
     */
    public static void startTeamRaid(List<ServerPlayer> players, MinecraftServer server, String mapName) {
        if (players.isEmpty()) return;

        List<ServerPlayer> missingDogtag = players.stream().filter(p -> !hasDogtagEquipped(p)).toList();
        if (!missingDogtag.isEmpty()) {
            for (ServerPlayer p : missingDogtag) {
                p.sendSystemMessage(Component.literal("§cคุณต้องสวม dogtag (ช่อง DOGTAG) ก่อนเข้า Raid!"));
            }
            return;
        }

        ResourceKey<Level> instanceKey = RaidInstanceManager.getAvailableInstance(server, mapName);
        if (instanceKey == null) {
            for (ServerPlayer p : players) {
                p.sendSystemMessage(Component.literal("§cRaid instances เต็มสำหรับแผนที่นี้! กรุณารอสักครู่"));
            }
            return;
        }

        ServerLevel raidLevel = server.getLevel(instanceKey);
        if (raidLevel == null) { raidLevel = players.get(0).server.overworld(); }

        RaidLootState lootState = RaidLootGenerator.generateForRaid(raidLevel, mapName);
        storeLootState(instanceKey, lootState);
        GroundLootManager.spawnLoot(raidLevel, lootState);

        RaidZone sharedZone = selectZoneForMap(mapName);
        // A single spawn point is drawn once, so every teammate arrives at the same position.
        BlockPos sharedSpawn = sharedZone.getRandomSpawn();

        List<UUID> teammateUuids = players.stream().map(Entity::getUUID).toList();

        for (ServerPlayer player : players) {
            UUID uuid = player.getUUID();
            // A member who is already loading is skipped for this raid but still appears in the
            // other members' teammate lists.
            if (LOADING_PLAYERS.contains(uuid)) continue;
            LOADING_PLAYERS.add(uuid);
            try {
                RaidTimerHandler.startTimerForPlayer(player, mapName, instanceKey);
                RaidDimensionManager.playerEnteredRaid();
                RaidInstanceManager.playerEnteredInstance(instanceKey);

                applyRaidToPlayer(player, raidLevel, mapName, sharedZone, sharedSpawn);
                
                // Send team sync payload with teammate UUIDs
                List<UUID> otherTeammates = teammateUuids.stream().filter(id -> !id.equals(uuid)).toList();
                PacketDistributor.sendToPlayer(player, new TeamSyncPayload(otherTeammates));
                
                FriendPacketHandler.notifyFriends(player, true);
            } finally {
                player.server.execute(() -> LOADING_PLAYERS.remove(uuid));
            }
        }
    }

    /**
     * Starts one instance for several teams and returns its key, which is what addTeamToRaid takes
     * as instanceKey. It returns null on empty input, a missing dogtag, no free instance or an
     * unloaded level.
     */
    public static ResourceKey<Level> startMultiTeamRaid(List<List<ServerPlayer>> teams,
                                                         MinecraftServer server,
                                                         String mapName,
                                                         List<RaidZone> zones) {
        if (teams.isEmpty()) return null;

        // Stops at the first player without a dogtag. Only that player gets the message, and no
        // team enters.
        for (List<ServerPlayer> team : teams) {
            for (ServerPlayer p : team) {
                if (!hasDogtagEquipped(p)) {
                    p.sendSystemMessage(Component.literal("§cคุณต้องสวม dogtag (ช่อง DOGTAG) ก่อนเข้า Raid!"));
                    return null;
                }
            }
        }

        ResourceKey<Level> instanceKey = RaidInstanceManager.getAvailableInstance(server, mapName);
        if (instanceKey == null) {
            for (List<ServerPlayer> team : teams) {
                for (ServerPlayer p : team) {
                    p.sendSystemMessage(Component.literal("§cRaid instances เต็มสำหรับแผนที่นี้! กรุณารอสักครู่"));
                }
            }
            return null;
        }

        ServerLevel raidLevel = server.getLevel(instanceKey);
        // Unlike the solo and team starts, there is no overworld fallback here; a missing level
        // aborts before any loot is generated.
        if (raidLevel == null) return null;

        RaidLootState lootState = RaidLootGenerator.generateForRaid(raidLevel, mapName);
        storeLootState(instanceKey, lootState);
        GroundLootManager.spawnLoot(raidLevel, lootState);

        applyAllTeamsToRaid(teams, server, mapName, zones, instanceKey, raidLevel);
        return instanceKey;
    }

    /**
     * Adds one team to a running instance at the given zone. The list must be mutable, because
     * members without dogtags are removed from the caller's list itself.
     */
    public static void addTeamToRaid(List<ServerPlayer> team,
                                      MinecraftServer server,
                                      String mapName,
                                      RaidZone zone,
                                      ResourceKey<Level> instanceKey) {
        if (team.isEmpty()) return;

        for (ServerPlayer p : team) {
            if (!hasDogtagEquipped(p)) {
                p.sendSystemMessage(Component.literal("§cคุณต้องสวม dogtag (ช่อง DOGTAG) ก่อนเข้า Raid!"));
            }
        }
        // Each member without a dogtag was messaged above; removeIf then drops them, and the rest
        // of the team still enters.
        team.removeIf(p -> !hasDogtagEquipped(p));
        if (team.isEmpty()) return;

        ServerLevel raidLevel = server.getLevel(instanceKey);
        if (raidLevel == null) return;

        // One spawn is drawn for the whole team, the same way startTeamRaid does.
        BlockPos spawn = zone.getRandomSpawn();
        List<UUID> teamUuids = team.stream().map(Entity::getUUID).toList();

        for (ServerPlayer player : team) {
            if (LOADING_PLAYERS.contains(player.getUUID())) continue;
            LOADING_PLAYERS.add(player.getUUID());
            try {
                RaidTimerHandler.startTimerForPlayer(player, mapName, instanceKey);
                RaidDimensionManager.playerEnteredRaid();
                RaidInstanceManager.playerEnteredInstance(instanceKey);

                applyRaidToPlayer(player, raidLevel, mapName, zone, spawn);
                
                List<UUID> otherTeammates = teamUuids.stream().filter(id -> !id.equals(player.getUUID())).toList();
                PacketDistributor.sendToPlayer(player, new TeamSyncPayload(otherTeammates));
                
                FriendPacketHandler.notifyFriends(player, true);
            } finally {
                player.server.execute(() -> LOADING_PLAYERS.remove(player.getUUID()));
            }
        }
    }

    /**
     * Gives team i the zone at index i and one random spawn shared by that team. Teammate sync
     * covers only the player's own team.
     */
    private static void applyAllTeamsToRaid(List<List<ServerPlayer>> teams,
                                             MinecraftServer server,
                                             String mapName,
                                             List<RaidZone> zones,
                                             ResourceKey<Level> instanceKey,
                                             ServerLevel raidLevel) {
        List<UUID> allPlayerUuids = new ArrayList<>();
        for (List<ServerPlayer> team : teams) {
            for (ServerPlayer p : team) allPlayerUuids.add(p.getUUID());
        }

        for (int i = 0; i < teams.size(); i++) {
            List<ServerPlayer> team = teams.get(i);
            // Extra teams reuse the first zone; with 3 teams and 2 zones, team index 2 gets
            // zones[0]. zones must not be empty when teams exist.
            RaidZone zone = i < zones.size() ? zones.get(i) : zones.get(0);
            BlockPos spawn = zone.getRandomSpawn();

            List<UUID> teamUuids = team.stream().map(Entity::getUUID).toList();

            for (ServerPlayer player : team) {
                if (LOADING_PLAYERS.contains(player.getUUID())) continue;
                LOADING_PLAYERS.add(player.getUUID());
                try {
                    RaidTimerHandler.startTimerForPlayer(player, mapName, instanceKey);
                    RaidDimensionManager.playerEnteredRaid();
                    RaidInstanceManager.playerEnteredInstance(instanceKey);

                    applyRaidToPlayer(player, raidLevel, mapName, zone, spawn);
                    
                    List<UUID> otherTeammates = teamUuids.stream().filter(id -> !id.equals(player.getUUID())).toList();
                    PacketDistributor.sendToPlayer(player, new TeamSyncPayload(otherTeammates));
                    
                    FriendPacketHandler.notifyFriends(player, true);
                } finally {
                    player.server.execute(() -> LOADING_PLAYERS.remove(player.getUUID()));
                }
            }
        }
    }

    /**
     * These four helpers look up the state by the level's dimension. Without a state, marks are
     * ignored and queries return false.
     */
    public static void markContainerSeeded(ServerLevel level, BlockPos pos) {
        RaidLootState state = RAID_LOOT_STATES.get(level.dimension());
        if (state != null) state.markContainerSeeded(pos);
    }

    public static boolean isContainerSeeded(ServerLevel level, BlockPos pos) {
        RaidLootState state = RAID_LOOT_STATES.get(level.dimension());
        return state != null && state.isContainerSeeded(pos);
    }

    public static void markPlayerSearched(ServerLevel level, BlockPos pos, UUID playerId) {
        RaidLootState state = RAID_LOOT_STATES.get(level.dimension());
        if (state != null) state.markPlayerSearched(pos, playerId);
    }

    public static boolean hasPlayerSearched(ServerLevel level, BlockPos pos, UUID playerId) {
        RaidLootState state = RAID_LOOT_STATES.get(level.dimension());
        return state != null && state.hasPlayerSearched(pos, playerId);
    }

    /**
     * Resets the per-raid XP and looted item types, records the zone, sends the usable extraction
     * list, then teleports the player and stands them up. Every start path calls it after the
     * timer and counters are set.
     */
    static void applyRaidToPlayer(ServerPlayer player, ServerLevel raidLevel, String mapName, RaidZone assignedZone, BlockPos spawn) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        rep.resetRaidEarnedXp();
        LootingExperience.resetRaidLootedItemTypes(player);

        player.setData(ModAttachments.PLAYER_ZONE.get(), assignedZone);

        // The cached extraction list is cleared before the new list is sent, so an entry from the
        // previous raid is not reused.
        RaidTimerHandler.clearExtractionListCache(player.getUUID());
        java.util.List<String> names = new java.util.ArrayList<>();
        for (ExtractionPoint e : assignedZone.getExtractions()) {
            if (ExtractionAvailability.isAvailable(raidLevel.dimension(), e)) {
                boolean available = RaidTimerHandler.canUseExtraction(player, raidLevel.dimension(), e);
                // Each entry is "name|true" or "name|false". Extractions that are not available in
                // this dimension are left out entirely, while available ones carry the
                // player-specific usable flag.
                names.add(e.getDisplayName() + "|" + available);
            }
        }
        PacketDistributor.sendToPlayer(player, new ExtractionListPayload(names));

        // Adding 0.5 to X and Z centres the player on the spawn block, and yaw and pitch are reset
        // to 0.
        player.teleportTo(raidLevel,
            spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
            0f, 0f);

        StanceEvents.forceStanding(player);
        player.sendSystemMessage(Component.literal(
            "§e[Raid] §fเข้าสู่แมพ §a" + mapName.toUpperCase() + " §fแล้ว"));
    }
}
