/*
 * Hosts a full TradeScreen inside the hub's content area. init builds a fresh TradeMenu and screen
 * from the local player's inventory and sizes it to the content area, and render draws it through
 * HubEmbeddedScreenUtil. Mouse events are forwarded with their Y moved into the screen's local
 * space. Only the stash scroll is carried from one init to the next, and onDeactivate drops the
 * screen, so the next activation starts again at scroll 0.
 */
package syvilor.client.screen.hub.panels;

import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.client.screen.hub.HubEmbeddedScreenUtil;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.gui.trade.TradeScreen;
import syvilor.inventory.trade.TradeMenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * TRADE tab — embeds the trade screen ({@link TradeScreen}) in the hub's content
 * area and forwards input to it with the content offset applied.
 */
public final class HubTradePanel implements HubContentPanel {

    private SafeZoneHubScreen host;
    private TradeScreen tradeScreen;
    /**
     * The top of the content area, cached at init and used to shift every forwarded mouse Y; a
     * layout change takes effect only when init runs again.
     */
    private int contentY;

    @Override
    public HubNavTab tab() {
        return HubNavTab.TRADE;
    }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
        this.contentY = host.layout().contentY();

        Minecraft mc = Minecraft.getInstance();
        // Without a local player no new screen is built; while tradeScreen is null, render draws
        // nothing and every input reports unhandled.
        if (mc.player == null) return;

        HubLayout layout = host.layout();
        // Keep the stash scroll position when the panel is initialised again.
        int previousScroll = tradeScreen != null ? tradeScreen.getStashScroll() : 0;

        TradeMenu menu = new TradeMenu(0, mc.player.getInventory());
        this.tradeScreen = new TradeScreen(menu, mc.player.getInventory(), Component.empty());
        tradeScreen.setHubEmbed(new HubEmbedSettings(contentY, layout.contentH(), true));
        HubEmbeddedScreenUtil.prepareEmbeddedScreen(tradeScreen, mc,
                layout.contentW(), layout.contentH());
        tradeScreen.setStashScroll(previousScroll);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (tradeScreen == null) return;
        HubEmbeddedScreenUtil.render(tradeScreen, g, contentY, host.width, host.height,
                mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // X is passed as is; only Y is moved into the embedded screen's space.
        return tradeScreen != null
                && tradeScreen.mouseClicked(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return tradeScreen != null
                && tradeScreen.mouseReleased(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY), button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return tradeScreen != null
                && tradeScreen.mouseDragged(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY),
                button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return tradeScreen != null
                && tradeScreen.mouseScrolled(mouseX, HubEmbeddedScreenUtil.localY(contentY, mouseY),
                scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Key events carry no position, so they are forwarded unchanged.
        return tradeScreen != null && tradeScreen.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onDeactivate() {
        tradeScreen = null;
    }
}
