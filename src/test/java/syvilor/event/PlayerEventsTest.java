package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.ban.BanManager;
import syvilor.client.screen.FactionScreen;
import syvilor.client.screen.RegisterScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 2: joining the server (PlayerEvents login). */
class PlayerEventsTest {

    @Test
    void loginTakesTheSingleplayerOrAccountPathAndKeepsBannedPlayersOut() throws Exception {
        // Single-player: no account check; a player with no character is sent to the faction screen.
        Host host = Host.boot(false);
        host.login("Joiner");
        host.tick(1);
        assertInstanceOf(FactionScreen.class, Minecraft.getInstance().screen);

        // A banned player is turned away when joining again.
        BanManager.ban(host.player(), "cheating", "admin");
        host.rejoin();
        assertNull(host.player());
        assertInstanceOf(DisconnectedScreen.class, Minecraft.getInstance().screen);
        assertTrue(String.join("\n", host.screenText()).contains("cheating"));

        // Dedicated server: the account check through the web backend finds no account and opens registration.
        host = Host.boot(true);
        host.login("Newcomer");
        host.tickUntil(() -> Minecraft.getInstance().screen instanceof RegisterScreen);
        assertEquals("Newcomer", host.player().getGameProfile().getName());
    }
}
