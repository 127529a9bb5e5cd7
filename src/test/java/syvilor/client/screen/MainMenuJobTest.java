/*
 * Checks the mod's title screen from a booted client after it has logged out. Play must open a
 * connection to the address given by a system property. The other buttons must each open their
 * screen and return to the menu. Each step waits on the screen that the previous click left open.
 */
package syvilor.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.shows;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.neoforged.neoforge.client.gui.ModListScreen;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 34: the mod's title screen (MainMenuEvents). */
class MainMenuJobTest {

    @Test
    void playConnectsToTheConfiguredServer() throws Exception {
        Host host = Host.boot(false);
        host.tick(1);
        // Logging out returns the client to the title screen, where the menu buttons are drawn.
        host.logout();
        assertInstanceOf(TitleScreen.class, Minecraft.getInstance().screen);
        click(host, "PLAY");
        ConnectScreen connecting = assertInstanceOf(ConnectScreen.class, Minecraft.getInstance().screen);
        // The connection host must equal the syvilor.serverAddress system property.
        assertEquals(System.getProperty("syvilor.serverAddress"), connecting.address().getHost());

        // The server at that address is a dedicated one: the player joins it and is asked to register.
        host.tickUntil(() -> Minecraft.getInstance().screen instanceof RegisterScreen);
        assertTrue(host.server().isDedicatedServer());
        // The server's player carries the client's profile id, so it is this client that joined.
        assertEquals(Minecraft.getInstance().getGameProfile().getId(), host.player().getUUID());
    }

    @Test
    void theOtherButtonsOpenTheirScreensAndEachLeadsBackToTheMenu() throws Exception {
        Host host = Host.boot(false);
        host.tick(1);
        host.logout();
        click(host, "SINGLEPLAYER");
        assertInstanceOf(SelectWorldScreen.class, Minecraft.getInstance().screen);
        // Vanilla screens draw their untranslated keys here, so the buttons are clicked by key.
        click(host, "gui.cancel");
        click(host, "MODS");
        assertInstanceOf(ModListScreen.class, Minecraft.getInstance().screen);
        assertTrue(shows(host, "syvilor 1.0.0"));
        // Escape closes the mod list and goes back to the menu before the next click.
        host.run("key ESCAPE");
        click(host, "OPTIONS");
        assertInstanceOf(OptionsScreen.class, Minecraft.getInstance().screen);
        click(host, "gui.done");
        click(host, "CREDITS");
        assertInstanceOf(DeveloperCreditsScreen.class, Minecraft.getInstance().screen);
        click(host, "BACK");
        // The social links open in the browser, and the menu stays.
        click(host, "DISCORD");
        // After the social link, the title screen must still be the open screen.
        assertInstanceOf(TitleScreen.class, Minecraft.getInstance().screen);
    }
}
