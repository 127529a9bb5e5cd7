package syvilor.client.screen.hub.panels;

import syvilor.client.screen.hub.HubNavTab;
import syvilor.gui.stash.StashScreen;

/**
 * HEALTH tab — the stash screen's health view (body diagram, vitals, quick-use items) inside the
 * hub.
 */
public final class HubHealthPanel extends AbstractHubStashPanel {

    @Override
    public HubNavTab tab() {
        return HubNavTab.HEALTH;
    }

    @Override
    protected StashScreen.StashFocus focus() {
        return StashScreen.StashFocus.HEALTH;
    }
}
