/*
 * Dispatches each LobbyActionPacket on the server thread by its action, after dropping requests
 * from non-server players or from a raid dimension. Room state lives in LobbyManager. Most
 * branches look up the sender's room, check the host and queue rules, change the room and then
 * call broadcastState so members see the change. Joining, leaving and opening a new room also
 * notify the player's friends.
 */
package syvilor.network.lobby;

import syvilor.event.RaidGameplayEvents;
import syvilor.lobby.LobbyManager;
import syvilor.lobby.LobbyRoom;
import syvilor.matchmaking.MatchmakingManager;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.raid.RaidMaps;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of the lobby screen: opening a lobby, choosing its map, inviting and joining,
 * readying up and queueing for matchmaking. Only the host picks the map and starts or stops the
 * queue, and only while the lobby is not queued may anything but leaving change.
 */
public class LobbyPacketHandler {

    public static void handle(LobbyActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Lobbies are made in the safe zone; a player in a raid has no use for one.
            if (RaidGameplayEvents.isRaidDimension(player.level())) return;
            MinecraftServer server = player.server;

            switch (packet.action()) {
                case OPEN -> {
                    // fresh must be read before getOrCreateRoom, which would already have made the
                    // room; friends are told only when this call created it.
                    boolean fresh = LobbyManager.getRoomOf(player.getUUID()) == null;
                    LobbyRoom room = LobbyManager.getOrCreateRoom(player);
                    // The name is checked lowercased against RaidMaps.ACTIVE but stored as sent,
                    // so any casing of an active map is accepted.
                    if (isHost(room, player) && !room.isMatchmakingActive() && RaidMaps.ACTIVE.contains(packet.mapName().toLowerCase(Locale.ROOT))) {
                        room.setSelectedMap(packet.mapName());
                    }
                    LobbyManager.broadcastState(room, server);
                    if (fresh) FriendPacketHandler.notifyFriends(player, false);
                }
                case SELECT_MAP -> {
                    LobbyRoom room = LobbyManager.getRoomOf(player.getUUID());
                    // Non-hosts and queued rooms are ignored silently, with no message back.
                    if (room == null || !isHost(room, player) || room.isMatchmakingActive()) return;
                    if (!RaidMaps.ACTIVE.contains(packet.mapName().toLowerCase(Locale.ROOT))) return;
                    room.setSelectedMap(packet.mapName());
                    // A new map asks everyone to ready up again.
                    for (LobbyRoom.LobbyPlayer p : room.getPlayers()) p.ready = false;
                    LobbyManager.broadcastState(room, server);
                }
                case INVITE -> {
                    // Here target is the invited player's uuid; an offline uuid gives null, and
                    // inviting oneself is refused.
                    ServerPlayer target = server.getPlayerList().getPlayer(packet.target());
                    if (target == null || target == player) return;
                    // Inviting creates a room for the inviter when they have none, so INVITE can
                    // also open a lobby.
                    LobbyRoom room = LobbyManager.getOrCreateRoom(player);
                    if (room.isMatchmakingActive() || room.getPlayer(target.getUUID()) != null) return;
                    room.invite(target.getUUID());
                    PacketDistributor.sendToPlayer(target, new LobbyInvitePayload(
                            player.getGameProfile().getName(), room.getRoomId(), room.getSelectedMap()));
                    LobbyManager.broadcastState(room, server);
                }
                case ACCEPT_INVITE -> {
                    // Here target is the room id from the invitation; when joinRoom returns false
                    // the player is told the invite is no longer valid.
                    if (!LobbyManager.joinRoom(player, packet.target(), server)) {
                        player.displayClientMessage(Component.literal("§cThe invitation is no longer valid"), false);
                        return;
                    }
                    FriendPacketHandler.notifyFriends(player, false);
                }
                case LEAVE -> {
                    if (LobbyManager.getRoomOf(player.getUUID()) == null) return;
                    // leaveRoom is called only for a player who has a room, so a second LEAVE does
                    // nothing.
                    LobbyManager.leaveRoom(player.getUUID(), server);
                    FriendPacketHandler.notifyFriends(player, false);
                }
                case TOGGLE_READY -> {
                    LobbyRoom room = LobbyManager.getRoomOf(player.getUUID());
                    if (room == null || room.isMatchmakingActive()) return;
                    LobbyRoom.LobbyPlayer me = room.getPlayer(player.getUUID());
                    if (me == null) return;
                    // The host can toggle too, though START_MATCHMAKING ignores the host's flag.
                    me.ready = !me.ready;
                    LobbyManager.broadcastState(room, server);
                }
                case START_MATCHMAKING -> {
                    LobbyRoom room = LobbyManager.getRoomOf(player.getUUID());
                    if (room == null || !isHost(room, player) || room.isMatchmakingActive()) return;
                    // Every member but the host must be ready.
                    for (LobbyRoom.LobbyPlayer p : room.getPlayers()) {
                        if (!p.isHost && !p.ready) {
                            player.displayClientMessage(Component.literal("§cNot every squad member is ready"), false);
                            return;
                        }
                    }
                    // Unlike cancelling, this branch does not set matchmakingActive or broadcast
                    // itself.
                    MatchmakingManager.addToQueue(room, room.getSelectedMap(), server);
                }
                case CANCEL_MATCHMAKING -> {
                    LobbyRoom room = LobbyManager.getRoomOf(player.getUUID());
                    if (room == null || !isHost(room, player) || !room.isMatchmakingActive()) return;
                    MatchmakingManager.removeFromQueue(room.getRoomId());
                    // The queue entry is removed by room id before the flag is cleared, and then
                    // all members get the unqueued state.
                    room.setMatchmakingActive(false);
                    LobbyManager.broadcastState(room, server);
                }
            }
        });
    }

    /**
     * Compares by uuid, so the check does not depend on which ServerPlayer object represents the
     * player.
     */
    private static boolean isHost(LobbyRoom room, ServerPlayer player) {
        return player.getUUID().equals(room.getHostUuid());
    }
}
