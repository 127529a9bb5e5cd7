/*
 * Tests the login gate with one client host: a system property sets what mod the client reports,
 * "none" for no mod or a version string, and each refused login leaves no player and a screen
 * giving the reason. The property is cleared in finally, so the last login reports this build and
 * gets in.
 */
package syvilor.network.modwhitelist;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.shows;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 33: the connection gate turns away clients without the mod or on another version (ClientModCheck). */
class ConnectionGateJobTest {

    @Test
    void clientsWithoutTheModOrOnAnotherVersionAreTurnedAwayWithTheDownloadLink() throws Exception {
        Host host = Host.boot(true);
        try {
            System.setProperty("standin.clientMod", "none");
            host.login("Vanilla");
            host.tick(1);
            assertNull(host.player());
            assertTrue(String.join("\n", host.screenText()).contains("is not installed"));
            // The first click opens the confirmation screen with the address; the second accepts
            // it and returns to the disconnect screen.
            click(host, "chat.link.open");
            assertInstanceOf(ConfirmLinkScreen.class, Minecraft.getInstance().screen);
            assertTrue(shows(host, "https://download.example"));
            click(host, "chat.link.open");
            assertInstanceOf(DisconnectedScreen.class, Minecraft.getInstance().screen);

            // A version other than this build's is refused with its own message.
            System.setProperty("standin.clientMod", "0.9.0");
            host.login("Outdated");
            host.tick(1);
            assertNull(host.player());
            assertTrue(String.join("\n", host.screenText()).contains("Your client: different version"));
        } finally {
            System.clearProperty("standin.clientMod");
        }

        // A client of this build gets in.
        host.login("Current");
        assertNotNull(host.player());
    }
}
