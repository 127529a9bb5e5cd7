/*
 * Draws a 300 by 110 panel centred over a dimmed background, with the translated title and text
 * and a CONTINUE button near the panel's bottom. CONTINUE and Escape both go back to the screen
 * passed in, and isPauseScreen returning false keeps the game running behind it.
 */
package syvilor.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Told once per session on entering the hub: the game is in early access, so expect changes and
 * resets. CONTINUE returns to the hub.
 */
public class EarlyAccessAlphaScreen extends Screen {

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 110;

    private final Screen parent;

    public EarlyAccessAlphaScreen(Screen parent) {
        super(Component.translatable("ui.syvilor.early_access.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // (height + PANEL_H)/2 is the panel's bottom edge, since render puts its top at (height -
        // PANEL_H)/2. The button starts 30 above it; e.g. height 240 gives 175 - 30 = 145.
        addRenderableWidget(ModButton.modBuilder(Component.literal("CONTINUE"), b -> onClose())
                .bounds((width - 100) / 2, (height + PANEL_H) / 2 - 30, 100, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Semi-transparent fill, so what lies beneath still shows through around the panel.
        g.fill(0, 0, width, height, 0x90000000);
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;
        g.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xCC10140F);
        g.renderOutline(panelX, panelY, PANEL_W, PANEL_H, 0xFFE0A04A);
        g.drawCenteredString(font, getTitle(), width / 2, panelY + 14, 0xFFE0A04A);
        g.drawCenteredString(font, Component.translatable("ui.syvilor.early_access.text"), width / 2, panelY + 36, 0xFFC9C9C0);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
