/*
 * Runs the raid clock and extraction flow on the server from a single post-tick handler. Once a
 * second it counts each tracked player's raid timer down. A timer that runs out sends the player
 * home as missing in action. An offline player loses the raid once the disconnect grace is used
 * up. Every tick it checks whether players stand inside an extraction zone, gates paid and code
 * extractions, and counts extraction progress down to a successful exit that teleports, syncs and
 * rewards the player. Every few ticks while any timer is active it draws smoke over available
 * extraction points and tries to spawn scavs, plus Killa on one map, at spawn points no player can
 * see. All state lives in static maps and sets keyed by player UUID or raid instance key, so
 * callers must clear it through the public cleanup methods when a player leaves.
 */
package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.config.MatchConfig;
import syvilor.config.ScavSpawnConfigManager;
import syvilor.entity.KillaEntity;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.medical.BodyPartHpData;
import syvilor.network.character.SyncActiveWeaponSlotPacket;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.extraction.ExtractionSyncPayload;
import syvilor.network.extraction.TimerSyncPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.raid.ExtractionPoint;
import syvilor.raid.ExtractionRequirement;
import syvilor.raid.RaidDimensionManager;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidKillTracker;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Vector3f;

/**
 * นับเวลา raid ถอยหลัง + ดูแลจุด extraction สำหรับ raid เท่านั้น.
 */
@EventBusSubscriber(modid = "syvilor")
public class RaidTimerHandler {

    /**
     * Shared logger for timer start, abandonment and other raid lifecycle messages written by this
     * handler.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /** Key มิติ SAFE ZONE */
    private static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone")
    );

    // ======================== state ========================
    private static final Map<UUID, Integer> PLAYER_RAID_TIMERS = new HashMap<>();
    /**
     * Start value of each player's raid timer in seconds. It stays fixed while the countdown runs,
     * so total minus remaining gives the elapsed time used for run-through checks.
     */
    private static final Map<UUID, Integer> PLAYER_RAID_TOTAL_TIME = new HashMap<>();
    /**
     * Map name per player, stored lowercased by startTimerForPlayer. It is the fallback key when
     * no instance key was recorded.
     */
    private static final Map<UUID, String> PLAYER_RAID_MAP = new HashMap<>();
    /**
     * Raid dimension instance per player. Only filled when a caller passes an instance key. The
     * distinct values of this map decide which instances get smoke, scav and Killa spawns.
     */
    private static final Map<UUID, ResourceKey<Level>> PLAYER_RAID_INSTANCE = new HashMap<>();

    /**
     * Counts server ticks up to 20, so the raid countdown below runs once per second at the normal
     * 20 ticks per second.
     */
    private static int tickCounter = 0;

    /**
     * Auto-equip order on raid spawn: on-sling, then holster, then on-back, then scabbard.
     */
    private static final EquipmentSlotType[] RAID_ACTIVE_WEAPON_PRIORITY = {
            EquipmentSlotType.ON_SLING,
            EquipmentSlotType.HOLSTER,
            EquipmentSlotType.ON_BACK,
            EquipmentSlotType.SCABBARD,
    };

    /** ผู้เล่นที่ MIA (ตาย) รอ respawn ที่ SAFE ZONE */
    private static final Set<UUID> MIA_PLAYERS = new HashSet<>();

    /** ผู้เล่น MIA ที่กำลังรอ click respawn */
    private static final Set<UUID> PENDING_MIA_RESPAWN = new HashSet<>();

    /** ข้อมูล disconnected player — เก็บไว้เพื่อ reconnect */
    public static class DisconnectedPlayerData {
        public final net.minecraft.core.BlockPos position;
        public final float yRot;
        public final float xRot;
        /**
         * Wall-clock time in milliseconds taken when the record is created. It is compared against
         * MatchConfig's grace period to decide expiry and remaining time.
         */
        public final long disconnectTimeMs;

        /**
         * Position and look angles are kept as given so a reconnecting player can be put back
         * where they left.
         */
        public DisconnectedPlayerData(net.minecraft.core.BlockPos pos, float yRot, float xRot) {
            this.position = pos;
            this.yRot = yRot;
            this.xRot = xRot;
            this.disconnectTimeMs = System.currentTimeMillis();
        }
    }

    /** ผู้เล่นที่ disconnect → เก็บ position + timestamp ไว้ reconnect */
    private static final Map<UUID, DisconnectedPlayerData> DISCONNECTED_PLAYERS = new HashMap<>();

    /** ผู้เล่นที่ disconnect เกินเวลา → abandoned */
    private static final Set<UUID> DISCONNECT_ABANDONED = new HashSet<>();

    /** mark player as disconnected */
    public static void markDisconnected(UUID playerUuid, net.minecraft.core.BlockPos pos, float yRot, float xRot) {
        // A second disconnect replaces the earlier record, which restarts the grace period from
        // now.
        DISCONNECTED_PLAYERS.put(playerUuid, new DisconnectedPlayerData(pos, yRot, xRot));
    }

    /** ดึงข้อมูล disconnect */
    public static DisconnectedPlayerData getDisconnectedData(UUID playerUuid) {
        // Returns null when the player has no disconnect record.
        return DISCONNECTED_PLAYERS.get(playerUuid);
    }

    /** ลบ disconnect data (reconnect สำเร็จ หรือ timeout) */
    public static void clearDisconnected(UUID playerUuid) {
        // Only drops the disconnect record. The raid timer entries stay, so an abandoned raid is
        // still handled by the tick loop unless other cleanup runs.
        DISCONNECTED_PLAYERS.remove(playerUuid);
    }

    /** เช็คว่าเกินเวลา disconnect grace */
    public static boolean isDisconnectedExpired(UUID playerUuid) {
        // No record means the player never disconnected, or was already cleared, so it is treated
        // as not expired.
        DisconnectedPlayerData data = DISCONNECTED_PLAYERS.get(playerUuid);
        if (data == null) return false;
        // Expired once elapsed time reaches or passes the grace period. Example: with a grace of
        // 300000 ms and a disconnect 300000 ms ago, elapsed equals grace and this returns true.
        return (System.currentTimeMillis() - data.disconnectTimeMs) >= MatchConfig.getDisconnectGraceMs();
    }

    /** เช็คว่า raid ถูกยกเลิกเพราะ disconnect abandon */
    public static boolean isDisconnectAbandoned(UUID playerUuid) {
        // Set.remove returns whether the UUID was present, so this both answers and consumes the
        // flag. A second call for the same player returns false.
        return DISCONNECT_ABANDONED.remove(playerUuid);
    }

    /** ดึงเวลา grace ที่เหลือ (วินาที) สำหรับ player ที่ disconnect อยู่ */
    public static int getDisconnectRemainingSeconds(UUID playerUuid) {
        // Returns 0 for a player without a disconnect record, the same as for one whose grace has
        // run out.
        DisconnectedPlayerData data = DISCONNECTED_PLAYERS.get(playerUuid);
        if (data == null) return 0;
        long elapsed = System.currentTimeMillis() - data.disconnectTimeMs;
        // Integer division truncates to whole seconds. Example: with a grace of 300000 ms and
        // 12500 ms elapsed, (300000 - 12500) / 1000 = 287. Past the grace the value goes negative
        // and is clamped to 0 below.
        long remaining = (MatchConfig.getDisconnectGraceMs() - elapsed) / 1000;
        return Math.max(0, (int) remaining);
    }

    // ======================== smoke particle ========================
    private static int smokeTick = 0;
    /**
     * Height in blocks that the smoke climbs over one 60-tick cycle before starting again at the
     * bottom.
     */
    private static final float SMOKE_RISE_HEIGHT = 3.5f;

    // ======================== scav spawning ========================
    private static int scavSpawnTick = 0;
    /**
     * One random source is shared by scav and Killa spawning to shuffle candidate spawn points.
     */
    private static final Random SCAV_SPAWN_RANDOM = new Random();
    /** นับจำนวน scav ที่เกิดที่แต่ละจุด แยกตาม raid instance */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Integer>> SCAV_SPAWNS_PER_POINT = new HashMap<>();

    // ======================== public API ========================

    public static void startTimerForPlayer(ServerPlayer player, String mapName) {
        // Records no instance key, so cleanupPlayerInstance later falls back to resolving the raid
        // level from the map name.
        startTimerForPlayer(player, mapName, null);
    }

    /**
     * Start a raid timer for the player, tracked to the specific instance.
     * @param instanceKey the raid dimension key this player is deployed into (nullable)
     */
    public static void startTimerForPlayer(ServerPlayer player, String mapName, ResourceKey<Level> instanceKey) {
        // fresh raid — clear kill-tracker count
        syvilor.raid.RaidKillTracker.resetKills(player.getUUID());
        // drop any pending body reset left from the last raid
        PENDING_BODY_RESET.remove(player.getUUID());
        // Done before the timer maps are filled. It only reads and changes the character's active
        // weapon slot and notifies the client.
        activateFirstEquippedFirearm(player);
        // Every raid starts from the same configured length. The same value goes into both the
        // remaining and the total map, so elapsed starts at 0.
        int seconds = MatchConfig.getDefaultRaidTimerSeconds();
        PLAYER_RAID_TIMERS.put(player.getUUID(), seconds);
        PLAYER_RAID_TOTAL_TIME.put(player.getUUID(), seconds);
        // Lowercased so later lookups such as RaidGameplayEvents.getRaidKey get one spelling
        // whatever the caller passed.
        PLAYER_RAID_MAP.put(player.getUUID(), mapName.toLowerCase());
        // Leaving the instance map untouched when the key is null keeps any entry from an earlier
        // call. stopTimerForPlayer or cleanupPlayer is what clears it.
        if (instanceKey != null) {
            PLAYER_RAID_INSTANCE.put(player.getUUID(), instanceKey);
        }
        // Integer division for the log only. Example: 1500 seconds logs as 25 minutes, and 1530
        // would also log 25.
        int minutes = seconds / 60;
        LOGGER.info("[Raid Timer] เซ็ตเวลาด่าน {} ให้คุณ {} เป็นเวลา {} นาที",
                mapName, player.getName().getString(), minutes);
    }

    /**
     * อ่าน CharacterData ของ player แล้วตั้ง activeWeaponSlot ไป firearm แรกที่อยู่ใน equip.
     * priority: ON_SLING → HOLSTER → ON_BACK.
     * ถ้ามี firearm เลือกไป + ส่ง SyncActiveWeaponSlotPacket ไป client.
     * ไม่มี firearm → ลองใช้ดาบปลายปืนใน scabbard แทน.
     */
    private static void activateFirstEquippedFirearm(ServerPlayer player) {
        // Without a character attachment there is nothing to equip, so no packet is sent.
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        if (character == null) return;

        // Walks sling, holster, back, then scabbard. The first slot holding a FirearmItem wins. A
        // scabbard can only win here if it holds a firearm, since the knife check happens
        // separately below.
        for (EquipmentSlotType slot : RAID_ACTIVE_WEAPON_PRIORITY) {
            PlacedItem placed = character.getEquippedItem(slot);
            // Empty slots and slots with empty stacks are skipped rather than treated as the end
            // of the search.
            if (placed == null || placed.getItem().getStack().isEmpty()) continue;
            if (!(placed.getItem().getStack().getItem() instanceof FirearmItem)) continue;

            // The server-side character is updated first and then the owning client is told. Other
            // players are not notified on this path.
            character.setActiveWeaponSlot(slot);
            PacketDistributor.sendToPlayer(player, new SyncActiveWeaponSlotPacket(slot));
            return;
        }

        // no firearm → fall back to the 6Kh5 bayonet in the scabbard
        activateKnifeIfEquipped(player, character);
    }

    /**
     * Auto-equip the 6Kh5 bayonet when its scabbard is occupied and it isn't
     * already the active weapon.
     */
    private static void activateKnifeIfEquipped(ServerPlayer player, CharacterData character) {
        // Guards direct calls. Callers in this class already return on a null character.
        if (character == null) return;
        // Returns early so the sync packets and tracker broadcast are not resent every second by
        // reconcileKnifeHeld once the knife is already active.
        if (character.getActiveWeaponSlot() == EquipmentSlotType.SCABBARD) return;

        PlacedItem scabbard = character.getEquippedItem(EquipmentSlotType.SCABBARD);
        // Only a scabbard holding a SixKh5BayonetItem counts. Any other item in the scabbard
        // leaves the active slot unchanged.
        if (scabbard == null || scabbard.getItem() == null || scabbard.getItem().getStack().isEmpty()) return;
        if (!(scabbard.getItem().getStack().getItem() instanceof syvilor.items.melee.SixKh5BayonetItem)) return;

        character.setActiveWeaponSlot(EquipmentSlotType.SCABBARD);
        PacketDistributor.sendToPlayer(player, new SyncActiveWeaponSlotPacket(EquipmentSlotType.SCABBARD));
        syvilor.network.character.CharacterSyncUtil.broadcastToTrackers(player, character);
    }

    /**
     * If no firearm is equipped in the sling / holster / back slots, make the
     * scabbard bayonet the active weapon. No-op when already holding the
     * scabbard or when any firearm is equipped.
     */
    private static void reconcileKnifeHeld(ServerPlayer player) {
        // Called once a second for every online player, inside or outside a raid, from
        // onServerTick.
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        if (character == null) return;
        // Any firearm equipped → leave the knife stowed; skip the scabbard slot itself.
        boolean hasFirearm = false;
        // Reuses the auto-equip priority array so the same three firearm slots are checked. The
        // scabbard is excluded because it is the knife target, not a firearm holder.
        for (EquipmentSlotType slot : RAID_ACTIVE_WEAPON_PRIORITY) {
            if (slot == EquipmentSlotType.SCABBARD) continue;
            PlacedItem placed = character.getEquippedItem(slot);
            if (placed != null && !placed.getItem().getStack().isEmpty()
                    && placed.getItem().getStack().getItem() instanceof syvilor.items.firearm.FirearmItem) {
                hasFirearm = true;
                break;
            }
        }
        if (hasFirearm) return;
        activateKnifeIfEquipped(player, character);
    }

    /**
     * Removes all four per-player timer entries. Once PLAYER_RAID_TIMERS has no entries, the tick
     * handler stops smoke and spawning and clears spawn bookkeeping.
     */
    public static void stopTimerForPlayer(ServerPlayer player) {
        UUID uuid = player.getUUID();
        PLAYER_RAID_TIMERS.remove(uuid);
        PLAYER_RAID_TOTAL_TIME.remove(uuid);
        PLAYER_RAID_MAP.remove(uuid);
        PLAYER_RAID_INSTANCE.remove(uuid);
    }

    /**
     * Returns the lowercased map name, or null when no raid is tracked for this player.
     */
    public static String getPlayerMapName(UUID playerUuid) {
        return PLAYER_RAID_MAP.get(playerUuid);
    }

    /** Get the raid instance key for a player's current raid session */
    public static ResourceKey<Level> getPlayerInstanceKey(UUID playerUuid) {
        return PLAYER_RAID_INSTANCE.get(playerUuid);
    }

    /**
     * True while a countdown entry exists, including while the player is offline but still within
     * the disconnect grace.
     */
    public static boolean hasActiveTimer(UUID playerId) {
        return PLAYER_RAID_TIMERS.containsKey(playerId);
    }

    /**
     * Returns 0 both for a player with no timer and for a timer that reached zero.
     */
    public static int getRaidTimeForPlayer(UUID playerId) {
        return PLAYER_RAID_TIMERS.getOrDefault(playerId, 0);
    }

    /** เวลาที่ผ่านไปแล้วนับจากตอนเริ่ม raid, in seconds */
    public static int getRaidElapsedSeconds(UUID playerId) {
        // Example: total 1500 and remaining 1380 gives 120 seconds elapsed. If either entry is
        // missing the result is 0, which is why callers must read this before stopping the timer.
        Integer total = PLAYER_RAID_TOTAL_TIME.get(playerId);
        Integer remaining = PLAYER_RAID_TIMERS.get(playerId);
        if (total == null || remaining == null) return 0;
        return Math.max(0, total - remaining);
    }

    /**
     * Leaves PLAYER_RAID_TIMERS alone, so hasActiveTimer can still report true after this call.
     */
    public static void clearRaidTotalTime(UUID playerUuid) {
        PLAYER_RAID_TOTAL_TIME.remove(playerUuid);
        PLAYER_RAID_MAP.remove(playerUuid);
        PLAYER_RAID_INSTANCE.remove(playerUuid);
    }

    /** cleanup state ทั้งหมดของ player */
    public static void cleanupPlayer(UUID playerUuid) {
        // Clears every per-player collection in this class except LAST_EXTRACTION_LIST, which has
        // its own clearExtractionListCache.
        PLAYER_RAID_TIMERS.remove(playerUuid);
        PLAYER_RAID_TOTAL_TIME.remove(playerUuid);
        PLAYER_RAID_MAP.remove(playerUuid);
        PLAYER_RAID_INSTANCE.remove(playerUuid);
        MIA_PLAYERS.remove(playerUuid);
        PENDING_MIA_RESPAWN.remove(playerUuid);
        PLAYER_EXTRACT_COUNTERS.remove(playerUuid);
        DISCONNECTED_PLAYERS.remove(playerUuid);
        DISCONNECT_ABANDONED.remove(playerUuid);
        PENDING_BODY_RESET.remove(playerUuid);
    }

    /** cleanup player ออกจาก raid instance */
    private static void cleanupPlayerInstance(UUID playerUUID, net.minecraft.server.MinecraftServer server) {
        // An instance key is preferred because it names the exact dimension copy. The manager
        // calls for it only run when that level is still loaded.
        ResourceKey<Level> instanceKey = getPlayerInstanceKey(playerUUID);
        if (instanceKey != null) {
            ServerLevel raidLevel = server.getLevel(instanceKey);
            if (raidLevel != null) {
                RaidDimensionManager.playerLeftRaid(raidLevel);
                RaidInstanceManager.playerLeftInstance(instanceKey);
            }
        } else {
            // Fallback for timers started without an instance key: the level is resolved from the
            // map name, and only RaidDimensionManager is notified because there is no instance to
            // release.
            String map = getPlayerMapName(playerUUID);
            if (map != null) {
                ServerLevel raidLevel = server.getLevel(RaidGameplayEvents.getRaidKey(map));
                if (raidLevel != null) RaidDimensionManager.playerLeftRaid(raidLevel);
            }
        }
    }

    /** mark abandoned + cleanup player อย่างเดียวโดยไม่ teleport */
    private static void abandonDisconnectedPlayer(UUID playerUUID, Iterator<Map.Entry<UUID, Integer>> iterator, net.minecraft.server.MinecraftServer server) {
        // The flag is kept until isDisconnectAbandoned consumes it, so the abandonment can still
        // be detected when the player returns.
        DISCONNECT_ABANDONED.add(playerUUID);
        cleanupPlayerInstance(playerUUID, server);
        // These removals come after cleanupPlayerInstance because that call reads the instance key
        // and map name stored here.
        PLAYER_RAID_TOTAL_TIME.remove(playerUUID);
        PLAYER_RAID_MAP.remove(playerUUID);
        PLAYER_RAID_INSTANCE.remove(playerUUID);
        DISCONNECTED_PLAYERS.remove(playerUUID);
        // Removes the countdown entry through the caller's iterator, since this runs while
        // onServerTick is walking PLAYER_RAID_TIMERS.
        iterator.remove();
        LOGGER.info("[Raid] Player {} abandoned raid (disconnected >5 min)", playerUUID);
    }

    // ======================== tick handler ========================

    private static int knifeReconcileTick = 0;
    /**
     * Killa spawns only in instances whose map name matches this value, compared without regard to
     * case.
     */
    private static final String KILLA_MAP = "skadowsky";

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Advanced every tick and reset to 0 by the once-a-second countdown block.
        tickCounter++;

        // re-check knife hold — see reconcileKnifeHeld javadoc.
        // Throttled to 1Hz.
        knifeReconcileTick++;
        // Example: the counter reaches 20 on the twentieth tick after a reset, so reconciliation
        // runs once per 20 ticks.
        if (knifeReconcileTick >= 20) {
            knifeReconcileTick = 0;
            for (ServerPlayer p : event.getServer().getPlayerList().getPlayers()) {
                reconcileKnifeHeld(p);
            }
        }

        // smoke particle — เฉพาะ raid instances ที่มี extraction active + available
        if (!PLAYER_RAID_TIMERS.isEmpty()) {
            // Only advances while some raid timer exists. Every third tick passes the check, about
            // 6.7 times per second.
            smokeTick++;
            if (smokeTick >= 3) { // ~6.6 fps, smooth rising cycle
                smokeTick = 0;
                // Only spawn particles in instances with active players
                Set<ResourceKey<Level>> activeInstances = new HashSet<>(PLAYER_RAID_INSTANCE.values());
                for (ResourceKey<Level> key : activeInstances) {
                    ServerLevel raidLevel = event.getServer().getLevel(key);
                    if (raidLevel == null) continue;

                    // Example: at server tick count 30, (30 % 60) / 60 * 3.5 = 1.75, so the puffs
                    // appear 1.75 blocks above the point's centre and drop back to the base at
                    // tick 60.
                    float cycle = (event.getServer().getTickCount() % 60) / 60.0f * SMOKE_RISE_HEIGHT;
                    for (ExtractionPoint point : ExtractionPoint.values()) {
                        // Inactive points and points not currently available in this instance get
                        // no smoke, so the smoke marks points a player could use right now.
                        if (!point.isActive()) continue;
                        if (!syvilor.raid.ExtractionAvailability.isAvailable(key, point)) continue;
                        BlockPos pos = point.getPosition();
                        double x = pos.getX() + 0.5;
                        double y = pos.getY() + 0.5 + cycle;
                        double z = pos.getZ() + 0.5;
                        raidLevel.sendParticles(
                                new DustParticleOptions(new Vector3f(0.1f, 1.0f, 0.1f), 2.5f),
                                x, y, z, 6, 0.4, 0.15, 0.4, 0.02);
                    }
                }
            }

            // scav / killa spawning (per-instance)
            scavSpawnTick++;
            // The interval is read from config each tick. Example: 30 seconds gives a spawn round
            // every 600 ticks.
            if (scavSpawnTick >= MatchConfig.getScavSpawnIntervalSeconds() * 20) {
                scavSpawnTick = 0;
                trySpawnScav(event);
                trySpawnKilla(event);
            }
        } else {
            // No raid is on, so no instance is active: its spawn counts and Killa mark go, as a spawn round drops them.
            SCAV_SPAWNS_PER_POINT.clear();
            KILLA_SPAWNED.clear();
        }

        // timer countdown — เฉพาะ players ที่ยัง in raid
        if (tickCounter >= 20) {
            // The countdown, the MIA branch and the disconnect expiry check all run once per
            // second from here.
            tickCounter = 0;

            // This return also skips the extraction check below for this tick. It is reached only
            // on the once-a-second tick when no raid timer exists.
            if (PLAYER_RAID_TIMERS.isEmpty()) return;

            // An explicit iterator lets the loop body and abandonDisconnectedPlayer remove entries
            // during the walk.
            Iterator<Map.Entry<UUID, Integer>> iterator = PLAYER_RAID_TIMERS.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, Integer> entry = iterator.next();
                UUID playerUUID = entry.getKey();

                ServerPlayer player = event.getServer().getPlayerList().getPlayer(playerUUID);
                // An offline player's timer is not decremented. The remaining seconds are frozen
                // until they reconnect or the grace expires.
                if (player == null) {
                    // Within the grace nothing happens. After it, the raid is abandoned and the
                    // entry is removed through the iterator.
                    if (isDisconnectedExpired(playerUUID)) {
                        abandonDisconnectedPlayer(playerUUID, iterator, event.getServer());
                    }
                    continue;
                }

                // PLAYER ไม่อยู่ในมิติ raid → ลบ timer
                if (!RaidGameplayEvents.isRaidDimension(player.level())) {
                    // A player found outside any raid dimension loses the timer entry. The
                    // instance is released through cleanupPlayerInstance, which still finds the
                    // instance key because it is not removed here.
                    iterator.remove();
                    cleanupPlayerInstance(playerUUID, event.getServer());
                    // clear forced crawl stance when raid ends for any reason
                    syvilor.event.StanceEvents.forceStanding(player);
                    continue;
                }

                // The countdown drops by one each second. A value of 1 turns into 0 and takes the
                // MIA branch, whose TimerSyncPayload of 0 ends the raid on the client.
                int timeRemaining = entry.getValue() - 1;

                // Remaining seconds stay above zero here and the new value goes to the client each
                // second. Example: 2 becomes 1 and is synced. The next second 1 becomes 0 and
                // falls to the MIA branch.
                if (timeRemaining > 0) {
                    entry.setValue(timeRemaining);
                    PacketDistributor.sendToPlayer(player, new TimerSyncPayload(timeRemaining));
                } else {
                    // เวลาหมด → MIA!
                    ServerLevel raidLevel = (ServerLevel) player.level();
                    // Read before the timer entry is removed so the instance can be released after
                    // the teleport.
                    ResourceKey<Level> instanceKey = getPlayerInstanceKey(playerUUID);

                    // wipe inventory + spawn corpse with gear (in raid dimension)
                    PlayerEvents.wipeGearAndSpawnCorpse(player);

                    // reset HP boxes to fresh raid defaults before teleporting to SAFE_ZONE
                    BodyPartHpData freshBodyParts = new BodyPartHpData();
                    // A new BodyPartHpData replaces the damaged one, and vanilla health is topped
                    // up so the player arrives home alive and full.
                    player.setData(ModAttachments.BODY_PARTS.get(), freshBodyParts);
                    // Health is set before the teleport so the player is not left at low health in
                    // the safe zone.
                    player.setHealth(player.getMaxHealth());
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                            syvilor.network.medical.SyncBodyPartsPacket.of(freshBodyParts));

                    // The client shows the MIA summary once home, and counts itself out of the raid.
                    PacketDistributor.sendToPlayer(player, new syvilor.network.death.DeathInfoPayload("-", "-", "-", 0.0, true, false));
                    // Sent after the death info so the client has the MIA summary in hand when the
                    // zero timer ends the raid there.
                    PacketDistributor.sendToPlayer(player, new TimerSyncPayload(0));

                    // If the safe-zone dimension is not loaded, the teleport is skipped but all
                    // raid state below is still cleared.
                    ServerLevel safeZone = player.server.getLevel(SAFE_ZONE_KEY);

                    // teleport ทันที — player ยัง alive, ไม่ dead event
                    syvilor.event.StanceEvents.forceStanding(player);  // clear crawl before teleport
                    // The player is moved rather than killed, so no death event fires for a
                    // timed-out raid.
                    if (safeZone != null) {
                        player.teleportTo(safeZone, -328.0, 71.0, -203.0, 0f, 0f);
                    }

                    // The countdown entry is removed before the level and instance are released,
                    // matching the order used by the extraction path.
                    iterator.remove();
                    // Uses the level the player was standing in, captured before the teleport, so
                    // the raid level is released even when no instance key was recorded.
                    RaidDimensionManager.playerLeftRaid(raidLevel);
                    if (instanceKey != null) {
                        RaidInstanceManager.playerLeftInstance(instanceKey);
                    }

                    // stash update (หลัง teleport เพื่อให้ gear ถูกลบแล้ว)
                    StashData stashData = player.getData(ModAttachments.STASH.get());
                    // Stash contents are synced after the gear wipe so the client sees the
                    // post-MIA state.
                    PacketDistributor.sendToPlayer(player,
                            new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));

                    player.displayClientMessage(Component.literal(
                            "§c[MIA] คุณหนีออกจากสมรภูมิไม่ทันเวลา! ส่งกลับฐานแล้ว"), false);
                }
            }
        }

        // extraction zone check + countdown
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            // refresh extractionList ก่อน early continue
            refreshExtractionList(player);

            // Null when the player is not within 5 blocks of any extraction in their zone, which
            // also covers players outside a raid.
            ExtractionPoint extraction = getCurrentExtraction(player);
            // Leaving the zone drops any fare confirmation and resets progress, so coming back
            // needs a new confirmation and a full countdown.
            if (extraction == null) {
                AWAITING_EXTRACT_CONFIRM.remove(player.getUUID());
                clearExtractionProgress(player);
                continue;
            }
            // CODE extraction without the Voron note → tell the player what's missing
            if (extraction.getRequirement() == ExtractionRequirement.CODE
                    && canUseExtraction(player.level().dimension(), extraction)
                    && !carriesItem(player, player.getData(ModAttachments.CHARACTER.get()), ModItems.VORON_NOTE.get())) {
                // Shown on the action bar every tick while the player stands at an available CODE
                // point without the note. Progress is reset each time.
                player.displayClientMessage(Component.literal(
                        "§c[" + extraction.getDisplayName() + "] ต้องมีโน้ตรหัส Voron ติดตัว"), true);
                clearExtractionProgress(player);
                continue;
            }
            // For CODE points this repeats the note check. The branch above has already handled an
            // available point without the note, so this catches points that are not available.
            if (!canUseExtraction(player, extraction)) {
                AWAITING_EXTRACT_CONFIRM.remove(player.getUUID());
                clearExtractionProgress(player);
                continue;
            }
            // A paid point the player cannot afford shows the red prompt with the carried amount,
            // checked every tick so picking up more money is noticed at once.
            if (extraction.getRequirement() == ExtractionRequirement.MONEY_5000
                    && !canAffordFare(player, extraction)) {
                AWAITING_EXTRACT_CONFIRM.remove(player.getUUID());
                promptFare(player, extraction, false);
                clearExtractionProgress(player);
                continue;
            }
            // Affordable but not yet confirmed: the yellow prompt stays up and progress stays at
            // zero until confirmExtraction adds the player.
            if (extraction.getRequirement() == ExtractionRequirement.MONEY_5000
                    && !AWAITING_EXTRACT_CONFIRM.contains(player.getUUID())) {
                promptFare(player, extraction, true);
                clearExtractionProgress(player);
                continue;
            }

            // extraction countdown
            float currentExtractTimer = getPlayerExtractTimer(player, extraction) - 0.05f;
            // Takes 0.05 off each tick, so 1.0 per 20 ticks. Example: an extract time of 7 reaches
            // zero after 140 ticks in the zone. On success the saved counter was already removed
            // by extractPlayerSuccess, so 0 is sent instead.
            if (currentExtractTimer <= 0) {
                extractPlayerSuccess(player, extraction);
                currentExtractTimer = 0f;
            } else {
                savePlayerExtractTimer(player, currentExtractTimer);
            }
            // Name and progress are sent every tick the player stays in a valid zone, so the
            // client display follows without waiting for any change.
            player.connection.send(new syvilor.network.extraction.ExtractionNamePayload(extraction.getDisplayName()));
            player.connection.send(new ExtractionSyncPayload(currentExtractTimer));
            // sync ทุก tick เพื่อให้ client update progress ถูกต้อง
            PacketDistributor.sendToPlayer(player, new ExtractionSyncPayload(currentExtractTimer));
        }
    }

    // ======================== scav spawning ========================

    private static void trySpawnScav(ServerTickEvent.Post event) {
        // Instances are taken from the live player-to-instance map, so an instance with no tracked
        // player gets no spawns.
        Set<ResourceKey<Level>> activeInstances = new HashSet<>(PLAYER_RAID_INSTANCE.values());
        // Per-point counts for instances that are no longer active are dropped, so a reused
        // instance key starts from zero.
        SCAV_SPAWNS_PER_POINT.keySet().retainAll(activeInstances);
        if (activeInstances.isEmpty()) return;

        for (ResourceKey<Level> key : activeInstances) {
            ServerLevel raidLevel = event.getServer().getLevel(key);
            if (raidLevel == null) continue;

            // The live count includes all scavs in the level, not only ones spawned here, so the
            // population cap limits the whole instance.
            int liveScavCount = raidLevel.getEntities(ModEntities.SCAV.get(), e -> true).size();
            if (liveScavCount >= MatchConfig.getScavPopCap()) continue;

            // Counts how many scavs each point has produced in this instance. Counts are never
            // lowered when a scav dies, so a point that hits the cap stays closed until the
            // instance drops out.
            Map<BlockPos, Integer> usedByPoint = SCAV_SPAWNS_PER_POINT.computeIfAbsent(key, k -> new HashMap<>());
            int perPointCap = MatchConfig.getScavMaxPerSpawnPoint();

            // Points come from the spawn config for the instance's map. A map with no configured
            // points never gets scavs.
            List<BlockPos> spawnPoints = ScavSpawnConfigManager.getPoints(RaidInstanceManager.getMapForInstance(key));
            if (spawnPoints.isEmpty()) continue;

            // Shuffled on a copy so the config's list is left in its order, and points are tried
            // in a fresh random order each round.
            List<BlockPos> candidates = new ArrayList<>(spawnPoints);
            Collections.shuffle(candidates, SCAV_SPAWN_RANDOM);

            // At most one scav per instance per round. The first shuffled point that is under its
            // cap and hidden from every player is chosen.
            BlockPos pos = null;
            for (BlockPos candidate : candidates) {
                // Example: with a per-point cap of 3, a point that has already produced 3 scavs is
                // skipped in favour of the next candidate.
                if (usedByPoint.getOrDefault(candidate, 0) >= perPointCap) continue;
                // A point a player can see or is too close to is passed over this round but may be
                // picked in a later one.
                if (!isSpawnPointHidden(raidLevel, candidate)) continue;
                pos = candidate;
                break;
            }
            // If every point is capped or visible, this instance gets no scav this round.
            if (pos == null) continue;

            ScavEntity scav = ModEntities.SCAV.get().create(raidLevel);
            if (scav == null) continue;

            // The count is raised only after the entity was created, so a failed create does not
            // use up a point's allowance.
            usedByPoint.merge(pos, 1, Integer::sum);

            // Centred on the block in x and z, at the block's own y, facing yaw and pitch 0.
            scav.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            scav.finalizeSpawn(raidLevel, raidLevel.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
            raidLevel.addFreshEntity(scav);
        }
    }

    // ======================== killa spawning ========================

    private static final List<BlockPos> KILLA_SPAWN_POINTS = List.of(
            new BlockPos(-320, 27, -767),
            new BlockPos(-186, 24, -1004)
    );

    /**
     * Instances that already have a Killa. It is trimmed to active instances each round and
     * cleared when no raid timer exists.
     */
    private static final Set<ResourceKey<Level>> KILLA_SPAWNED = new HashSet<>();

    /** ตัด spawn ถ้าผู้เล่นอยู่ใกล้เกินกว่านี้ */
    private static final double SCAV_SPAWN_MIN_DISTANCE = 40.0;
    /** ระยะมอง line-of-sight ของผู้เล่น */
    private static final double SCAV_SPAWN_SIGHT_DISTANCE = 96.0;

    /**
     * Runs in the same spawn round as trySpawnScav and places at most one Killa per matching
     * instance for the life of that instance.
     */
    private static void trySpawnKilla(ServerTickEvent.Post event) {
        Set<ResourceKey<Level>> activeInstances = new HashSet<>(PLAYER_RAID_INSTANCE.values());
        // Dropping inactive instances lets a later raid using the same instance key get a Killa
        // again.
        KILLA_SPAWNED.retainAll(activeInstances);
        if (activeInstances.isEmpty()) return;

        for (ResourceKey<Level> key : activeInstances) {
            // Skips instances already marked, so the entity lookup below is not repeated every
            // round.
            if (KILLA_SPAWNED.contains(key)) continue;
            // getMapForInstance is compared case-insensitively with the fixed map name. Every
            // other map is skipped.
            if (!KILLA_MAP.equalsIgnoreCase(RaidInstanceManager.getMapForInstance(key))) continue;

            ServerLevel raidLevel = event.getServer().getLevel(key);
            if (raidLevel == null) continue;

            // A Killa already in the level is recorded as spawned, so none is added and the
            // instance is not checked again.
            if (!raidLevel.getEntities(ModEntities.KILLA.get(), e -> true).isEmpty()) {
                KILLA_SPAWNED.add(key);
                continue;
            }

            // Points are shuffled so either of the two fixed points may be used when both are
            // hidden.
            List<BlockPos> candidates = new ArrayList<>(KILLA_SPAWN_POINTS);
            Collections.shuffle(candidates, SCAV_SPAWN_RANDOM);

            BlockPos pos = null;
            for (BlockPos candidate : candidates) {
                if (isSpawnPointHidden(raidLevel, candidate)) {
                    pos = candidate;
                    break;
                }
            }
            // When every point is visible the instance stays unmarked and is tried again next
            // round.
            if (pos == null) continue;

            KillaEntity killa = ModEntities.KILLA.get().create(raidLevel);
            if (killa == null) continue;

            killa.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
            killa.finalizeSpawn(raidLevel, raidLevel.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
            raidLevel.addFreshEntity(killa);
            // Marked only after a successful add, so a failed create leaves the instance eligible
            // next round.
            KILLA_SPAWNED.add(key);
        }
    }

    /**
     * จุดเกิด "ซ่อน" จากทุกผู้เล่นไหม.
     * true = ไม่มีผู้เล่นในแมพเห็น จุดนี้ -> spawn ได้.
     * false = อย่างน้อย 1 คนเห็น หรืออยู่ใกล้เกินไป -> งดที่นี่ รอรอบหน้า.
     */
    private static boolean isSpawnPointHidden(ServerLevel raidLevel, BlockPos pos) {
        // The target is one block above the spawn block's centre, roughly body height, which is
        // what the sight check aims at.
        Vec3 target = new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
        for (ServerPlayer player : raidLevel.players()) {
            // Spectators are ignored, so they never block a spawn by being near or looking.
            if (player.isSpectator()) continue;
            double distSqr = player.position().distanceToSqr(target);
            // Squared distances avoid a square root. Example: a player 30 blocks away gives 900,
            // under 40 squared = 1600, so the point counts as visible whatever is in between.
            if (distSqr < SCAV_SPAWN_MIN_DISTANCE * SCAV_SPAWN_MIN_DISTANCE) return false;
            // Players beyond 96 blocks (squared 9216) cannot block the spawn even with a clear
            // view. Between 40 and 96 blocks a raycast decides.
            if (distSqr > SCAV_SPAWN_SIGHT_DISTANCE * SCAV_SPAWN_SIGHT_DISTANCE) continue;

            Vec3 eye = player.getEyePosition();

            // raycast จากตาผู้เล่น -> จุดเกิด; มีบล็อกขวาง = มองไม่เห็น
            BlockHitResult hit = raidLevel.clip(new ClipContext(
                    eye, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
            // Only solid collider blocks block sight, since fluids are set to NONE. Example: a
            // player 60 blocks away with water but no solid block between sees the point, so this
            // returns false.
            if (hit.getType() == HitResult.Type.MISS) return false; // ไม่มีบล็อกบัง จุดเกิด -> เห็น
        }
        // Reached when no player was too close or had a clear line, including a level with no
        // players.
        return true; // ไม่มีใครเห็น จุดเกิด นี้
    }

    // ======================== extraction interaction ========================

    private static ExtractionPoint getCurrentExtraction(ServerPlayer player) {
        // The zone attachment supplies the extraction list, so only this player's zone points are
        // checked.
        var zone = player.getData(ModAttachments.PLAYER_ZONE.get());
        net.minecraft.core.BlockPos playerPos = player.blockPosition();
        for (ExtractionPoint extraction : zone.getExtractions()) {
            // BlockPos.closerThan is a strict check on squared distance. Example: a point exactly
            // 5 blocks away does not match. With overlapping zones the first in list order wins.
            if (playerPos.closerThan(extraction.getPosition(), 5.0)) {
                return extraction;
            }
        }
        return null;
    }

    /**
     * Remaining extraction time per player. It is absent until the first countdown tick, which
     * then starts from the point's full extract time.
     */
    private static final Map<UUID, Float> PLAYER_EXTRACT_COUNTERS = new HashMap<>();

    /** ค่าโดยสารของจุด extraction แบบจ่ายเงิน (รูเบิล) */
    private static final int VEX_FARE = 5000;

    /** ผู้เล่นที่ยืนยันแล้วว่าจะจ่ายค่าโดยสาร — กัน prompt โชว์ซ้ำระหว่างนับ timer */
    private static final java.util.Set<UUID> AWAITING_EXTRACT_CONFIRM = java.util.concurrent.ConcurrentHashMap.newKeySet();

    /**
     * The stored value is used whatever point the player now stands at, because
     * clearExtractionProgress removes it whenever they leave a zone.
     */
    private static float getPlayerExtractTimer(ServerPlayer player, ExtractionPoint extraction) {
        return PLAYER_EXTRACT_COUNTERS.getOrDefault(player.getUUID(), extraction.getExtractTime());
    }

    /**
     * Stores the already reduced value for the next tick's countdown.
     */
    private static void savePlayerExtractTimer(ServerPlayer player, float time) {
        PLAYER_EXTRACT_COUNTERS.put(player.getUUID(), time);
    }

    /**
     * Runs at most once per completed countdown because the counter is removed first, so the next
     * tick in the zone starts a fresh count.
     */
    private static void extractPlayerSuccess(ServerPlayer player, ExtractionPoint extraction) {
        PLAYER_EXTRACT_COUNTERS.remove(player.getUUID());

        // อ่าน elapsed time ก่อน stop timer (เพื่อ rep calculation + run-through check)
        int raidElapsedSeconds = getRaidElapsedSeconds(player.getUUID());
        // Read before stopTimerForPlayer, which removes the instance key and the time entries that
        // getRaidElapsedSeconds needs.
        ResourceKey<Level> instanceKey = getPlayerInstanceKey(player.getUUID());

        // cleanup ทุก refs
        stopTimerForPlayer(player);
        // The instance is released only when its level is still loaded, like
        // cleanupPlayerInstance.
        if (instanceKey != null) {
            ServerLevel raidLevel = player.server.getLevel(instanceKey);
            if (raidLevel != null) {
                RaidDimensionManager.playerLeftRaid(raidLevel);
                RaidInstanceManager.playerLeftInstance(instanceKey);
            }
        }

        // teleport ไป SAFE ZONE
        ServerLevel safeZone = player.server.getLevel(SAFE_ZONE_KEY);
        syvilor.event.StanceEvents.forceStanding(player);  // clear crawl before teleport
        // Same fixed safe-zone position as the MIA path. Stance is forced to standing first so the
        // player does not arrive crawling.
        player.teleportTo(safeZone, -328.0, 71.0, -203.0, 0f, 0f);

        // แจ้งเพื่อน
        syvilor.network.friends.FriendPacketHandler.notifyFriends(player, true);

        // sync character + คำนวณ survived rep
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());

        // ======== extraction requirement: consume/charge carried items ========
        // CODE  → consume VORON_NOTE from carried inventory
        // MONEY → charge VEX_FARE rubles from carried RUB notes
        if (extraction.getRequirement() == ExtractionRequirement.CODE) {
            // consumeCarriedItem searches the 4 pocket slots and the rig/backpack/pouch
            // containers, descending into nested containers
            boolean consumed = consumeCarriedItem(player, character, ModItems.VORON_NOTE.get());
            // The confirmation message appears only when a note was really found and removed.
            if (consumed) {
                player.displayClientMessage(Component.literal(
                        "§e[" + extraction.getDisplayName() + "] ส่งโน้ตรหัสให้พวกลักลอบขนสินค้าแล้ว"), false);
            }
        }
        if (extraction.getRequirement() == ExtractionRequirement.MONEY_5000) {
            // Charging happens after the teleport, reading the character attachment that is
            // written back and synced below.
            int paid = chargeRublesFromPlayer(player, character, VEX_FARE);
            if (paid >= VEX_FARE) {
                player.displayClientMessage(Component.literal(
                        "§e[" + extraction.getDisplayName() + "] หักค่าโดยสาร " + VEX_FARE + " ₽"), false);
            } else {
                // Shouldn't normally reach here given the canAffordFare gate
                player.displayClientMessage(Component.literal(
                        "§c[" + extraction.getDisplayName() + "] เงินที่พกมาไม่พอค่าโดยสาร " + VEX_FARE + " ₽ - หักไป " + paid + " ₽"), false);
            }
        }

        // Mark extracted gear after the consumption/charging above.
        markExtractedCharacterItemsInRaid(character, player.registryAccess());
        // Consumption and charging above happen before the in-raid marking, so removed notes and
        // spent rubles are never marked. The changed character is then stored and synced to the
        // owner and trackers.
        player.setData(ModAttachments.CHARACTER.get(), character);
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
        syvilor.network.character.CharacterSyncUtil.broadcastToTrackers(player, character);

        StashData stashData = player.getData(ModAttachments.STASH.get());
        PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));

        // All extraction rewards below go to this one reputation attachment and are sent
        // afterwards through several payloads.
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());

        // Run-through = หนีออกก่อน threshold — lower multiplier and no reputation
        boolean isRunThrough = raidElapsedSeconds < MatchConfig.getRunThroughThresholdSeconds();
        // Example: with a run-through threshold of 420 seconds, an exit at 300 seconds elapsed is
        // a run-through with multiplier 0.5 and no reputation. At 600 seconds it gets 1.5 and 0.05
        // reputation.
        float multiplier = isRunThrough ? 0.5f : 1.5f;
        float earnedRep  = isRunThrough ? 0f   : 0.05f;

        // apply trader loyalty multiplier ก่อน record ลง xpData
        rep.applyEndOfRaidMultiplier(multiplier);

        // survived gets +300, run-through gets +200, plus 100 for exploring
        int escapeXp = isRunThrough ? 200 : 300;
        int exploreXp = 100;
        // Both XP grants use the same category, so a run-through earns 300 XP in total and a full
        // survival 400.
        rep.addXp(escapeXp, "xp_survival");
        rep.addXp(exploreXp, "xp_survival");

        rep.addReputation(earnedRep);
        // Every extraction counts as a raid, but only non-run-through exits count as survived. The
        // outcome code is 1 for survived and 2 for run-through.
        rep.incrementRaidCount();
        if (!isRunThrough) rep.incrementRaidSurvivedCount();
        rep.recordRaidOutcome(isRunThrough ? 2 : 1);  // 1=survived, 2=run-through
        // push updated raid history to client
        syvilor.network.reputation.SyncRaidHistoryPayload.send(player);

        // refresh per-player leaderboard stats
        syvilor.leaderboard.LeaderboardData.record(player);

        // player stats — extract success, survival streak
        rep.addStat("extracts", 1);
        if (isRunThrough) {
            rep.addStat("run_throughs", 1);
        } else {
            rep.addStat("survival_streak", 1);
            // raiseStat is given the streak after this raid's increment. It presumably keeps the
            // larger value; a run-through leaves the streak unchanged.
            rep.raiseStat("longest_survival_streak", rep.stat("survival_streak"));
        }
        // Elapsed seconds are offered as the longest survival time on both outcomes. The kill
        // streak is reset on every extraction.
        rep.raiseStat("longest_survival_time", raidElapsedSeconds);
        rep.setStat("kill_streak", 0);
        syvilor.network.reputation.SyncPlayerStatsPayload.send(player);

        // extract payload — raid-only XP shown in the banner
        int totalRaidXp = rep.getRaidEarnedXp();
        // getRaidEarnedXp is read after all XP grants above, so the banner total includes the
        // escape and explore XP.
        PacketDistributor.sendToPlayer(player,
                syvilor.network.reputation.SyncReputationPayload.from(
                        totalRaidXp, earnedRep, rep));

        // mark for body reset on next raid entry
        markPendingBodyReset(player.getUUID());
        // The body reset is flagged here and taken later through takePendingBodyReset. Kill counts
        // are synced now and reset when the next raid's timer starts.
        RaidKillTracker.syncToClient(player);

        // Show post-raid overlay on client
        PacketDistributor.sendToPlayer(player,
                new syvilor.network.raid.ShowEndedRaidPayload());

        // chat summary
        String statusColor = isRunThrough ? "§7[Run-Through]" : "§a[Survived]";
        // The rep shown matches earnedRep, formatted to two decimals, for example "+0.05 Rep".
        String repDisplay = isRunThrough
                ? "§7+0.00 Rep"
                : "§e+" + String.format("%.2f", earnedRep) + " Rep";
        player.sendSystemMessage(Component.literal(
                statusColor + " ถอนตัวสำเร็จที่ " + extraction.getDisplayName()
                        + " §7+§a" + totalRaidXp + "XP §7" + repDisplay));
    }

    /**
     * Tags every stack in equipment slots and pocket indices 0 through 6 with the IN_RAID
     * component, descending into containers. It runs after the fare and note removal in
     * extractPlayerSuccess.
     */
    private static void markExtractedCharacterItemsInRaid(
            CharacterData character,
            net.minecraft.core.HolderLookup.Provider provider) {
        // Every equipment slot type is visited. Empty or missing slots are skipped.
        for (EquipmentSlotType type : EquipmentSlotType.values()) {
            syvilor.inventory.equipment.EquipmentSlotData slot = character.getSlot(type);
            if (slot == null || slot.isEmpty()) continue;
            markExtractedPlacedItemInRaid(slot.getItem(), provider);
        }
        // Each pocket index is handed to markExtractedPlacedItemInRaid, which returns on a null
        // entry.
        for (int i = 0; i < 7; i++) {
            markExtractedPlacedItemInRaid(character.getPocketInventory().getItem(i), provider);
        }
    }

    /**
     * Unwraps a placed item to its stack. A null placed item or null inner item is ignored.
     */
    private static void markExtractedPlacedItemInRaid(
            syvilor.inventory.grid.PlacedItem placed,
            net.minecraft.core.HolderLookup.Provider provider) {
        if (placed == null || placed.getItem() == null) return;
        markExtractedStackInRaid(placed.getItem().getStack(), provider);
    }

    /**
     * Marks the stack itself, then recurses into its container grid if it has one. The recursion
     * has no depth cap, unlike the carry checks further down.
     */
    private static void markExtractedStackInRaid(
            net.minecraft.world.item.ItemStack stack,
            net.minecraft.core.HolderLookup.Provider provider) {
        if (stack == null || stack.isEmpty()) return;
        // The stack is tagged before its contents, so a container is marked even if its nested
        // grid cannot be read.
        stack.set(syvilor.component.ModDataComponents.IN_RAID.get(), true);
        syvilor.inventory.grid.GridInventory nested =
                syvilor.items.equipment.GroundContainerUtil.getInventory(stack, provider);
        // Stacks with no grid inventory end the recursion here.
        if (nested == null) return;
        for (syvilor.inventory.grid.PlacedItem nestedItem : nested.getItems()) {
            markExtractedPlacedItemInRaid(nestedItem, provider);
        }
        // The changed nested grid is written back into the container stack. Without this the child
        // marks would only live in the temporary grid read above.
        syvilor.items.equipment.GroundContainerUtil.saveInventory(stack, nested, provider);
    }

    // ======================== MIA helper ========================

    /** เช็คว่า player เป็น MIA หรือเปล่า */
    public static boolean isPlayerMia(UUID playerUuid) {
        // Only checks membership in MIA_PLAYERS. The flag is cleared through clearMiaFlag or
        // cleanupPlayer.
        return MIA_PLAYERS.contains(playerUuid);
    }

    public static void clearMiaFlag(UUID playerUuid) {
        MIA_PLAYERS.remove(playerUuid);
    }

    public static void clearPendingMiaRespawn(UUID playerUuid) {
        PENDING_MIA_RESPAWN.remove(playerUuid);
    }

    /** Players whose last-extracted raid needs body HP reset on next raid entry */
    private static final Set<UUID> PENDING_BODY_RESET = new HashSet<>();

    /**
     * Set by extractPlayerSuccess and removed again when a new raid timer starts or when
     * takePendingBodyReset is called.
     */
    public static void markPendingBodyReset(UUID playerUuid) {
        PENDING_BODY_RESET.add(playerUuid);
    }

    /** Returns true (and removes from set) if player had a pending body reset */
    public static boolean takePendingBodyReset(UUID playerUuid) {
        // Consumes the flag: the first call after an extraction returns true and later calls
        // return false.
        return PENDING_BODY_RESET.remove(playerUuid);
    }

    /** เช็คว่า player กำลังรอ respawn หรือเปล่า */
    public static boolean isPendingMiaRespawn(UUID playerUuid) {
        return PENDING_MIA_RESPAWN.contains(playerUuid);
    }

    /** mark ว่าผู้เล่น MIA กำลังรอ respawn */
    public static void markPendingRespawn(UUID playerUuid) {
        // Added to PENDING_MIA_RESPAWN until clearPendingMiaRespawn or cleanupPlayer removes it.
        PENDING_MIA_RESPAWN.add(playerUuid);
    }

    /**
     * Checks against the dimension the player is in now, which is what the tick loop and the
     * extraction list use.
     */
    static boolean canUseExtraction(ServerPlayer player, ExtractionPoint extraction) {
        return canUseExtraction(player, player.level().dimension(), extraction);
    }

    /**
     * Availability is checked first. Only CODE points then need the Voron note. Paid points pass
     * here and are checked for money separately.
     */
    static boolean canUseExtraction(ServerPlayer player, ResourceKey<Level> raidDimension, ExtractionPoint extraction) {
        if (!canUseExtraction(raidDimension, extraction)) return false;
        if (extraction.getRequirement() == ExtractionRequirement.CODE) {
            return carriesItem(player, player.getData(ModAttachments.CHARACTER.get()), ModItems.VORON_NOTE.get());
        }
        return true;
    }

    /**
     * Recursive item-presence check used by the CODE extraction condition.
     * Walks pockets AND any nested containers (rig / backpack / pouch) so the
     * Voron note tucked inside a backpack still unlocks CODE extractions.
     */
    private static boolean carriesItem(ServerPlayer player, CharacterData character, net.minecraft.world.item.Item item) {
        // A missing character means nothing is carried.
        if (character == null) return false;
        syvilor.inventory.grid.PocketInventory pockets = character.getPocketInventory();
        // Only the first four pocket indices are searched, each as a stack or as a container to
        // descend into.
        for (int i = 0; i < 4; i++) {
            syvilor.inventory.grid.PlacedItem pocket = pockets.getItem(i);
            if (pocket == null) continue;
            if (stackHolds(pocket.getItem().getStack(), item, player, 0)) return true;
        }
        // Only the rig, backpack and pouch slots are searched. Matching a stack to the item here
        // also counts the container itself.
        for (EquipmentSlotType slotType : MONEY_CARRYING_SLOTS) {
            syvilor.inventory.equipment.EquipmentSlotData slot = character.getSlot(slotType);
            if (slot == null || slot.isEmpty()) continue;
            if (stackHolds(slot.getItem().getItem().getStack(), item, player, 0)) return true;
        }
        return false;
    }

    /**
     * Removes exactly one matching placed item, searching in the same order as carriesItem: the
     * four pockets first, then rig, backpack and pouch. Stops at the first match.
     */
    private static boolean consumeCarriedItem(ServerPlayer player, CharacterData character, net.minecraft.world.item.Item item) {
        if (character == null) return false;
        syvilor.inventory.grid.PocketInventory pockets = character.getPocketInventory();
        for (int i = 0; i < 4; i++) {
            syvilor.inventory.grid.PlacedItem pocket = pockets.getItem(i);
            if (pocket == null) continue;
            // A pocket holding the item directly is cleared whole, whatever its stack count.
            if (pocket.getItem().getStack().is(item)) {
                pockets.setItem(i, null);
                return true;
            }
            // Otherwise the pocket item is searched as a container before moving to the next
            // pocket.
            if (removeFromContainer(pocket.getItem().getStack(), item, player, 0)) return true;
        }
        for (EquipmentSlotType slotType : MONEY_CARRYING_SLOTS) {
            syvilor.inventory.equipment.EquipmentSlotData slot = character.getSlot(slotType);
            if (slot == null || slot.isEmpty()) continue;
            // For equipment slots only the contents are searched, so the rig, backpack or pouch
            // itself is never removed.
            if (removeFromContainer(slot.getItem().getItem().getStack(), item, player, 0)) return true;
        }
        return false;
    }

    /**
     * Depth-first removal of the first placed item of the given kind inside a container. Each
     * level writes its grid back into its stack, so a change three levels down reaches the
     * outermost container.
     */
    private static boolean removeFromContainer(
            net.minecraft.world.item.ItemStack container,
            net.minecraft.world.item.Item item,
            ServerPlayer player,
            int depth) {
        if (container == null || container.isEmpty()) return false;
        if (depth >= MAX_CONTAINER_DEPTH) return false;
        // Non-container stacks and stacks past the depth cap end the search without changes.
        if (!syvilor.items.equipment.GroundContainerUtil.isContainer(container)) return false;
        syvilor.inventory.grid.GridInventory inv =
                syvilor.items.equipment.GroundContainerUtil.getInventory(container, player.registryAccess());
        if (inv == null) return false;
        // Walks a copy of the item list so removeItem changes the grid without changing the list
        // being iterated.
        for (syvilor.inventory.grid.PlacedItem held : new ArrayList<>(inv.getItems())) {
            net.minecraft.world.item.ItemStack s = held.getItem().getStack();
            if (s.is(item)) {
                inv.removeItem(held);
                // Saved right after removal, since the grid is a copy read from the stack's data.
                syvilor.items.equipment.GroundContainerUtil.saveInventory(container, inv, player.registryAccess());
                return true;
            }
            if (removeFromContainer(s, item, player, depth + 1)) {
                // A removal deeper down changed the child stack in place. Saving this level stores
                // the updated child in this container too.
                syvilor.items.equipment.GroundContainerUtil.saveInventory(container, inv, player.registryAccess());
                return true;
            }
        }
        return false;
    }

    /** Depth cap for nested container recursion — prevents runaway recursion via infinite nesting. */
    private static final int MAX_CONTAINER_DEPTH = 8;

    /**
     * Recursively check whether {@code stack} is {@code item} or is a container
     * whose nested grid (up to the depth cap) holds {@code item}.
     */
    private static boolean stackHolds(net.minecraft.world.item.ItemStack stack,
                                      net.minecraft.world.item.Item item,
                                      ServerPlayer player,
                                      int depth) {
        // Unlike removeFromContainer, a direct match is tested before the depth cap, so a matching
        // stack at the cap still counts but is never opened.
        if (stack == null || stack.isEmpty()) return false;
        if (stack.is(item)) return true;
        // Example: at depth 8 a non-matching stack returns false even if it is a container holding
        // the item.
        if (depth >= MAX_CONTAINER_DEPTH) return false;
        if (!syvilor.items.equipment.GroundContainerUtil.isContainer(stack)) return false;
        syvilor.inventory.grid.GridInventory inv =
                syvilor.items.equipment.GroundContainerUtil.getInventory(stack, player.registryAccess());
        if (inv == null) return false;
        for (syvilor.inventory.grid.PlacedItem held : inv.getItems()) {
            if (stackHolds(held.getItem().getStack(), item, player, depth + 1)) return true;
        }
        return false;
    }

    /**
     * Whether the point is currently available in the given raid dimension.
     */
    static boolean canUseExtraction(ResourceKey<Level> raidDimension, ExtractionPoint extraction) {
        return syvilor.raid.ExtractionAvailability.isAvailable(raidDimension, extraction);
    }

    // ======================== per-player extractionList sync ========================

    /** last string list sent to each player — avoid re-sending when unchanged */
    private static final Map<UUID, List<String>> LAST_EXTRACTION_LIST = new java.util.concurrent.ConcurrentHashMap<>();

    /** throttle: refresh at most every N ticks (20 ticks = 1s) */
    private static final int EXTRACTION_LIST_REFRESH_TICKS = 10;

    /**
     * Send the player the extractions currently available in their raid, each
     * tagged with whether this player can use it (CODE exfils need the Voron
     * note carried).
     */
    private static void refreshExtractionList(ServerPlayer player) {
        // Uses the player's own tick count, so each player refreshes on every tenth of their
        // ticks, about twice per second, not on a shared global tick.
        if (player.tickCount % EXTRACTION_LIST_REFRESH_TICKS != 0) return;

        var zone = player.getData(ModAttachments.PLAYER_ZONE.get());
        // A player without a zone attachment gets no list and keeps their cached entry.
        if (zone == null) return;
        // Each entry is name|true/false (per-player usability flag). Diff-cached so we
        // only re-send when something actually changed.
        List<String> names = new java.util.ArrayList<>();
        for (ExtractionPoint ex : zone.getExtractions()) {
            if (!syvilor.raid.ExtractionAvailability.isAvailable(player.level().dimension(), ex)) continue;
            // Example entry: a point's name with "|false" for a CODE point the player has no note
            // for. The same point becomes "|true" once the note is carried, which changes the list
            // and triggers a resend.
            names.add(ex.getDisplayName() + "|" + canUseExtraction(player, ex));
        }

        List<String> previous = LAST_EXTRACTION_LIST.get(player.getUUID());
        // List.equals compares element by element in order, so a change only in order also counts
        // as a change. A first call with no cached list always sends.
        if (names.equals(previous)) return;
        LAST_EXTRACTION_LIST.put(player.getUUID(), names);

        PacketDistributor.sendToPlayer(player, new syvilor.network.extraction.ExtractionListPayload(names));
    }

    /**
     * Forces the next refresh to send the full list even if it matches what was last sent.
     */
    public static void clearExtractionListCache(UUID playerUuid) {
        LAST_EXTRACTION_LIST.remove(playerUuid);
    }

    /**
     * With affordable true the prompt tells the player to press the key to board. With false it
     * shows the fare and the carried total. Both go to the action bar and are resent every tick by
     * onServerTick.
     */
    private static void promptFare(ServerPlayer player, ExtractionPoint extraction, boolean affordable) {
        int carried = countRublesOnPlayer(player, player.getData(ModAttachments.CHARACTER.get()));
        net.minecraft.network.chat.Component line = affordable
                ? net.minecraft.network.chat.Component.literal("§e[" + extraction.getDisplayName() + "] กด F เพื่อขึ้นรถ - ค่าโดยสาร " + VEX_FARE + " ₽")
                : net.minecraft.network.chat.Component.literal("§c[" + extraction.getDisplayName() + "] เงินติดตัวไม่พอ - ต้องมี " + VEX_FARE + " ₽ (มี " + carried + " ₽)");
        player.displayClientMessage(line, true);
    }

    /**
     * Accepts a fare confirmation only for a player standing in a paid extraction they can use and
     * afford. Any other state returns without a message.
     */
    public static void confirmExtraction(ServerPlayer player) {
        ExtractionPoint extraction = getCurrentExtraction(player);
        if (extraction == null) return;
        if (extraction.getRequirement() != ExtractionRequirement.MONEY_5000) return;
        if (!canUseExtraction(player, extraction)) return;
        if (!canAffordFare(player, extraction)) return;
        // add returns true only the first time, so the boarding message is shown once per stay in
        // the zone.
        if (AWAITING_EXTRACT_CONFIRM.add(player.getUUID())) {
            player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§a[" + extraction.getDisplayName() + "] ขึ้นรถแล้ว - อย่าออกจากจุดจนกว่าครบเวลา"), false);
        }
    }

    /**
     * Points without a fare always pass. Otherwise the carried total must be at least VEX_FARE.
     */
    private static boolean canAffordFare(ServerPlayer player, ExtractionPoint extraction) {
        if (extraction.getRequirement() != ExtractionRequirement.MONEY_5000) return true;
        return countRublesOnPlayer(player, player.getData(ModAttachments.CHARACTER.get())) >= VEX_FARE;
    }

    /**
     * Drops the stored countdown and sends zero progress and an empty name, so the client display
     * resets.
     */
    private static void clearExtractionProgress(ServerPlayer player) {
        PLAYER_EXTRACT_COUNTERS.remove(player.getUUID());
        player.connection.send(new ExtractionSyncPayload(0f));
        PacketDistributor.sendToPlayer(player,
                new syvilor.network.extraction.ExtractionNamePayload(""));
    }

    /** Total ruble amount carried across pockets + money-carrying containers — used for the fare affordability check. */
    private static int countRublesOnPlayer(ServerPlayer player, CharacterData character) {
        // Counts from the same places the fare is charged from: four pocket indices, then the rig,
        // backpack and pouch contents.
        if (character == null) return 0;
        int total = 0;
        syvilor.inventory.grid.PocketInventory pockets = character.getPocketInventory();
        for (int i = 0; i < 4; i++) {
            syvilor.inventory.grid.PlacedItem p = pockets.getItem(i);
            // Each pocket item may be a RUB stack or a container. countRublesIn handles both
            // cases.
            if (p != null) total += countRublesIn(p.getItem().getStack(), player, 0);
        }
        for (EquipmentSlotType slotType : MONEY_CARRYING_SLOTS) {
            syvilor.inventory.equipment.EquipmentSlotData slot = character.getSlot(slotType);
            if (slot == null || slot.isEmpty()) continue;
            total += countRublesIn(slot.getItem().getItem().getStack(), player, 0);
        }
        return total;
    }

    /** Equipment slots whose nested containers can carry rubles for fare. */
    private static final EquipmentSlotType[] MONEY_CARRYING_SLOTS = {
            EquipmentSlotType.TACTICAL_RIG,
            EquipmentSlotType.BACKPACK,
            EquipmentSlotType.POUCH,
    };

    /** Recursive ruble sum — counts this stack if it's a RUB stack, otherwise descends into any container it might be. */
    private static int countRublesIn(net.minecraft.world.item.ItemStack stack, ServerPlayer player, int depth) {
        if (stack == null || stack.isEmpty()) return 0;
        // A RUB stack's value is its RUB_AMOUNT component, not its stack count. A stack without
        // the component counts as 0.
        if (stack.is(ModItems.RUB.get())) {
            return stack.getOrDefault(syvilor.component.ModDataComponents.RUB_AMOUNT.get(), 0);
        }
        // Containers deeper than the cap are not counted, so money nested beyond eight levels does
        // not help pay the fare.
        if (depth >= MAX_CONTAINER_DEPTH) return 0;
        if (!syvilor.items.equipment.GroundContainerUtil.isContainer(stack)) return 0;
        syvilor.inventory.grid.GridInventory inv =
                syvilor.items.equipment.GroundContainerUtil.getInventory(stack, player.registryAccess());
        if (inv == null) return 0;
        int sum = 0;
        for (syvilor.inventory.grid.PlacedItem p : inv.getItems()) {
            sum += countRublesIn(p.getItem().getStack(), player, depth + 1);
        }
        return sum;
    }

    /**
     * Deduct {@code amount} from the player's carried ruble stacks. Walks pockets + money-carrying
     * equipment slots recursively. Stacks reduced to 0 are removed from their parent inventory.
     * Returns the actual amount deducted (may be less than requested when carried total is short —
     * caller should have already verified affordability via {@link #canAffordFare}).
     */
    private static int chargeRublesFromPlayer(ServerPlayer player, CharacterData character, int amount) {
        // Takes from the same places countRublesOnPlayer counts, in pocket-then-slot order, until
        // the amount is covered. Example: a pocket note of 3000 and 4000 in a backpack for a 5000
        // fare leaves the pocket note at 0, which clears that pocket, takes 2000 from the backpack
        // and returns 5000.
        if (character == null || amount <= 0) return 0;
        int remaining = amount;
        syvilor.inventory.grid.PocketInventory pockets = character.getPocketInventory();
        // The loop stops early once remaining reaches 0, so later pockets are untouched.
        for (int i = 0; i < 4 && remaining > 0; i++) {
            syvilor.inventory.grid.PlacedItem p = pockets.getItem(i);
            if (p == null) continue;
            net.minecraft.world.item.ItemStack s = p.getItem().getStack();
            int taken = chargeStack(s, remaining, player, 0);
            remaining -= taken;
            // A pocket note brought down to zero is removed so no empty RUB stack stays in the
            // pocket. A pocket holding a container is kept, because only RUB stacks count as
            // spent.
            if (isSpentNote(s)) {
                pockets.setItem(i, null);
            }
        }
        // Equipment containers are charged only through their contents. Emptied notes inside are
        // removed by chargeStack.
        for (EquipmentSlotType slotType : MONEY_CARRYING_SLOTS) {
            if (remaining <= 0) break;
            syvilor.inventory.equipment.EquipmentSlotData slot = character.getSlot(slotType);
            if (slot == null || slot.isEmpty()) continue;
            int taken = chargeStack(slot.getItem().getItem().getStack(), remaining, player, 0);
            remaining -= taken;
        }
        // The amount actually taken. It is lower than requested only when the carried total fell
        // short.
        return amount - remaining;
    }

    /** Deduct up to {@code amount} rubles from {@code stack}, descending into containers recursively. Returns actual deducted. */
    private static int chargeStack(net.minecraft.world.item.ItemStack stack, int amount, ServerPlayer player, int depth) {
        // Returns the rubles taken from this stack or, for containers, from its nested contents.
        if (stack == null || stack.isEmpty() || amount <= 0) return 0;
        if (stack.is(ModItems.RUB.get())) {
            int current = stack.getOrDefault(syvilor.component.ModDataComponents.RUB_AMOUNT.get(), 0);
            // Example: a note of 1200 asked for 5000 gives 1200 and is left at 0. A note of 8000
            // asked for 5000 is left at 3000.
            int take = Math.min(current, amount);
            if (take > 0) {
                stack.set(syvilor.component.ModDataComponents.RUB_AMOUNT.get(), current - take);
            }
            return take;
        }
        // Same depth cap as counting, so money beyond it is neither counted nor charged.
        if (depth >= MAX_CONTAINER_DEPTH) return 0;
        if (!syvilor.items.equipment.GroundContainerUtil.isContainer(stack)) return 0;
        syvilor.inventory.grid.GridInventory inv =
                syvilor.items.equipment.GroundContainerUtil.getInventory(stack, player.registryAccess());
        if (inv == null) return 0;
        int remaining = amount;
        // Spent notes are collected during the walk and removed afterwards, while the loop
        // iterates over a copy of the item list.
        java.util.List<syvilor.inventory.grid.PlacedItem> emptied = new java.util.ArrayList<>();
        for (syvilor.inventory.grid.PlacedItem p : new java.util.ArrayList<>(inv.getItems())) {
            if (remaining <= 0) break;
            net.minecraft.world.item.ItemStack s = p.getItem().getStack();
            int taken = chargeStack(s, remaining, player, depth + 1);
            remaining -= taken;
            if (isSpentNote(s)) emptied.add(p);
        }
        // Only RUB stacks left at zero are removed. Containers that became empty are kept.
        for (syvilor.inventory.grid.PlacedItem p : emptied) {
            inv.removeItem(p);
        }
        int taken = amount - remaining;
        // The grid is written back only when something was taken, so a container with no money is
        // never re-saved.
        if (taken > 0) {
            syvilor.items.equipment.GroundContainerUtil.saveInventory(stack, inv, player.registryAccess());
        }
        return taken;
    }

    /**
     * A RUB stack with no amount component counts as 0 and so as spent. Non-RUB stacks and null
     * are never spent.
     */
    private static boolean isSpentNote(net.minecraft.world.item.ItemStack stack) {
        return stack != null && stack.is(ModItems.RUB.get())
                && stack.getOrDefault(syvilor.component.ModDataComponents.RUB_AMOUNT.get(), 0) <= 0;
    }
}
