package syvilor.client.screen.hub;

import java.util.Locale;

import net.minecraft.client.resources.language.I18n;

/**
 * The hub's tabs, in nav-strip order. HIDEOUT, TRADE and SHOP are reached from the taskbar and
 * take no place in the strip.
 */
public enum HubNavTab {
    PLAY,
    OVERALL,
    GEAR,
    HEALTH,
    SKILLS,
    MAP,
    TASKS,
    ACHIEVEMENTS,
    FLEA,
    HIDEOUT,
    TRADE,
    SHOP;

    /** Translated under gui.syvilor.tab.&lt;name&gt;, as the inventory screens' tabs are. */
    public String label() {
        return I18n.get("gui.syvilor.tab." + name().toLowerCase(Locale.ROOT));
    }
}
