package syvilor.raid;

import syvilor.network.raid.RaidKillListPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The kills each player has made in their current raid, kept in memory from raid start until
 * the next raid or logout.
 */
public final class RaidKillTracker {

    private static final Map<UUID, List<RaidKillEntry>> KILLS = new ConcurrentHashMap<>();

    private RaidKillTracker() {}

    public static void addKill(UUID player, RaidKillEntry entry) {
        KILLS.computeIfAbsent(player, k -> new ArrayList<>()).add(entry);
    }

    /** A copy of the player's kills in order; empty when there are none. */
    public static List<RaidKillEntry> getKills(UUID player) {
        List<RaidKillEntry> kills = KILLS.get(player);
        return kills == null ? List.of() : List.copyOf(kills);
    }

    public static void resetKills(UUID player) {
        KILLS.remove(player);
    }

    public static void cleanupPlayer(UUID player) {
        KILLS.remove(player);
    }

    public static void syncToClient(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new RaidKillListPayload(getKills(player.getUUID())));
    }
}
