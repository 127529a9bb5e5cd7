/*
 * Draws the quest board over the full content band and forwards clicks and scrolls to it. The
 * board is created once with the panel, so its state outlives tab switches and resizes; init only
 * records the host, whose layout is read again each frame. Mouse coordinates are passed through
 * unshifted, since the board is drawn at the band's real screen position.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.client.screen.tasks.TaskBoardRenderer;

import net.minecraft.client.gui.GuiGraphics;

/**
 * TASKS tab — the quest board across the whole content band.
 */
public final class HubTasksPanel implements HubContentPanel {

    private final TaskBoardRenderer board = new TaskBoardRenderer();
    private SafeZoneHubScreen host;

    @Override
    public HubNavTab tab() {
        return HubNavTab.TASKS;
    }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HubLayout layout = host.layout();
        // Starting at x 0 with the band's width and height puts the board between the nav strip
        // and the taskbar.
        board.render(g, 0, layout.contentY(), layout.contentW(), layout.contentH(), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        return board.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releases, drags and keys are declined, leaving them to the hub.
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return board.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    @Override
    public void onDeactivate() {
        // The board keeps its tab, filters and selection; only the scroll starts over.
        board.reset();
    }
}
