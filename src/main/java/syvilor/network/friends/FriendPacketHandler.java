/*
 * Handles the friends screen on the server thread. Each handler runs through enqueueWork and
 * ignores non-server players. It changes the sender's FriendData and, if the other player is
 * online, theirs too, then resends the full list to each affected online player. statusOf ranks a
 * raid dimension over a lobby room over plain online.
 */
package syvilor.network.friends;

import syvilor.attachments.ModAttachments;
import syvilor.event.RaidGameplayEvents;
import syvilor.friends.FriendData;
import syvilor.leaderboard.LeaderboardData;
import syvilor.lobby.LobbyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of the friends screen. Friend lists live in each player's FRIEND_DATA attachment,
 * so a change reaches the other player's list only while that player is online. Friends are told
 * of each other's status on login, logout and every status change.
 */
@EventBusSubscriber(modid = "syvilor")
public class FriendPacketHandler {

    /**
     * Looks the target up among online players; targetData stays null when the target is offline,
     * so only the sender's side changes.
     */
    public static void handle(FriendActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            UUID targetUuid = packet.target();
            FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
            ServerPlayer target = player.server.getPlayerList().getPlayer(targetUuid);
            FriendData targetData = target != null ? target.getData(ModAttachments.FRIEND_DATA.get()) : null;

            switch (packet.action()) {
                case REMOVE_FRIEND -> {
                    // Each case first checks the sender's own data and returns before any sync if
                    // the relation does not exist, so a stale or repeated click changes nothing.
                    if (!data.isFriend(targetUuid)) return;
                    data.removeFriend(targetUuid);
                    if (targetData != null) {
                        targetData.removeFriend(player.getUUID());
                        // No longer friends: neither client keeps the other among its online friends.
                        PacketDistributor.sendToPlayer(player, new FriendStatusPacket(targetUuid,
                                target.getGameProfile().getName(), FriendStatus.OFFLINE, false));
                        // Each side gets the other's entry as OFFLINE with no toast, whatever the
                        // other's actual status.
                        PacketDistributor.sendToPlayer(target, new FriendStatusPacket(player.getUUID(),
                                player.getGameProfile().getName(), FriendStatus.OFFLINE, false));
                    }
                }
                case ACCEPT_REQUEST -> {
                    // Only an incoming request from the target can be accepted; the target's own
                    // list gains the sender only if the target is online.
                    if (!data.hasIncomingRequest(targetUuid)) return;
                    data.addFriend(targetUuid);
                    if (targetData != null) {
                        targetData.addFriend(player.getUUID());
                        // Both see each other's status at once.
                        sendStatus(target, player, false);
                        sendStatus(player, target, false);
                    }
                }
                case CANCEL_REQUEST -> {
                    if (!data.hasOutgoingRequest(targetUuid)) return;
                    data.removeOutgoingRequest(targetUuid);
                    // Withdrawing clears the sender's outgoing entry and, if the target is online,
                    // the target's matching incoming entry.
                    if (targetData != null) targetData.removeIncomingRequest(player.getUUID());
                }
            }
            // Both lists are resent after every successful action, so each online client sees the
            // change at once.
            syncList(player);
            if (target != null) syncList(target);
        });
    }

    public static void handleAddFriend(AddFriendPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // Looks the target up by name among online players only; an offline name gets a red
            // chat message and nothing else.
            ServerPlayer target = player.server.getPlayerList().getPlayerByName(packet.name());
            if (target == null) {
                player.displayClientMessage(Component.literal("§cPlayer " + packet.name() + " is not online"), false);
                return;
            }
            // Adding oneself is ignored without a message.
            if (target == player) return;
            FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
            FriendData targetData = target.getData(ModAttachments.FRIEND_DATA.get());
            UUID targetUuid = target.getUUID();
            // An existing friendship or an already sent request ends the handler silently, so
            // repeated sends create no duplicate request.
            if (data.isFriend(targetUuid) || data.hasOutgoingRequest(targetUuid)) return;

            if (data.hasIncomingRequest(targetUuid)) {
                // They already asked: adding them back settles it as a friendship.
                data.addFriend(targetUuid);
                targetData.addFriend(player.getUUID());
                sendStatus(target, player, false);
                sendStatus(player, target, false);
            } else {
                // Otherwise the request is recorded on both sides, which works because the target
                // was found online, and the target is notified.
                data.addOutgoingRequest(targetUuid);
                targetData.addIncomingRequest(player.getUUID());
                PacketDistributor.sendToPlayer(target,
                        new FriendRequestNotificationPacket(player.getUUID(), player.getGameProfile().getName()));
            }
            // Both players are online in this handler, so both get a fresh list.
            syncList(player);
            syncList(target);
        });
    }

    public static void handleRequestOnlinePlayers(RequestOnlinePlayersPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            List<OnlinePlayersPacket.OnlinePlayerEntry> players = new ArrayList<>();
            // Every online player except the sender is listed by uuid and profile name, in the
            // player list's order.
            for (ServerPlayer p : player.server.getPlayerList().getPlayers()) {
                if (p == player) continue;
                players.add(new OnlinePlayersPacket.OnlinePlayerEntry(p.getUUID(), p.getGameProfile().getName()));
            }
            PacketDistributor.sendToPlayer(player, new OnlinePlayersPacket(players));
        });
    }

    /**
     * Tells the player's online friends where the player is now: in a raid, in a lobby or just
     * online.
     */
    public static void notifyFriends(ServerPlayer player, boolean showToast) {
        // Only friends who are online now receive the status; the toast flag is passed through to
        // each of them.
        FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
        for (UUID friendUuid : data.getFriends()) {
            ServerPlayer friend = player.server.getPlayerList().getPlayer(friendUuid);
            if (friend != null) sendStatus(friend, player, showToast);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // This player receives, in order, the list and then each friend's status; only after that
        // are the friends notified.
        syncList(player);
        // The newcomer learns every friend's name and status, online or not.
        MinecraftServer server = player.server;
        for (UUID friendUuid : player.getData(ModAttachments.FRIEND_DATA.get()).getFriends()) {
            ServerPlayer friend = server.getPlayerList().getPlayer(friendUuid);
            if (friend != null) {
                sendStatus(player, friend, false);
            } else {
                // An offline friend's name comes from the leaderboard entry if there is one;
                // otherwise the name is empty.
                LeaderboardData.Entry known = LeaderboardData.entryOf(server, friendUuid);
                PacketDistributor.sendToPlayer(player, new FriendStatusPacket(friendUuid,
                        known != null ? known.name() : "", FriendStatus.OFFLINE, false));
            }
        }
        // showToast is true here, so online friends are told of the arrival with the status
        // statusOf finds: ONLINE, IN_LOBBY or IN_RAID.
        notifyFriends(player, true);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        FriendStatusPacket offline = new FriendStatusPacket(player.getUUID(), player.getGameProfile().getName(),
                FriendStatus.OFFLINE, true);
        for (UUID friendUuid : player.getData(ModAttachments.FRIEND_DATA.get()).getFriends()) {
            ServerPlayer friend = player.server.getPlayerList().getPlayer(friendUuid);
            // Skips the leaving player itself if it is still found in the player list during the
            // event.
            if (friend != null && friend != player) PacketDistributor.sendToPlayer(friend, offline);
        }
    }

    private static void syncList(ServerPlayer player) {
        FriendData data = player.getData(ModAttachments.FRIEND_DATA.get());
        // List.copyOf takes a snapshot of the three collections, so later changes to FriendData do
        // not alter a packet already built; it also throws on null elements.
        PacketDistributor.sendToPlayer(player, new FriendListSyncPacket(
                List.copyOf(data.getFriends()),
                List.copyOf(data.getIncomingRequests()),
                List.copyOf(data.getOutgoingRequests())));
    }

    /** Sends {@code about}'s current status to {@code viewer}. */
    private static void sendStatus(ServerPlayer viewer, ServerPlayer about, boolean showToast) {
        PacketDistributor.sendToPlayer(viewer, new FriendStatusPacket(about.getUUID(),
                about.getGameProfile().getName(), statusOf(about), showToast));
    }

    private static FriendStatus statusOf(ServerPlayer player) {
        // The checks run in this order, so a player in a raid dimension shows IN_RAID even if a
        // lobby room still lists them.
        if (RaidGameplayEvents.isRaidDimension(player.level())) return FriendStatus.IN_RAID;
        if (LobbyManager.getRoomOf(player.getUUID()) != null) return FriendStatus.IN_LOBBY;
        return FriendStatus.ONLINE;
    }
}
