package syvilor.matchmaking;

import syvilor.lobby.LobbyRoom;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A lobby waiting in a map's matchmaking queue: its room, its members at the time it queued, and
 * when it started waiting. {@code matched} is set once it has been placed into a raid.
 */
public class MatchmakingEntry {
    public final UUID roomId;
    public final String mapName;
    public final List<UUID> playerUuids;
    public final long queuedAtMs;
    public volatile boolean matched;

    public MatchmakingEntry(LobbyRoom room, String mapName) {
        this.roomId = room.getRoomId();
        this.mapName = mapName;
        List<UUID> uuids = new ArrayList<>();
        for (LobbyRoom.LobbyPlayer p : room.getPlayers()) uuids.add(p.uuid);
        this.playerUuids = List.copyOf(uuids);
        this.queuedAtMs = System.currentTimeMillis();
    }

    /** Whole seconds spent in the queue. */
    public int getElapsedSeconds() {
        return (int) ((System.currentTimeMillis() - queuedAtMs) / 1000L);
    }
}
