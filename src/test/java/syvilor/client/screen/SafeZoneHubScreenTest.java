/*
 * Opens the hub for a fresh operator-level-0 player and clicks each tab and taskbar button by its
 * label. Each panel is confirmed by a text that only that panel draws, and by the absence of the
 * previous panel's text. A second test drags a stash item onto the taskbar and checks that it is
 * back in the stash.
 */
package syvilor.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.HubTestSupport.at;
import static syvilor.client.screen.HubTestSupport.click;
import static syvilor.client.screen.HubTestSupport.hub;
import static syvilor.client.screen.HubTestSupport.shows;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 35: the safe-zone hub, its tabs and its taskbar. */
class SafeZoneHubScreenTest {

    @Test
    void eachTabAndTaskbarButtonShowsItsPanel() throws Exception {
        Host host = hub("Hub35", 0);
        // A text only each tab's panel draws.
        Map<String, String> panels = new LinkedHashMap<>();
        panels.put("OVERALL", "ui.syvilor.overall.ranking");
        panels.put("GEAR", "EARPIECE");
        panels.put("HEALTH", "HYDRATION");
        panels.put("SKILLS", "Mastered 0 / 35");
        panels.put("MAP", "SELECT ESCAPE LOCATION");
        panels.put("TASKS", "Traders");
        panels.put("ACHIEVEMENTS", "A C H I E V E M E N T S");
        panels.put("FLEA MARKET", "ui.syvilor.flea.title");
        panels.put("PLAY", "ui.syvilor.play.deployment");
        panels.put("HIDEOUT", "MODULES");
        panels.put("TRADE", "Russian weapons and ammunition dealer");
        panels.put("SHOP", "BS COIN SHOP");
        // Seeded with the PLAY panel's text, because the hub is expected to open on that panel
        // before the first click.
        String shown = "ui.syvilor.play.deployment";
        for (Map.Entry<String, String> tab : panels.entrySet()) {
            click(host, tab.getKey());
            host.tick(1);
            assertTrue(shows(host, tab.getValue()), tab.getKey());
            // A panel that is still drawn after its tab is left fails here, with the tab's label
            // in the message.
            assertFalse(shows(host, shown), tab.getKey() + " still shows " + shown);
            shown = tab.getValue();
        }
        // Friends (the third taskbar button, under its star) opens its dropdown: the online friends to invite, or none.
        click(host, "★");
        // Either outcome passes, because whether any friend is online depends on other players.
        assertTrue(shows(host, "No friends online") || shows(host, "INVITE"));
        // The admin button is not there below operator level 2.
        assertFalse(shows(host, "ADMIN"));

        click(host, "SETTINGS");
        assertInstanceOf(OptionsScreen.class, Minecraft.getInstance().screen);
        // Escape must return from the options screen to the hub, not to the menu.
        host.run("key ESCAPE");
        assertInstanceOf(SafeZoneHubScreen.class, Minecraft.getInstance().screen);
        click(host, "EXIT");
        // Exit leads to the vanilla pause screen.
        assertInstanceOf(PauseScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void aStashItemLetGoOverTheTaskbarGoesBackToTheStash() throws Exception {
        Host host = hub("Drag35", 0);
        click(host, "GEAR");
        // Presses at the centre of the drawn amount, which marks the rouble stack's cell.
        host.run("press " + at(host, "500000"));   // the stash's rouble stack, by its amount
        // Drags and releases at a fixed point on the taskbar, below the stash grid.
        host.run("drag 480 530");                   // down onto the taskbar
        host.run("release 480 530");
        // The amount is drawn again, so the stack is back in the stash.
        assertTrue(shows(host, "500000"));
    }
}
