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
import syvilor.client.screen.InvitePopupScreen;
import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.MatchmakingScreen;
import syvilor.event.RaidGameplayEvents;
import syvilor.lobby.LobbyManager;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 22: a squad formed by invitation readies up, queues and deploys together. */
class LobbyJobTest {

    static final UUID NONE = new UUID(0L, 0L);

    @Test
    void anInvitedPlayerJoinsTheSquadReadiesUpAndDeploysWithIt() throws Exception {
        Host host = RaidTestSupport.newCharacter("Recruit");
        ServerPlayer mate = secondPlayer(host, "Squadlead");
        try {
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.OPEN, "Skadowsky", NONE));
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.INVITE, "", host.player().getUUID()));
            host.tick(1);
            assertInstanceOf(InvitePopupScreen.class, Minecraft.getInstance().screen);
            assertTrue(shows(host, "Squadlead invites you to a squad"));

            click(host, "ACCEPT");
            host.tick(1);
            assertInstanceOf(LobbyScreen.class, Minecraft.getInstance().screen);
            assertTrue(shows(host, "Squadlead  [HOST]"));
            assertTrue(shows(host, "NOT READY"));
            click(host, "READY");
            host.tick(1);
            assertTrue(LobbyManager.getRoomOf(host.player().getUUID()).getPlayer(host.player().getUUID()).ready);

            // The host starts the queue; the squad waits, then goes into one raid together.
            send(mate, new LobbyActionPacket(LobbyActionPacket.Action.START_MATCHMAKING, "", NONE));
            assertInstanceOf(MatchmakingScreen.class, Minecraft.getInstance().screen);
            host.tickUntil(() -> RaidGameplayEvents.isRaidDimension(host.player().level()));
            assertEquals(mate.level().dimension(), host.player().level().dimension());
            assertEquals(mate.getData(ModAttachments.PLAYER_ZONE.get()), host.player().getData(ModAttachments.PLAYER_ZONE.get()));
            assertTrue(ExtractionClientData.TEAMMATES.contains(mate.getUUID()));
            assertNull(Minecraft.getInstance().screen);
            assertNull(LobbyManager.getRoomOf(host.player().getUUID()));
        } finally {
            send(mate, new ExitRaidPayload());
            PacketDistributor.sendToServer(new ExitRaidPayload());
            host.server().getPlayerList().remove(mate);
            RaidTestSupport.settle(host);
        }
    }
}
