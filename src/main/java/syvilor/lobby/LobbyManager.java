package syvilor.lobby;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.matchmaking.MatchmakingManager;
import syvilor.network.lobby.LobbyStatePayload;
import syvilor.reputation.ReputationData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All open lobbies, and which lobby each player is in. A player is in at most one lobby; a lobby
 * disappears when its last member leaves or it is matched into a raid.
 */
public final class LobbyManager {

    private static final String DEFAULT_MAP = "skadowsky";

    private static final Map<UUID, LobbyRoom> ROOMS = new ConcurrentHashMap<>();
    private static final Map<UUID, UUID> PLAYER_ROOMS = new ConcurrentHashMap<>();

    private LobbyManager() {}

    public static LobbyRoom getRoom(UUID roomId) {
        return roomId == null ? null : ROOMS.get(roomId);
    }

    /** The lobby the player is in, or null. */
    public static LobbyRoom getRoomOf(UUID player) {
        UUID roomId = PLAYER_ROOMS.get(player);
        return roomId == null ? null : ROOMS.get(roomId);
    }

    /** The player's lobby, or a new one hosted by the player. */
    public static LobbyRoom getOrCreateRoom(ServerPlayer host) {
        LobbyRoom room = getRoomOf(host.getUUID());
        if (room != null) return room;
        room = new LobbyRoom(member(host, false), DEFAULT_MAP);
        ROOMS.put(room.getRoomId(), room);
        PLAYER_ROOMS.put(host.getUUID(), room.getRoomId());
        return room;
    }

    /** Joins an invited player to a lobby, leaving any other lobby first; false without an invite. */
    public static boolean joinRoom(ServerPlayer player, UUID roomId, MinecraftServer server) {
        LobbyRoom room = getRoom(roomId);
        if (room == null || !room.isInvited(player.getUUID()) || room.isMatchmakingActive()) return false;
        leaveRoom(player.getUUID(), server);
        room.addPlayer(member(player, true));
        PLAYER_ROOMS.put(player.getUUID(), roomId);
        broadcastState(room, server);
        return true;
    }

    /** Takes the player out of their lobby; the lobby leaves matchmaking and closes when empty. */
    public static void leaveRoom(UUID player, MinecraftServer server) {
        UUID roomId = PLAYER_ROOMS.remove(player);
        LobbyRoom room = roomId == null ? null : ROOMS.get(roomId);
        if (room == null) return;
        room.removePlayer(player);
        if (room.isMatchmakingActive()) {
            MatchmakingManager.removeFromQueue(roomId);
            room.setMatchmakingActive(false);
        }
        if (room.isEmpty()) {
            ROOMS.remove(roomId);
        } else if (server != null) {
            broadcastState(room, server);
        }
    }

    /** Closes a lobby, e.g. once its squad has gone into a raid. */
    public static void removeRoom(UUID roomId) {
        LobbyRoom room = ROOMS.remove(roomId);
        if (room == null) return;
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) PLAYER_ROOMS.remove(p.uuid, roomId);
    }

    public static void onPlayerDisconnect(UUID player, MinecraftServer server) {
        leaveRoom(player, server);
    }

    /** Sends the lobby's state to every online member. */
    public static void broadcastState(LobbyRoom room, MinecraftServer server) {
        List<LobbyStatePayload.PlayerInfo> infos = new ArrayList<>();
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            infos.add(new LobbyStatePayload.PlayerInfo(p.uuid, p.name, p.level, p.faction, p.isHost, p.ready, p.wasInvited));
        }
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
            ServerPlayer sp = server.getPlayerList().getPlayer(p.uuid);
            if (sp == null) continue;
            PacketDistributor.sendToPlayer(sp, new LobbyStatePayload(room.getRoomId(), room.getSelectedMap(),
                    false, 0, room.getHostUuid(), infos, room.isMatchmakingActive(),
                    MatchmakingManager.getQueueTime(room.getRoomId())));
        }
    }

    private static LobbyRoom.LobbyPlayer member(ServerPlayer player, boolean invited) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        String faction = character != null && character.getSide() != null ? character.getSide().name() : "UNKNOWN";
        return new LobbyRoom.LobbyPlayer(player.getUUID(), player.getGameProfile().getName(),
                rep != null ? rep.getLevel() : 1, faction, false, invited);
    }
}
