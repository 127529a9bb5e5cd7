package syvilor.client.screen.hub;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The taskbar strip along the bottom of the hub; its buttons are drawn by the hub screen.
 */
public final class HubTaskbarRenderer {

    public void render(GuiGraphics g, HubRenderContext ctx) {
        HubLayout layout = ctx.layout();
        g.fill(0, layout.taskbarY(), layout.screenW(), layout.screenH(), 0xCC0A0E0C);
        g.fill(0, layout.taskbarY(), layout.screenW(), layout.taskbarY() + 1, 0xFF2C312A);
    }
}
