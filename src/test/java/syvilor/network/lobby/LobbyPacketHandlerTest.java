/*
 * Drives lobby scenarios end to end with two players: a second, server-side player sends
 * LobbyActionPacket actions straight to the server, while the host's own player acts by clicking
 * text on its screens. host.tick lets queued packets, popups and screens catch up between steps.
 * joinSquadOf builds the shared starting state, a two-member squad led by the second player, and
 * each test that adds that player removes it from the player list in finally. Assertions read chat
 * lines, the LobbyManager room, the current client screen and whether the host's player ended up
 * in a raid dimension.
 */
package syvilor.network.lobby;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.awaitInstance;
import static syvilor.raid.RaidTestSupport.chat;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.secondPlayer;
import static syvilor.raid.RaidTestSupport.send;
import static syvilor.raid.RaidTestSupport.shows;

import java.util.UUID;

import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.MatchmakingScreen;
import syvilor.event.RaidGameplayEvents;
import syvilor.lobby.LobbyManager;
import syvilor.lobby.LobbyRoom;
import syvilor.matchmaking.MatchmakingManager;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The lobby's rules (LobbyPacketHandler, LobbyManager, LobbyRoom). */
class LobbyPacketHandlerTest {

    /**
     * Passed as the target of every action here that names no player; only INVITE carries a real
     * UUID.
     */
    static final UUID NONE = new UUID(0L, 0L);

    /** The second player opens a lobby and invites the host's player, who accepts on the popup. */
    static ServerPlayer joinSquadOf(Host host, String lead) {
        ServerPlayer mate = secondPlayer(host, lead);
        send(mate, new LobbyActionPacket(LobbyActionPacket.Action.OPEN, "Skadowsky", NONE));
        // The invite targets the host's player by UUID, so it reaches the client as the popup that
        // is answered below.
        send(mate, new LobbyActionPacket(LobbyActionPacket.Action.INVITE, "", host.player().getUUID()));
        // One tick delivers the invitation popup to the client; clicking ACCEPT before it arrives
        // would find no button.
        host.tick(1);
        click(host, "ACCEPT");
        // This tick has the acceptance applied on the server, so callers start with both players
        // in one room.
        host.tick(1);
        return mate;
    }

    @Test
    void theQueueWaitsForEveryMemberToBeReady() throws Exception {
        Host host = RaidTestSupport.newCharacter("Slowpoke");
        ServerPlayer mate = joinSquadOf(host, "Eager");
        try {
            // The host's player never clicked READY, so the request must be refused; the 40 ticks
            // give any queueing or teleport time to happen, so the assertions prove none did.
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.START_MATCHMAKING, "", NONE));
            host.tick(40);
            assertTrue(chat(mate).contains("§cNot every squad member is ready"));
            assertFalse(LobbyManager.getRoomOf(mate.getUUID()).isMatchmakingActive());
            assertInstanceOf(LobbyScreen.class, Minecraft.getInstance().screen);
            assertFalse(RaidGameplayEvents.isRaidDimension(host.player().level()));
        } finally {
            host.server().getPlayerList().remove(mate);
        }
    }

    @Test
    void whenTheHostLeavesTheNextMemberLeadsTheSquad() throws Exception {
        Host host = RaidTestSupport.newCharacter("Heir");
        ServerPlayer mate = joinSquadOf(host, "Founder");
        try {
            // Readying the host's player first makes the later check meaningful: its ready flag is
            // cleared when it becomes the leader.
            click(host, "READY");
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.LEAVE, "", NONE));
            host.tick(1);
            LobbyRoom room = LobbyManager.getRoomOf(host.player().getUUID());
            assertTrue(room.getHostUuid().equals(host.player().getUUID()));
            assertFalse(room.getPlayer(host.player().getUUID()).ready);
            // The leader's row carries the HOST tag, and only the leader sees the START RAID
            // button.
            assertTrue(shows(host, "Heir  [HOST]"));
            assertTrue(shows(host, "START RAID"));
        } finally {
            host.server().getPlayerList().remove(mate);
        }
    }

    @Test
    void anInvitationToALobbyThatIsGoneIsRefused() throws Exception {
        Host host = RaidTestSupport.newCharacter("Latejoiner");
        ServerPlayer mate = secondPlayer(host, "Quitter");
        try {
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.OPEN, "Skadowsky", NONE));
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.INVITE, "", host.player().getUUID()));
            // LEAVE is sent before any tick, so the room is gone by the time the popup is
            // answered.
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.LEAVE, "", NONE));
            host.tick(1);
            click(host, "ACCEPT");
            host.tick(1);
            assertTrue(chat(host.player()).contains("§cThe invitation is no longer valid"));
            // A refused invitation leaves the host's player in no room at all.
            assertNull(LobbyManager.getRoomOf(host.player().getUUID()));
        } finally {
            host.server().getPlayerList().remove(mate);
        }
    }

    @Test
    void cancellingTheSearchLeavesTheQueueAndShowsTheLobbyAgain() throws Exception {
        Host host = RaidTestSupport.newCharacter("Hesitant");
        // Waits for the map instance to exist before choosing it, so the clicks that follow find a
        // raid to start.
        awaitInstance(host, "skadowsky");
        click(host, "ui.syvilor.play.map.skadowsky.name");
        click(host, "ui.syvilor.play.start_raid");
        host.tick(1);
        click(host, "START RAID");
        assertInstanceOf(MatchmakingScreen.class, Minecraft.getInstance().screen);

        click(host, "CANCEL");
        // Forty ticks let the cancellation reach the queue and the client switch screens back.
        host.tick(40);
        LobbyRoom room = LobbyManager.getRoomOf(host.player().getUUID());
        assertFalse(MatchmakingManager.isInQueue(room.getRoomId()));
        assertInstanceOf(LobbyScreen.class, Minecraft.getInstance().screen);
        assertTrue(shows(host, "Hesitant  [HOST]"));
        assertFalse(RaidGameplayEvents.isRaidDimension(host.player().level()));
        // Leaves the room the test opened, since this test adds no second player to remove.
        click(host, "LEAVE");
    }
}
