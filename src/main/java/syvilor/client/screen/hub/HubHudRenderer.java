package syvilor.client.screen.hub;

import net.minecraft.client.gui.GuiGraphics;

/**
 * The hub's frame: the dark backdrop and the nav strip with the tabs and player chips.
 */
public final class HubHudRenderer {

    private final HubNavRenderer navRenderer = new HubNavRenderer();

    public void renderShell(GuiGraphics g, HubRenderContext ctx) {
        HubLayout layout = ctx.layout();
        g.fill(0, 0, layout.screenW(), layout.screenH(), 0xFF0A0E0C);
        navRenderer.render(g, ctx.font(), ctx);
    }
}
