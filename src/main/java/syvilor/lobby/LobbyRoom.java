package syvilor.lobby;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * A squad forming before a raid: its host, the map it will queue for, its members (with their
 * level, faction and ready flag), the players invited to it, and whether it is in matchmaking.
 */
public class LobbyRoom {

    /** One member as shown in the lobby. */
    public static class LobbyPlayer {
        public final UUID uuid;
        public final String name;
        public final int level;
        public final String faction;
        public boolean isHost;
        public boolean ready;
        public final boolean wasInvited;

        public LobbyPlayer(UUID uuid, String name, int level, String faction, boolean isHost, boolean wasInvited) {
            this.uuid = uuid;
            this.name = name;
            this.level = level;
            this.faction = faction;
            this.isHost = isHost;
            this.wasInvited = wasInvited;
        }
    }

    private final UUID roomId = UUID.randomUUID();
    private UUID hostUuid;
    private String selectedMap;
    private final List<LobbyPlayer> players = new ArrayList<>();
    private final Set<UUID> invited = new HashSet<>();
    private boolean matchmakingActive;

    public LobbyRoom(LobbyPlayer host, String selectedMap) {
        host.isHost = true;
        this.hostUuid = host.uuid;
        this.selectedMap = selectedMap;
        this.players.add(host);
    }

    public UUID getRoomId() { return roomId; }
    public UUID getHostUuid() { return hostUuid; }
    public String getSelectedMap() { return selectedMap; }
    public void setSelectedMap(String selectedMap) { this.selectedMap = selectedMap; }
    public List<LobbyPlayer> getPlayers() { return players; }
    public boolean isMatchmakingActive() { return matchmakingActive; }
    public void setMatchmakingActive(boolean active) { this.matchmakingActive = active; }

    public LobbyPlayer getPlayer(UUID uuid) {
        for (LobbyPlayer p : players) {
            if (p.uuid.equals(uuid)) return p;
        }
        return null;
    }

    public void invite(UUID uuid) { invited.add(uuid); }
    public boolean isInvited(UUID uuid) { return invited.contains(uuid); }

    public void addPlayer(LobbyPlayer player) {
        invited.remove(player.uuid);
        players.add(player);
    }

    /**
     * Removes a member. When the host leaves, the next member becomes host and everyone's ready
     * flag is cleared.
     */
    public void removePlayer(UUID uuid) {
        players.removeIf(p -> p.uuid.equals(uuid));
        if (uuid.equals(hostUuid) && !players.isEmpty()) {
            LobbyPlayer next = players.get(0);
            next.isHost = true;
            hostUuid = next.uuid;
            for (LobbyPlayer p : players) p.ready = false;
        }
    }

    public boolean isEmpty() { return players.isEmpty(); }
}
