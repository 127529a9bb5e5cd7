package syvilor.client.screen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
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
        panels.put("gui.syvilor.tab.overall", "ui.syvilor.overall.ranking");
        panels.put("gui.syvilor.tab.gear", "EARPIECE");
        panels.put("gui.syvilor.tab.health", "HYDRATION");
        panels.put("gui.syvilor.tab.skills", "Mastered 0 / 35");
        panels.put("gui.syvilor.tab.map", "SELECT ESCAPE LOCATION");
        panels.put("gui.syvilor.tab.tasks", "gui.syvilor.tasks.traders");
        panels.put("gui.syvilor.tab.achievements", "A C H I E V E M E N T S");
        panels.put("gui.syvilor.tab.flea", "ui.syvilor.flea.title");
        panels.put("gui.syvilor.tab.play", "ui.syvilor.play.deployment");
        panels.put("gui.syvilor.tab.hideout", "MODULES");
        panels.put("gui.syvilor.tab.trade", "Russian weapons and ammunition dealer");
        panels.put("ui.syvilor.shop", "BS COIN SHOP");
        String shown = "ui.syvilor.play.deployment";
        for (Map.Entry<String, String> tab : panels.entrySet()) {
            click(host, tab.getKey());
            host.tick(1);
            assertTrue(shows(host, tab.getValue()), tab.getKey());
            assertFalse(shows(host, shown), tab.getKey() + " still shows " + shown);
            shown = tab.getValue();
        }
        // Friends (the third taskbar button) opens its dropdown: the online friends to invite, or none.
        host.run("click 208 460");
        assertTrue(shows(host, "No friends online") || shows(host, "INVITE"));
        // The admin button is not there below operator level 2.
        assertFalse(shows(host, "ui.syvilor.admin"));

        click(host, "ui.syvilor.settings");
        assertInstanceOf(OptionsScreen.class, Minecraft.getInstance().screen);
        host.run("key ESCAPE");
        assertInstanceOf(SafeZoneHubScreen.class, Minecraft.getInstance().screen);
        click(host, "ui.syvilor.exit");
        assertInstanceOf(PauseScreen.class, Minecraft.getInstance().screen);
    }
}
