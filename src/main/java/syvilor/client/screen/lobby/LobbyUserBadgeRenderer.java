package syvilor.client.screen.lobby;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The local player's name chip at the right of the hub's nav strip, with a COPY button (a
 * widget the hub adds) at its right edge.
 */
public final class LobbyUserBadgeRenderer {

    private LobbyUserBadgeRenderer() {}

    private static final int CHIP_H = 22;
    private static final int COPY_W = 44;
    private static final int GAP = 4;

    /** Where the chip and its copy button go; nameX is the chip's left edge. */
    public record Layout(int nameX, int nameY, int nameW, int copyX, int copyY) {}

    /** Right-aligned so the copy button ends at rightEdge. */
    public static Layout compute(Font font, String username, int rightEdge, int chipY) {
        int copyX = rightEdge - COPY_W;
        int nameW = font.width(username) + 16;
        return new Layout(copyX - GAP - nameW, chipY, nameW, copyX, chipY);
    }

    public static void renderNameChip(GuiGraphics g, Font font, String username, Layout layout) {
        g.fill(layout.nameX(), layout.nameY(), layout.nameX() + layout.nameW(), layout.nameY() + CHIP_H, 0xCC1A1C1A);
        g.renderOutline(layout.nameX(), layout.nameY(), layout.nameW(), CHIP_H, 0xFF2C312A);
        g.drawCenteredString(font, username, layout.nameX() + layout.nameW() / 2, layout.nameY() + 7, 0xFFE2E5DC);
    }

    /** The player's name, empty when no player is loaded. */
    public static String localUsername(Minecraft mc) {
        return mc.player != null ? mc.player.getScoreboardName() : "";
    }

    public static void copyUsername(Minecraft mc) {
        mc.keyboardHandler.setClipboard(localUsername(mc));
    }
}
