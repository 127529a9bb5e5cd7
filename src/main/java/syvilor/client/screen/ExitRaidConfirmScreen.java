package syvilor.client.screen;

import syvilor.client.ExtractionClientData;
import syvilor.client.screen.hub.SafeZoneHubHandler;
import syvilor.network.raid.ExitRaidPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * "Leave Raid" confirmation. CONFIRM sends the exit request to the server and
 * opens the ended-raid summary once the player is home; CANCEL returns to the parent screen.
 */
public class ExitRaidConfirmScreen extends Screen {

    private static final int BTN_W = 100;
    private static final int BTN_H = 24;
    private static final int BTN_GAP = 16;
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 112;

    private final Screen parent;

    public ExitRaidConfirmScreen(Screen parent) {
        super(Component.literal("Leave Raid"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int panelX = (this.width - PANEL_W) / 2;
        int panelY = (this.height - PANEL_H) / 2;
        // Buttons sit 16px above the panel's bottom edge: with PANEL_H 112 and BTN_H 24 their top
        // is panelY + 72.
        int btnY = panelY + PANEL_H - BTN_H - 16;
        // Both buttons plus the gap span 216px. They are centred on the screen, so they also sit
        // centred inside the 260px panel.
        int btnTotalW = BTN_W * 2 + BTN_GAP;
        int btnStartX = (this.width - btnTotalW) / 2;

        addRenderableWidget(ModButton.modBuilder(Component.literal("CONFIRM"),
                b -> {
                    // Freeze the raid timer at the instant of exit for summary stats.
                    int survived = Math.max(0, ExtractionClientData.raidTimeTotal - ExtractionClientData.raidTimeRemaining);
                    // Clamped at 0 so a remaining time above the total never produces a negative
                    // survival time.
                    ExtractionClientData.raidSurvivedSeconds = survived;
                    // Ask the server to end the raid for this player.
                    PacketDistributor.sendToServer(new ExitRaidPayload());
                    // Mark the raid as left and clear the death details for the summary.
                    ExtractionClientData.raidIsLeft = true;
                    // Leaving is neither MIA nor a death, so the death fields are reset to
                    // placeholders before the summary reads them.
                    ExtractionClientData.clearDeathInfo();
                    // Show the ended-raid summary screen once the server has moved the player
                    // home: the change of level would close it.
                    SafeZoneHubHandler.requestEndedRaid();
                    Minecraft.getInstance().setScreen(null);
                })
                .bounds(btnStartX, btnY, BTN_W, BTN_H)
                .build());

        addRenderableWidget(ModButton.modBuilder(Component.literal("CANCEL"),
                b -> onClose())
                .bounds(btnStartX + BTN_W + BTN_GAP, btnY, BTN_W, BTN_H)
                .build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, 0x90000000);

        // Same formula as init(); change both together or the buttons drift off the panel.
        int panelX = (this.width - PANEL_W) / 2;
        int panelY = (this.height - PANEL_H) / 2;
        g.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xCC10140F);
        g.renderOutline(panelX, panelY, PANEL_W, PANEL_H, 0xFFE0A04A);

        g.drawCenteredString(this.font, "Leave raid?", this.width / 2, panelY + 14, 0xFFC9C9C0);
        g.drawCenteredString(this.font, "You will lose your backpack, rig & pockets",
                this.width / 2, panelY + 30, 0xFFC9C9C0);
        g.drawCenteredString(this.font, "(pouch is kept). Home stash is unaffected.",
                this.width / 2, panelY + 42, 0xFFC9C9C0);

        // Called last so the buttons draw over the panel and text.
        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Escape also lands here, so it returns to the parent screen rather than closing to the game.
     */
    @Override
    public void onClose() {
        // Cancel: back to the parent screen.
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Not a pause screen, so the world keeps ticking while the prompt is open.
        return false;
    }

    /**
     * Left empty so the default blur is skipped and only the translucent fill behind the panel
     * shows.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }
}
