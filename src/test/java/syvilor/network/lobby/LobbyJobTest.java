/*
 * Tests squad forming and deployment. In the first test a second server player drives the lobby by
 * packets while the client accepts, readies and is carried through matchmaking. In the second test
 * the client switches between both players with "as" and clicks every step itself. Both tests end
 * with the two players in the same raid dimension. Cleanup sends ExitRaidPayload for each player,
 * removes the second player and settles the host.
 */
package syvilor.network.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.secondPlayer;
import static syvilor.raid.RaidTestSupport.send;
import static syvilor.raid.RaidTestSupport.shows;

import java.util.UUID;

import syvilor.attachments.ModAttachments;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.HubTestSupport;
import syvilor.client.screen.InvitePopupScreen;
import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.MatchmakingScreen;
import syvilor.event.RaidGameplayEvents;
import syvilor.lobby.LobbyManager;
import syvilor.network.friends.FriendActionPacket;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 22: a squad formed by invitation readies up, queues and deploys together. */
class LobbyJobTest {

    /**
     * Passed as the player argument of lobby actions that name no player, such as OPEN and
     * START_MATCHMAKING.
     */
    static final UUID NONE = new UUID(0L, 0L);

    @Test
    void anInvitedPlayerJoinsTheSquadReadiesUpAndDeploysWithIt() throws Exception {
        Host host = RaidTestSupport.newCharacter("Recruit");
        ServerPlayer mate = secondPlayer(host, "Squadlead");
        try {
            // The second player opens a lobby, then invites the client's player by UUID with an
            // empty name.
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.OPEN, "Skadowsky", NONE));
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.INVITE, "", host.player().getUUID()));
            host.tick(1);
            // After one tick the invite popup is the open screen.
            assertInstanceOf(InvitePopupScreen.class, Minecraft.getInstance().screen);
            assertTrue(shows(host, "Squadlead invites you to a squad"));

            click(host, "ACCEPT");
            host.tick(1);
            assertInstanceOf(LobbyScreen.class, Minecraft.getInstance().screen);
            // The joined lobby lists the inviter as host, and the new member starts out NOT READY.
            assertTrue(shows(host, "Squadlead  [HOST]"));
            assertTrue(shows(host, "NOT READY"));
            click(host, "READY");
            host.tick(1);
            // READY sets the ready flag on this player's entry in the LobbyManager room.
            assertTrue(LobbyManager.getRoomOf(host.player().getUUID()).getPlayer(host.player().getUUID()).ready);

            // The host starts the queue; the squad waits, then goes into one raid together.
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.START_MATCHMAKING, "", NONE));
            assertInstanceOf(MatchmakingScreen.class, Minecraft.getInstance().screen);
            host.tickUntil(() -> RaidGameplayEvents.isRaidDimension(host.player().level()));
            // Deployed together: same dimension, same PLAYER_ZONE, the mate in the client's
            // TEAMMATES, no screen open and no lobby room left.
            assertEquals(mate.level().dimension(), host.player().level().dimension());
            assertEquals(mate.getData(ModAttachments.PLAYER_ZONE.get()), host.player().getData(ModAttachments.PLAYER_ZONE.get()));
            assertTrue(ExtractionClientData.TEAMMATES.contains(mate.getUUID()));
            assertNull(Minecraft.getInstance().screen);
            assertNull(LobbyManager.getRoomOf(host.player().getUUID()));
        } finally {
            // The client's own player leaves through sendToServer, and the mate leaves through
            // send.
            send(mate, new ExitRaidPayload());
            PacketDistributor.sendToServer(new ExitRaidPayload());
            host.server().getPlayerList().remove(mate);
            RaidTestSupport.settle(host);
        }
    }

    @Test
    void theLeadInvitesAFriendWhoAcceptsAsThatPlayerAndTheSquadDeploysOnceBothAreReady() throws Exception {
        Host host = RaidTestSupport.newCharacter("Lead22");
        ServerPlayer lead = host.player();
        ServerPlayer mate = HubTestSupport.joined(host, "Mate22");
        try {
            // Friends, so that the lobby's INVITE lists the other.
            lead.getData(ModAttachments.FRIEND_DATA.get()).addFriend(mate.getUUID());
            mate.getData(ModAttachments.FRIEND_DATA.get()).addFriend(lead.getUUID());
            FriendPacketHandler.notifyFriends(lead, false);
            FriendPacketHandler.notifyFriends(mate, false);

            // The lead opens a lobby from the hub and invites the other from its INVITE list.
            host.run("as Lead22");
            RaidTestSupport.awaitInstance(host, "skadowsky");
            click(host, "ui.syvilor.play.start_raid");
            host.tick(1);
            click(host, "INVITE");
            // Clicks the INVITE button that follows the Mate22 entry.
            HubTestSupport.clickAfter(host, "Mate22", "INVITE");
            host.tick(1);

            // As the other player: the invite shows, and ACCEPT joins the lobby.
            host.run("as Mate22");
            assertTrue(shows(host, "Lead22 invites you to a squad"));
            click(host, "ACCEPT");
            host.tick(1);

            // START RAID waits for every member to be ready.
            host.run("as Lead22");
            click(host, "START RAID");
            host.tick(1);
            // START RAID with an unready member is refused, and the lead gets this message in
            // chat.
            assertTrue(RaidTestSupport.chat(lead).contains("§cNot every squad member is ready"));
            host.run("as Mate22");
            click(host, "READY");
            host.tick(1);
            host.run("as Lead22");
            click(host, "START RAID");
            // Waits until both players are in a raid dimension, then checks it is the same one.
            host.tickUntil(() -> RaidGameplayEvents.isRaidDimension(lead.level()) && RaidGameplayEvents.isRaidDimension(mate.level()));
            assertEquals(lead.level().dimension(), mate.level().dimension());
            assertNull(Minecraft.getInstance().screen);
            host.run("as Mate22");
            // Neither player's view is left with a screen open.
            assertNull(Minecraft.getInstance().screen);
        } finally {
            RaidTestSupport.send(mate, new ExitRaidPayload());
            RaidTestSupport.send(lead, new ExitRaidPayload());
            // No longer friends: the client, as each player, drops the other from its online friends.
            host.run("as Mate22");
            RaidTestSupport.send(lead, new FriendActionPacket(FriendActionPacket.Action.REMOVE_FRIEND, mate.getUUID()));
            // The client returns to the lead before the mate is removed and the host settles.
            host.run("as Lead22");
            host.server().getPlayerList().remove(mate);
            RaidTestSupport.settle(host);
        }
    }
}
