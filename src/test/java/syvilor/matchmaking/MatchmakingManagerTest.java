/*
 * Checks that matchmaking puts players queued for the skadowsky map into one raid dimension. Two
 * queued in the same round share a raid with different PLAYER_ZONE values, and a player who queues
 * after a raid has started joins it. The host's player queues by clicking hub screens, and the
 * second, server-side player by sending lobby packets. Each test ends by sending both players out
 * of the raid, removing the second player and settling the host.
 */
package syvilor.matchmaking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.awaitInstance;
import static syvilor.raid.RaidTestSupport.chat;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.secondPlayer;
import static syvilor.raid.RaidTestSupport.send;

import java.util.UUID;

import syvilor.attachments.ModAttachments;
import syvilor.event.RaidGameplayEvents;
import syvilor.network.lobby.LobbyActionPacket;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.raid.RaidTestSupport;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Matchmaking: queued squads share raids (MatchmakingManager). */
class MatchmakingManagerTest {

    /**
     * Passed as the third field of both lobby packets that queue(ServerPlayer) sends.
     */
    static final UUID NONE = new UUID(0L, 0L);

    /** The host's player queues alone from the hub, as a player does. */
    static void queue(Host host) {
        // Clicks by text, first the map, then its start button, then after one tick START RAID.
        click(host, "ui.syvilor.play.map.skadowsky.name");
        click(host, "ui.syvilor.play.start_raid");
        host.tick(1);
        click(host, "START RAID");
    }

    static void queue(ServerPlayer player) {
        // OPEN names the map; START_MATCHMAKING follows with an empty map name, in the same order
        // as the hub's clicks.
        send(player, new LobbyActionPacket(LobbyActionPacket.Action.OPEN, "Skadowsky", NONE));
        send(player, new LobbyActionPacket(LobbyActionPacket.Action.START_MATCHMAKING, "", NONE));
    }

    @Test
    void squadsQueuedTogetherShareOneRaidEachOnItsOwnSide() throws Exception {
        Host host = RaidTestSupport.newCharacter("Northside");
        ServerPlayer other = secondPlayer(host, "Southside");
        try {
            awaitInstance(host, "skadowsky");
            // Both queue within the same matchmaking round.
            click(host, "ui.syvilor.play.map.skadowsky.name");
            click(host, "ui.syvilor.play.start_raid");
            queue(other);
            click(host, "START RAID");
            host.tickUntil(() -> RaidGameplayEvents.isRaidDimension(host.player().level()));
            assertEquals(other.level().dimension(), host.player().level().dimension());
            // Same raid dimension, but each player has its own PLAYER_ZONE.
            assertNotEquals(other.getData(ModAttachments.PLAYER_ZONE.get()), host.player().getData(ModAttachments.PLAYER_ZONE.get()));
        } finally {
            // Both players leave the raid, even when an assertion fails: the second player through
            // its own packet, the host through the client's.
            send(other, new ExitRaidPayload());
            PacketDistributor.sendToServer(new ExitRaidPayload());
            host.server().getPlayerList().remove(other);
            RaidTestSupport.settle(host);
        }
    }

    @Test
    void aSquadQueuedWhileARaidRunsJoinsThatRaid() throws Exception {
        Host host = RaidTestSupport.newCharacter("Straggler");
        ServerPlayer first = secondPlayer(host, "Pathfinder");
        try {
            awaitInstance(host, "skadowsky");
            queue(first);
            // The first player must already be in a raid before the host queues, so the host joins
            // a raid that is running.
            host.tickUntil(() -> RaidGameplayEvents.isRaidDimension(first.level()));

            queue(host);
            host.tickUntil(() -> RaidGameplayEvents.isRaidDimension(host.player().level()));
            assertEquals(first.level().dimension(), host.player().level().dimension());
            // The first player's chat gets a raid notice naming SKADOWSKY, with a yellow prefix
            // and grey text.
            assertTrue(chat(first).stream().anyMatch(line -> line.contains("SKADOWSKY") && line.startsWith("§e[Raid] §7")));
        } finally {
            send(first, new ExitRaidPayload());
            PacketDistributor.sendToServer(new ExitRaidPayload());
            host.server().getPlayerList().remove(first);
            RaidTestSupport.settle(host);
        }
    }
}
