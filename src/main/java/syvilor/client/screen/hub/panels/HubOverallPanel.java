/*
 * Shows the character overview across the content band through an OverallTabRenderer built once
 * and kept for the panel's life. Init only records the host and creates that renderer the first
 * time. Each frame the band, minus margins, is computed from the host's current layout and handed
 * to the renderer as both its left and right panel area before drawing. Only left clicks and
 * scrolling reach the renderer; the other events are declined.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.client.screen.lobby.LobbySquadSlotRenderer;
import syvilor.gui.playerinventory.render.OverallTabRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * OVERALL tab — the character overview (level, stats, ranking) across the content band, drawn by
 * the same renderer as the inventory screens' OVERALL tab.
 */
public final class HubOverallPanel implements HubContentPanel {

    private static final int MARGIN = 16;

    private SafeZoneHubScreen host;
    private OverallTabRenderer overall;

    @Override
    public HubNavTab tab() {
        return HubNavTab.OVERALL;
    }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
        Minecraft mc = Minecraft.getInstance();
        // Kept across re-inits, so the selected right-hand tab survives a resize.
        if (overall == null) {
            // The lambda reorders the renderer's (angle, scale, player) arguments into the (angle,
            // player, scale) order that renderPlayerModel takes.
            overall = new OverallTabRenderer(mc.font, mc, HubOverallPanel::drawPanel,
                    (g, x, y, angle, scale, player) ->
                            LobbySquadSlotRenderer.renderPlayerModel(g, x, y, angle, player, scale));
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        HubLayout layout = host.layout();
        // Bounds are recomputed every frame, so a resize takes effect without re-init; with a band
        // 800 wide and 500 tall starting at y 40, the area is x 16, y 52, 768 by 476.
        int x = MARGIN;
        int y = layout.contentY() + 12;
        int w = layout.contentW() - 2 * MARGIN;
        int h = layout.contentH() - 24;
        overall.withLeftPanel(x, y, w, h).withRightPanel(x, y, w, h);
        overall.render(g, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is passed on; other buttons return false and stay with the hub.
        return button == 0 && overall.handleClick(mouseX, mouseY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return overall.handleScroll(mouseX, mouseY, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    @Override
    public void onDeactivate() {
    }

    /** The same panel frame the inventory screens draw. */
    private static void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // A translucent fill with one-pixel lines along the top and left edges only.
        g.fill(x, y, x + w, y + h, 0xCC101010);
        g.fill(x, y, x + w, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + h, 0xFF444444);
    }
}
