package syvilor.client.screen.hub.panels;

import syvilor.client.screen.hub.HubNavTab;
import syvilor.gui.stash.StashScreen;

/**
 * GEAR tab — the whole stash screen (stash grid and character panels) inside the hub.
 */
public final class HubGearPanel extends AbstractHubStashPanel {

    @Override
    public HubNavTab tab() {
        return HubNavTab.GEAR;
    }

    @Override
    protected StashScreen.StashFocus focus() {
        return StashScreen.StashFocus.FULL;
    }
}
