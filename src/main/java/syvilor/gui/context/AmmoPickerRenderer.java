/*
 * Draws a popup ammo-selection menu from an AmmoPickerState and hit-tests mouse positions against
 * it. render, getHoveredAt and isClickOutside each recompute the same geometry: width from the
 * widest label, height from the option count, x clamped to the screen and y from
 * ContextMenuRenderer.menuY. A change to layout constants or to that geometry must therefore be
 * made in all three, or clicks will stop matching what is drawn.
 */
package syvilor.gui.context;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public class AmmoPickerRenderer {

    private static final int ITEM_HEIGHT = 20;
    private static final int PADDING_X   = 10;
    private static final int HEADER_HEIGHT = 22;
    private static final int DIVIDER_HEIGHT = 1;

    // -----------------------------------------------------------------------
    // Render
    // -----------------------------------------------------------------------

    public void render(GuiGraphics g, Font font, AmmoPickerState state, int screenWidth, int screenHeight) {
        if (!state.isOpen()) {
            return;
        }

        List<AmmoPickerState.AmmoOption> options = state.getOptions();
        int menuWidth  = computeWidth(font, options);
        // Header, divider, one row per option and 4 pixels of bottom padding; for example 3
        // options give 22 + 1 + 60 + 4 = 87.
        int menuHeight = HEADER_HEIGHT + DIVIDER_HEIGHT + options.size() * ITEM_HEIGHT + 4;

        // Keeps the menu's right edge on screen: anchor 300, screen 320 and width 80 give x = 240.
        // If the menu is wider than the screen, max falls below min and the outer Math.max pins x
        // to 0.
        int x = clamp(state.getAnchorX(), 0, screenWidth - menuWidth);
        int y = ContextMenuRenderer.menuY(state.getAnchorY(), menuHeight, screenHeight);

        PoseStack pose = g.pose();
        pose.pushPose();
        // Raises the menu on the z axis so it draws in front of GUI content rendered at lower
        // depth.
        pose.translate(0f, 0f, 710f);

        // Background
        g.fill(x, y, x + menuWidth, y + menuHeight, 0xF0101010);
        // Borders
        g.fill(x, y, x + menuWidth, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + menuHeight, 0xFF444444);
        g.fill(x + menuWidth - 1, y, x + menuWidth, y + menuHeight, 0xFF444444);
        g.fill(x, y + menuHeight - 1, x + menuWidth, y + menuHeight, 0xFF444444);

        // Header text (drawn at y+7 so it sits roughly centered within HEADER_HEIGHT=22)
        g.drawString(font, "SELECT AMMO", x + PADDING_X, y + 7, 0xFFFFAA00, false);

        // Divider line
        int divY = y + HEADER_HEIGHT;
        g.fill(x + 4, divY, x + menuWidth - 4, divY + DIVIDER_HEIGHT, 0xFF333333);

        // Options
        for (int i = 0; i < options.size(); i++) {
            int rowY = divY + DIVIDER_HEIGHT + i * ITEM_HEIGHT;

            if (state.getHoveredIndex() == i) {
                // Inset by one pixel on each side so the hover highlight leaves the side borders
                // visible.
                g.fill(x + 1, rowY, x + menuWidth - 1, rowY + ITEM_HEIGHT, 0x33FFFFFF);
            }

            AmmoPickerState.AmmoOption opt = options.get(i);
            String label = buildLabel(font, opt);
            int textColor = 0xFFDDDDDD;
            g.drawString(font, label, x + PADDING_X, rowY + 6, textColor, false);
        }

        pose.popPose();
    }

    // -----------------------------------------------------------------------
    // Hit testing
    // -----------------------------------------------------------------------

    /**
     * Returns the index of the option row under the cursor, or -1 if the cursor
     * is outside the menu or the header area.
     */
    public int getHoveredAt(AmmoPickerState state, double mouseX, double mouseY,
                            Font font, int screenW, int screenH) {
        if (!state.isOpen()) {
            return -1;
        }

        List<AmmoPickerState.AmmoOption> options = state.getOptions();
        int menuWidth  = computeWidth(font, options);
        int menuHeight = HEADER_HEIGHT + DIVIDER_HEIGHT + options.size() * ITEM_HEIGHT + 4;

        int x = clamp(state.getAnchorX(), 0, screenW - menuWidth);
        int y = ContextMenuRenderer.menuY(state.getAnchorY(), menuHeight, screenH);

        // Both edges are inclusive, matching isClickOutside, so a point on the border counts as
        // inside.
        if (mouseX < x || mouseX > x + menuWidth) {
            return -1;
        }
        int rowsStartY = y + HEADER_HEIGHT + DIVIDER_HEIGHT;
        // Points on the header or divider hit no row.
        if (mouseY < rowsStartY) {
            return -1;
        }
        // Rows are ITEM_HEIGHT apart; with rowsStartY 123, mouseY 150 gives (150 - 123) / 20 = 1.
        // The 4-pixel bottom padding yields index == options.size(), which the range check
        // rejects.
        int index = (int) ((mouseY - rowsStartY) / ITEM_HEIGHT);
        return (index >= 0 && index < options.size()) ? index : -1;
    }

    /** Returns true if the click is outside the menu bounds (should close it). */
    public boolean isClickOutside(AmmoPickerState state, double mouseX, double mouseY,
                                  Font font, int screenW, int screenH) {
        if (!state.isOpen()) {
            return false;
        }

        List<AmmoPickerState.AmmoOption> options = state.getOptions();
        int menuWidth  = computeWidth(font, options);
        int menuHeight = HEADER_HEIGHT + DIVIDER_HEIGHT + options.size() * ITEM_HEIGHT + 4;

        int x = clamp(state.getAnchorX(), 0, screenW - menuWidth);
        int y = ContextMenuRenderer.menuY(state.getAnchorY(), menuHeight, screenH);

        // Unlike getHoveredAt, this tests the whole menu including the header, so a click on the
        // title counts as inside.
        return mouseX < x || mouseX > x + menuWidth
            || mouseY < y || mouseY > y + menuHeight;
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    private String buildLabel(Font font, AmmoPickerState.AmmoOption opt) {
        String name = opt.ammoItem().getDescription().getString();
        // The label is the item's display name, two spaces and a multiplication sign before the
        // count.
        return name + "  \u00d7" + opt.count();
    }

    private int computeWidth(Font font, List<AmmoPickerState.AmmoOption> options) {
        // Starting from the header width keeps the title inside the menu even when there are no
        // options or every label is shorter.
        int w = font.width("SELECT AMMO");
        for (AmmoPickerState.AmmoOption opt : options) {
            w = Math.max(w, font.width(buildLabel(font, opt)));
        }
        return w + PADDING_X * 2;
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }
}
