/*
 * Pops up a lobby invitation over whatever screen was open when it was built. The constructor
 * records that screen. ACCEPT sends an ACCEPT_INVITE action with the room id and closes to no
 * screen, while DECLINE and Escape go through onClose to restore the recorded one. The panel shows
 * the inviter's name and the chosen map, and the game is not paused.
 */
package syvilor.client.screen;

import syvilor.network.lobby.LobbyActionPacket;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * An invitation into another player's lobby. ACCEPT asks the server to join it (the lobby state
 * that follows opens the lobby screen); DECLINE, or Escape, returns to whatever was open.
 */
public class InvitePopupScreen extends Screen {

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 100;

    private final String inviterName;
    private final UUID roomId;
    private final String selectedMap;
    private final Screen previous;

    public InvitePopupScreen(String inviterName, UUID roomId, String selectedMap) {
        super(Component.literal("Lobby invite"));
        this.inviterName = inviterName;
        this.roomId = roomId;
        this.selectedMap = selectedMap;
        // Captured at construction, so this must be built while the screen to return to is still
        // current.
        this.previous = Minecraft.getInstance().screen;
    }

    @Override
    protected void init() {
        // Buttons sit 34 pixels above the panel's bottom edge; e.g. height 240 gives panel top 70
        // and y 136.
        int y = (height - PANEL_H) / 2 + PANEL_H - 34;
        addRenderableWidget(ModButton.modBuilder(Component.literal("ACCEPT"), b -> {
                    PacketDistributor.sendToServer(new LobbyActionPacket(LobbyActionPacket.Action.ACCEPT_INVITE, "", roomId));
                    // Uses setScreen(null) rather than onClose, so the earlier screen is not
                    // brought back after accepting.
                    minecraft.setScreen(null);
                })
                .bounds(width / 2 - 104, y, 100, 22).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("DECLINE"), b -> onClose())
                .bounds(width / 2 + 4, y, 100, 22).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0x90000000);
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;
        g.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xCC10140F);
        g.renderOutline(panelX, panelY, PANEL_W, PANEL_H, 0xFFE0A04A);
        g.drawCenteredString(font, inviterName + " invites you to a squad", width / 2, panelY + 16, 0xFFE2E5DC);
        g.drawCenteredString(font, "Map: " + selectedMap, width / 2, panelY + 32, 0xFFC9C9C0);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // If another invite popup was underneath, it is not restored, so stacked invites do not
        // reopen each other; closing goes to no screen instead.
        minecraft.setScreen(previous instanceof InvitePopupScreen ? null : previous);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
