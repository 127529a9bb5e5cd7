/*
 * Puts a level-45 player on the server and removes him at once, then opens his row in the hub's
 * level ranking. The client profile must carry his name but no progression, so the ranking still
 * lists a player after he leaves, and his row is found by its drawn name through
 * ProgressJobTest.rowY.
 */
package syvilor.network.reputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.level;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import java.util.UUID;

import syvilor.client.leaderboard.ClientProfileData;
import syvilor.client.screen.HubTestSupport;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rule profiles rest on: a player who is not online shows with his name only. */
class ProgressRulesTest {

    @Test
    void theProfileOfAPlayerWhoLeftHasHisNameButNoProgress() throws Exception {
        Host host = hub("Profiler");
        // A random UUID makes the veteran a new player on every run.
        ServerPlayer veteran = new ServerPlayer(host.server(), host.server().overworld(), new GameProfile(UUID.randomUUID(), "Veteran"));
        level(veteran, 45);
        host.server().getPlayerList().placeNewPlayer(new Connection(false), veteran);
        // Removed straight after joining, so he is offline when his profile is asked for.
        host.server().getPlayerList().remove(veteran);

        tab(host, "OVERALL");
        HubTestSupport.click(host, "ui.syvilor.overall.ranking");
        // The LEVEL metric, asked for afresh.
        HubTestSupport.click(host, "ui.syvilor.overall.rank_level");
        host.tick(1);
        // rowY gives the y of the drawn name; clicking 4 px below it lands inside his row.
        host.run("click 438 " + (ProgressJobTest.rowY(host, "Veteran") + 4));
        host.tick(1);
        assertEquals("Veteran", ClientProfileData.name);
        assertNull(ClientProfileData.progression);
    }
}
