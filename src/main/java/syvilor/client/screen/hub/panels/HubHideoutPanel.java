/*
 * Embeds a hideout screen in the hub's content band and routes the hub's input to it. Each init
 * builds a fresh hideout sized to the band and flagged to hide its own header, since the hub's nav
 * stands in for it. Rendering and mouse events go through HubEmbeddedScreenUtil: drawing is
 * shifted down by contentY and mouse y is shifted back. Every handler returns false while no
 * hideout exists.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hideout.HideoutScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.client.screen.hub.HubEmbeddedScreenUtil;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * HIDEOUT tab — embeds the hideout screen (modules and crafting) in the hub's content area and
 * forwards input to it with the content offset applied.
 */
public final class HubHideoutPanel implements HubContentPanel {

    /**
     * Set on every init and used by render to reach the host's size.
     */
    private SafeZoneHubScreen host;
    private HideoutScreen hideout;
    /**
     * Top of the band in hub coordinates, cached for the y shift applied to each mouse event.
     */
    private int contentY;

    @Override
    public HubNavTab tab() {
        return HubNavTab.HIDEOUT;
    }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
        this.contentY = host.layout().contentY();
        Minecraft mc = Minecraft.getInstance();
        // With no client player, no hideout is built, so rendering and input do nothing.
        if (mc.player == null) return;
        HubLayout layout = host.layout();
        // A new screen on each init keeps its size matched to the current layout after a resize.
        hideout = new HideoutScreen(host);
        hideout.setHubEmbed(new HubEmbedSettings(contentY, layout.contentH(), true));
        HubEmbeddedScreenUtil.prepareEmbeddedScreen(hideout, mc, layout.contentW(), layout.contentH());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (hideout == null) return;
        HubEmbeddedScreenUtil.render(hideout, g, contentY, host.width, host.height, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only y is shifted, because the band starts at x 0 and spans the full width; with
        // contentY 40, a click at y 100 reaches the hideout at y 60.
        return hideout != null
                && hideout.mouseClicked(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return hideout != null
                && hideout.mouseReleased(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return hideout != null
                && hideout.mouseDragged(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return hideout != null
                && hideout.mouseScrolled(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key events carry no position, so they pass through unchanged.
        return hideout != null && hideout.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onDeactivate() {
        // Dropping the screen means the next activation starts from a newly built hideout.
        hideout = null;
    }
}
