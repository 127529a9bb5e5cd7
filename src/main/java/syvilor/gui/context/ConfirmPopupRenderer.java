package syvilor.gui.context;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws the confirm prompt centred on the screen and hit-tests its two buttons. render and
 * getClickTarget compute the same box, so both must change together.
 */
public class ConfirmPopupRenderer {

    private static final int PADDING_X = 14;
    private static final int HEIGHT = 64;
    private static final int BUTTON_W = 70;
    private static final int BUTTON_H = 18;
    private static final int MIN_WIDTH = 2 * BUTTON_W + 3 * PADDING_X;
    private static final String YES = "CONFIRM";
    private static final String NO = "CANCEL";

    /** Click target: outside both buttons. */
    public static final int NONE = 0;
    public static final int CONFIRM = 1;
    public static final int CANCEL = 2;

    /** Width of the box last drawn, so clicks test the box that is on screen. */
    private int lastWidth = MIN_WIDTH;

    public void render(GuiGraphics g, Font font, ConfirmPopupState state, int screenWidth, int screenHeight) {
        if (!state.isOpen()) return;
        int w = width(font, state);
        int x = (screenWidth - w) / 2;
        int y = (screenHeight - HEIGHT) / 2;

        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(0f, 0f, 720f);
        g.fill(x, y, x + w, y + HEIGHT, 0xF0101010);
        g.renderOutline(x, y, w, HEIGHT, 0xFF444444);
        g.drawCenteredString(font, state.getMessage(), x + w / 2, y + 12, 0xFFFFAA00);

        int by = y + HEIGHT - BUTTON_H - 10;
        drawButton(g, font, YES, yesX(x, w), by, 0xFF88DD88);
        drawButton(g, font, NO, noX(x, w), by, 0xFFDDDDDD);
        pose.popPose();
    }

    /** {@link #CONFIRM}, {@link #CANCEL} or {@link #NONE} for a click at this point. */
    public int getClickTarget(ConfirmPopupState state, double mouseX, double mouseY, int screenWidth, int screenHeight) {
        if (!state.isOpen()) return NONE;
        // No font is passed here, so the box is the one render last measured.
        int w = lastWidth;
        int x = (screenWidth - w) / 2;
        int y = (screenHeight - HEIGHT) / 2;
        int by = y + HEIGHT - BUTTON_H - 10;
        if (inside(mouseX, mouseY, yesX(x, w), by)) return CONFIRM;
        if (inside(mouseX, mouseY, noX(x, w), by)) return CANCEL;
        return NONE;
    }

    private int width(Font font, ConfirmPopupState state) {
        lastWidth = Math.max(MIN_WIDTH, font.width(state.getMessage()) + 2 * PADDING_X);
        return lastWidth;
    }

    private static int yesX(int x, int w) {
        return x + w / 2 - PADDING_X / 2 - BUTTON_W;
    }

    private static int noX(int x, int w) {
        return x + w / 2 + PADDING_X / 2;
    }

    private static boolean inside(double mx, double my, int bx, int by) {
        return mx >= bx && mx < bx + BUTTON_W && my >= by && my < by + BUTTON_H;
    }

    private static void drawButton(GuiGraphics g, Font font, String label, int bx, int by, int color) {
        g.fill(bx, by, bx + BUTTON_W, by + BUTTON_H, 0xFF1E1E1E);
        g.renderOutline(bx, by, BUTTON_W, BUTTON_H, 0xFF555555);
        g.drawCenteredString(font, label, bx + BUTTON_W / 2, by + 5, color);
    }
}
