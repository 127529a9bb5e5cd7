package syvilor.matchmaking;

import syvilor.config.MatchConfig;
import syvilor.event.RaidGameplayEvents;
import syvilor.lobby.LobbyManager;
import syvilor.lobby.LobbyRoom;
import syvilor.network.lobby.LobbyStatePayload;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidZone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Manages matchmaking queues that group lobbies into shared raid instances.
 *
 * Flow:
 * 1. A lobby is added to the queue for its selected map
 * 2. Periodically, queued lobbies first fill running matches that still accept late joins
 * 3. Remaining lobbies are batched into new multi-team raids once enough teams are queued
 */
@EventBusSubscriber(modid = "syvilor")
public class MatchmakingManager {

    // Max teams per instance for matchmaking groups
    private static int maxTeamsPerInstance() { return MatchConfig.getMaxTeamsPerInstance(); }

    // Grace period: once running, new teams can join for this many ms
    private static long lateJoinWindowMs() { return MatchConfig.getLateJoinWindowMs(); }

    // How often to check matchmaking queues (server ticks)
    private static int broadcastIntervalTicks() { return MatchConfig.getBroadcastIntervalTicks(); }

    // Minimum teams needed to start a raid
    private static int minTeamsToStart() { return MatchConfig.getMinTeamsToStart(); }

    // Active queues: mapName -> list of waiting entries
    private static final Map<String, List<MatchmakingEntry>> QUEUES = new ConcurrentHashMap<>();

    // Fast lookup: lobby room ID -> entry (for O(1) checks)
    private static final Map<UUID, MatchmakingEntry> ENTRIES = new ConcurrentHashMap<>();

    // ═══ ACTIVE MATCHES: running instances that accept late joins ═══
    // instanceKey -> ActiveMatch
    private static final Map<ResourceKey<Level>, ActiveMatch> ACTIVE_MATCHES = new ConcurrentHashMap<>();

    private static class ActiveMatch {
        final ResourceKey<Level> instanceKey;
        final String mapName;
        final long startTimeMs;
        final int maxTeams;
        final List<RaidZone> takenZones; // zones taken by current teams
        final List<UUID> allPlayerUuids; // all players across all teams

        ActiveMatch(ResourceKey<Level> instanceKey, String mapName, int maxTeams, List<RaidZone> initialZones, List<UUID> initialPlayers) {
            this.instanceKey = instanceKey;
            this.mapName = mapName;
            this.startTimeMs = System.currentTimeMillis();
            this.maxTeams = maxTeams;
            // Copied into CopyOnWriteArrayLists because the tick loop appends to them while other
            // calls read them.
            this.takenZones = new java.util.concurrent.CopyOnWriteArrayList<>(initialZones);
            this.allPlayerUuids = new java.util.concurrent.CopyOnWriteArrayList<>(initialPlayers);
        }

        boolean canLateJoin() {
            long elapsed = System.currentTimeMillis() - startTimeMs;
            // Each team holds one zone, so the zone count is the team count. The limit is the
            // maxTeams captured at start, not the current config value.
            return elapsed < lateJoinWindowMs() && takenZones.size() < maxTeams;
        }

        int getElapsedSeconds() {
            // Truncates toward zero, so 1999 ms reports 1 second.
            return (int)((System.currentTimeMillis() - startTimeMs) / 1000);
        }

        /**
         * allZones must be non-empty or the modulo throws. getAvailableZones always returns at
         * least one zone.
         */
        RaidZone getNextAvailableZone(List<RaidZone> allZones) {
            // Cycle through the zones by the number of teams already placed
            return allZones.get(takenZones.size() % allZones.size());
        }

        void addTeam(List<RaidZone> zones) {
            takenZones.addAll(zones);
        }
    }

    private static int tickCounter = 0;

    /**
     * Get display info for all active matches.
     */
    public static List<String> getActiveMatchesSummary() {
        List<String> result = new ArrayList<>();
        for (ActiveMatch m : ACTIVE_MATCHES.values()) {
            String status = m.canLateJoin() ? "§a[OPEN]" : "§7[CLOSED]";
            // Shown as minutes and seconds. Example: 125 s displays as 02:05.
            String elapsed = String.format("%02d:%02d", m.getElapsedSeconds() / 60, m.getElapsedSeconds() % 60);
            int realPlayerCount = RaidInstanceManager.getPlayerCount(m.instanceKey);
            String mapDisplay = m.mapName.toLowerCase();
            result.add(String.format("%s §e%s §7map=§f%s §7players=%d/%d §7elapsed=%s",
                status, m.instanceKey.location(), mapDisplay, realPlayerCount, m.maxTeams, elapsed));
        }
        return result;
    }

    public record ActiveMatchInfo(String instanceKey, String mapName, int playerCount, int maxTeams, int elapsedSeconds, boolean open) {}

    /**
     * Get structured data for all active matches.
     */
    public static List<ActiveMatchInfo> getActiveMatchInfos() {
        List<ActiveMatchInfo> result = new ArrayList<>();
        for (ActiveMatch m : ACTIVE_MATCHES.values()) {
            result.add(new ActiveMatchInfo(
                m.instanceKey.location().toString(),
                m.mapName,
                RaidInstanceManager.getPlayerCount(m.instanceKey),
                m.maxTeams,
                m.getElapsedSeconds(),
                m.canLateJoin()
            ));
        }
        return result;
    }

    /**
     * Find if a player (by UUID) is in any active match. Returns instance key or null.
     */
    public static ResourceKey<Level> findPlayerActiveMatch(UUID playerUuid) {
        // Returns the first match containing the player, or null if the player is in none.
        for (ActiveMatch m : ACTIVE_MATCHES.values()) {
            if (m.allPlayerUuids.contains(playerUuid)) {
                return m.instanceKey;
            }
        }
        return null;
    }

    /**
     * Remove an active match.
     */
    public static void removeActiveMatch(ResourceKey<Level> instanceKey) {
        ACTIVE_MATCHES.remove(instanceKey);
    }

    /**
     * Number of tracked active matches.
     */
    public static int getActiveMatchCount() {
        return ACTIVE_MATCHES.size();
    }

    // ═══════════════════════════════════════
    //  PUBLIC API
    // ═══════════════════════════════════════

    /**
     * Add a lobby to the matchmaking queue.
     */
    public static void addToQueue(LobbyRoom room, String mapName, MinecraftServer server) {
        // Remove from any existing queue first (e.g., previously queued for a different map)
        MatchmakingEntry old = ENTRIES.remove(room.getRoomId());
        // A room is kept in only one queue. Re-queuing for another map drops the old entry first.
        // An old map list left empty here stays in QUEUES and is skipped by the tick loop.
        if (old != null) {
            QUEUES.getOrDefault(old.mapName, Collections.emptyList()).remove(old);
        }

        MatchmakingEntry entry = new MatchmakingEntry(room, mapName);
        QUEUES.computeIfAbsent(mapName, k -> new CopyOnWriteArrayList<>()).add(entry);
        ENTRIES.put(room.getRoomId(), entry);
        room.setMatchmakingActive(true);

        // Notify all players in lobby about queue status
        broadcastQueueStatus(room, server);
    }

    /**
     * Remove a lobby from the matchmaking queue.
     */
    public static void removeFromQueue(UUID roomId) {
        MatchmakingEntry entry = ENTRIES.remove(roomId);
        if (entry != null) {
            List<MatchmakingEntry> queue = QUEUES.get(entry.mapName);
            if (queue != null) {
                queue.remove(entry);
                if (queue.isEmpty()) {
                    // Empty per-map lists are dropped so QUEUES only holds maps with waiting
                    // lobbies.
                    QUEUES.remove(entry.mapName);
                }
            }
        }
    }

    /**
     * Check if a lobby is in the queue.
     */
    public static boolean isInQueue(UUID roomId) {
        return ENTRIES.containsKey(roomId);
    }

    /**
     * Get the queue time for a lobby (seconds).
     */
    public static int getQueueTime(UUID roomId) {
        MatchmakingEntry entry = ENTRIES.get(roomId);
        // Returns 0 for rooms that are not queued, including rooms already matched this tick.
        return entry != null ? entry.getElapsedSeconds() : 0;
    }

    /**
     * Get total teams in queue for a map.
     */
    public static int getQueuedTeamCount(String mapName) {
        List<MatchmakingEntry> queue = QUEUES.get(mapName);
        return queue != null ? queue.size() : 0;
    }

    // ═══════════════════════════════════════
    //  TICK LOOP
    // ═══════════════════════════════════════

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ENTRIES.isEmpty() && ACTIVE_MATCHES.isEmpty()) return;
        tickCounter++;
        // The counter only advances while there is queue or match work. broadcastIntervalTicks
        // must be positive, because 0 makes the modulo throw.
        if (tickCounter % broadcastIntervalTicks() != 0) return;

        MinecraftServer server = event.getServer();

        // Clean up expired active matches
        cleanupActiveMatches(server);

        for (Map.Entry<String, List<MatchmakingEntry>> mapEntry : QUEUES.entrySet()) {
            String mapName = mapEntry.getKey();
            List<MatchmakingEntry> queue = mapEntry.getValue();

            if (queue.isEmpty()) continue;

            // Queues are CopyOnWriteArrayLists, so these loops read a snapshot and are not
            // disturbed by the removals made later in this tick.
            for (MatchmakingEntry entry : queue) {
                if (entry.matched) continue;
                LobbyRoom room = LobbyManager.getRoom(entry.roomId);
                // Keep queue status synced while waiting for more groups to join.
                if (room != null && room.isMatchmakingActive()) {
                    broadcastQueueStatus(room, server);
                }
            }

            // Count zones for the map (needed for fill scan and batch grouping)
            List<RaidZone> availableZones = getAvailableZones(mapName);

            // Collect unmatched entries
            List<MatchmakingEntry> readyEntries = new ArrayList<>();
            for (MatchmakingEntry entry : queue) {
                if (entry.matched) continue;
                readyEntries.add(entry);
            }

            if (readyEntries.isEmpty()) continue;

            // ═══ FILL ACTIVE MATCHES FIRST ═══
            for (ActiveMatch match : ACTIVE_MATCHES.values()) {
                if (!match.mapName.equals(mapName)) continue;
                if (!match.canLateJoin()) continue;
                if (readyEntries.isEmpty()) break;

                // Each open match takes at most one waiting lobby per interval; further lobbies
                // wait for the next interval or go into new batches.
                MatchmakingEntry entry = readyEntries.remove(0);
                entry.matched = true;
                queue.remove(entry);

                // The zone is recorded before the join is attempted, so a second match on the same
                // tick counts it. Example: with 2 zones and 3 teams already placed, 3 % 2 picks
                // index 1.
                RaidZone zone = match.getNextAvailableZone(availableZones);
                match.addTeam(java.util.List.of(zone));

                // Join existing raid
                addTeamToActiveMatch(entry, match, zone, server);
            }

            // ═══ START NEW MATCH BATCHES ═══
            int minTeams = minTeamsToStart();
            // Lobbies left over below the minimum stay queued and unmatched, and they are retried
            // on the next interval.
            if (readyEntries.size() < minTeams) continue;

            // Both minTeamsToStart and maxTeamsPerInstance must be at least 1. Otherwise batchSize
            // can be 0, nothing leaves readyEntries, and this loop never ends.
            while (readyEntries.size() >= minTeams) {
                int batchSize = Math.min(readyEntries.size(), maxTeamsPerInstance());
                List<MatchmakingEntry> batch = new ArrayList<>();
                List<RaidZone> zones = new ArrayList<>();
                // A random start zone spreads teams across spawns. With 2 zones, offset 1 and a
                // batch of 3, the zones are indices 1, 0, 1, so zones repeat once a batch is
                // larger than the zone list.
                int zoneOffset = (availableZones.size() <= 1) ? 0 : ThreadLocalRandom.current().nextInt(availableZones.size());

                for (int i = 0; i < batchSize; i++) {
                    MatchmakingEntry entry = readyEntries.remove(0);
                    entry.matched = true;
                    batch.add(entry);
                    zones.add(availableZones.get((zoneOffset + i) % availableZones.size()));
                }

                startMatchedRaid(batch, mapName, zones, server);
                // Entries leave the queue only after the raid start call. They are already flagged
                // matched, so the broadcast and collection loops skip them.
                for (MatchmakingEntry e : batch) queue.remove(e);
            }
        }
    }

    // ═══════════════════════════════════════
    //  RAID START LOGIC
    // ═══════════════════════════════════════

    /**
     * Start a matched raid — put all players from all teams into one instance.
     */
    private static void startMatchedRaid(List<MatchmakingEntry> entries, String mapName, List<RaidZone> zones, MinecraftServer server) {
        // Collect all players from all entries' teams
        List<List<ServerPlayer>> teams = new ArrayList<>();
        List<UUID> allPlayerUuids = new ArrayList<>();

        for (MatchmakingEntry entry : entries) {
            // Resolve the entry's online players from its stored UUIDs
            List<ServerPlayer> team = new ArrayList<>();
            for (UUID uuid : entry.playerUuids) {
                ServerPlayer sp = server.getPlayerList().getPlayer(uuid);
                if (sp != null) team.add(sp);
            }
            if (!team.isEmpty()) {
                teams.add(team);
                // Offline members of a team that has at least one online player are still
                // recorded, so they can be found through findPlayerActiveMatch.
                allPlayerUuids.addAll(entry.playerUuids);
            }
            // Remove from matchmaking; a lobby with no online member is dissolved here
            ENTRIES.remove(entry.roomId);
            if (team.isEmpty()) LobbyManager.removeRoom(entry.roomId);
        }

        // Lobbies whose members are all offline are still dissolved above, but they contribute no
        // team. If none remain, no raid is started.
        if (teams.isEmpty()) return;

        // Start multi-team raid (same instance, one zone per team)
        ResourceKey<Level> instanceKey = RaidGameplayEvents.startMultiTeamRaid(teams, server, mapName, zones);

        // If the raid could not start, keep the remaining lobbies but take them out of matchmaking
        if (instanceKey == null) {
            for (MatchmakingEntry entry : entries) {
                LobbyRoom room = LobbyManager.getRoom(entry.roomId);
                if (room != null) {
                    room.setMatchmakingActive(false);
                    LobbyManager.broadcastState(room, server);
                }
            }
            return;
        }

        // Dissolve the remaining lobbies now that the raid has started
        for (MatchmakingEntry entry : entries) {
            if (LobbyManager.getRoom(entry.roomId) != null) LobbyManager.removeRoom(entry.roomId);
        }

        // Register as active match for late joiners
        if (instanceKey != null) {
            // The match's zone list starts with one zone per batch entry, so the late-join
            // capacity counts every batched lobby.
            ActiveMatch match = new ActiveMatch(instanceKey, mapName, maxTeamsPerInstance(), zones, allPlayerUuids);
            ACTIVE_MATCHES.put(instanceKey, match);
        }

        // Notify all group members
        for (List<ServerPlayer> team : teams) {
            for (ServerPlayer player : team) {
                int teamCount = teams.size();
                player.sendSystemMessage(Component.literal("§e[Raid] §aMatchmaking สำเร็จ! พบ §f" + teamCount + " §aทีมในแผนที่ §f" + mapName.toUpperCase()));
            }
        }
    }

    // ═══════════════════════════════════════
    //  LATE JOIN & CLEANUP
    // ═══════════════════════════════════════

    /**
     * Add a matched team into an already-running raid instance.
     */
    private static void addTeamToActiveMatch(MatchmakingEntry entry, ActiveMatch match, RaidZone zone, MinecraftServer server) {
        // Read playerUuids directly — same pattern as startMatchedRaid
        List<ServerPlayer> team = new ArrayList<>();
        for (UUID uuid : entry.playerUuids) {
            ServerPlayer sp = server.getPlayerList().getPlayer(uuid);
            if (sp != null) team.add(sp);
        }
        if (team.isEmpty()) {
            match.takenZones.remove(zone);
            ENTRIES.remove(entry.roomId);
            LobbyManager.removeRoom(entry.roomId);
            return;
        }

        RaidGameplayEvents.addTeamToRaid(team, server, match.mapName, zone, match.instanceKey);

        // Add all players to this match's player list
        match.allPlayerUuids.addAll(entry.playerUuids);

        // Remove from matchmaking
        ENTRIES.remove(entry.roomId);
        LobbyManager.removeRoom(entry.roomId);

        for (ServerPlayer player : team) {
            // takenZones already includes this team's zone, so the number shown is this team's
            // position in the match.
            player.sendSystemMessage(Component.literal("§e[Raid] §aเข้าร่วม match ที่กำลังดำเนินการ! (ทีมที่ " + match.takenZones.size() + ")"));
        }

        // Notify existing players
        for (UUID existingUuid : match.allPlayerUuids) {
            // Only players who were there before this team are notified.
            if (!entry.playerUuids.contains(existingUuid)) {
                ServerPlayer existing = server.getPlayerList().getPlayer(existingUuid);
                if (existing != null) {
                    existing.sendSystemMessage(Component.literal("§e[Raid] §7มีทีมใหม่เข้าร่วมแผนที่ §f" + match.mapName.toUpperCase()));
                }
            }
        }
    }

    /**
     * Clean up expired/empty active matches.
     */
    private static void cleanupActiveMatches(MinecraftServer server) {
        long graceMs = lateJoinWindowMs();
        // A match is dropped once its level is gone, once it has no active players, or once the
        // late-join window has passed. After that, findPlayerActiveMatch no longer finds its
        // players.
        ACTIVE_MATCHES.values().removeIf(match -> {
            if (server.getLevel(match.instanceKey) == null) return true;
            if (!RaidInstanceManager.hasActivePlayers(match.instanceKey)) return true;
            long elapsed = System.currentTimeMillis() - match.startTimeMs;
            return elapsed >= graceMs;
        });
    }

    // ═══════════════════════════════════════
    //  HELPERS
    // ═══════════════════════════════════════

    private static void broadcastQueueStatus(LobbyRoom room, MinecraftServer server) {
        String mapName = room.getSelectedMap();
        getQueuedTeamCount(mapName);

        // Prepare LobbyState packet (extended with queue info)
        List<LobbyStatePayload.PlayerInfo> infos = new ArrayList<>();
        // The same player list is sent to every member of the lobby.
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            infos.add(new LobbyStatePayload.PlayerInfo(p.uuid, p.name, p.level, p.faction, p.isHost, p.ready, p.wasInvited));
        }

        // The payload always reports matchmaking as active, with the elapsed queue time in
        // seconds.
        int elapsed = getQueueTime(room.getRoomId());

        // Send to all players in lobby
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(p.uuid);
            if (sp != null) {
                PacketDistributor.sendToPlayer(sp, new LobbyStatePayload(
                    room.getRoomId(),
                    room.getSelectedMap(),
                    false,
                    0,
                    room.getHostUuid(),
                    infos,
                    true,  // matchmakingActive
                    elapsed // queueTimeSeconds
                ));
            }
        }
    }

    private static List<RaidZone> getAvailableZones(String mapName) {
        // The lookup ignores case. Unknown maps fall back to a single zone, so every team on such
        // a map shares that spawn.
        return switch (mapName.toLowerCase()) {
            case "skadowsky" -> List.of(RaidZone.SKADOWSKY_LEFT, RaidZone.SKADOWSKY_RIGHT);
            case "customs" -> List.of(RaidZone.CUSTOMS_WEST, RaidZone.CUSTOMS_EAST);
            default -> List.of(RaidZone.SKADOWSKY_LEFT);
        };
    }

}
