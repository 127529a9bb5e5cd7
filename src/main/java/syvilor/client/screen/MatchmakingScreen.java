package syvilor.client.screen;

import syvilor.network.lobby.LobbyActionPacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Shown while the squad waits in the matchmaking queue: the map, the time in the queue and how
 * many players wait, as the server reports them. CANCEL asks the server to leave the queue and
 * returns to the lobby.
 */
public class MatchmakingScreen extends Screen {

    private final String selectedMap;
    private int queueSeconds = 0;
    private int queueSize = 0;

    public MatchmakingScreen(String selectedMap) {
        super(Component.literal("Matchmaking"));
        this.selectedMap = selectedMap;
    }

    public void updateQueueStatus(int seconds, int size) {
        this.queueSeconds = seconds;
        this.queueSize = size;
    }

    @Override
    protected void init() {
        addRenderableWidget(ModButton.modBuilder(Component.literal("CANCEL"), b -> {
                    PacketDistributor.sendToServer(new LobbyActionPacket(
                            LobbyActionPacket.Action.CANCEL_MATCHMAKING, "", new UUID(0L, 0L)));
                    // Lobby states never replace this screen, so the lobby is shown here; the
                    // state that follows the cancel fills it in.
                    minecraft.setScreen(new LobbyScreen());
                })
                .bounds((width - 110) / 2, height / 2 + 40, 110, 22).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        g.drawCenteredString(font, "SEARCHING FOR A RAID", width / 2, height / 2 - 40, 0xFFE0A04A);
        g.drawCenteredString(font, "Map: " + selectedMap, width / 2, height / 2 - 24, 0xFFC9C9C0);
        g.drawCenteredString(font, String.format("Time in queue: %d:%02d", queueSeconds / 60, queueSeconds % 60),
                width / 2, height / 2 - 8, 0xFFC9C9C0);
        g.drawCenteredString(font, "Players: " + queueSize, width / 2, height / 2 + 6, 0xFF8F978D);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
