/*
 * Draws an item's popup menu and maps mouse positions back to its rows. The menu has a header with
 * the item name, a divider, and one row per action holding a small pixel icon and a translated
 * label. render works out the width, height and on-screen position, draws the menu, and stores the
 * resulting bounds in ContextMenuState. getActionAt rebuilds the same layout, but prefers those
 * stored bounds, so hit-testing matches the last frame that was actually drawn.
 */
package syvilor.gui.context;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.inventory.grid.ItemShortNameRegistry;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.item.ItemStack;

public class ContextMenuRenderer {

    /**
     * Row height is shared by drawing and by the hit-test division in getActionAt; changing it
     * changes both.
     */
    private static final int ITEM_HEIGHT   = 20;
    private static final int PADDING_X     = 8;
    private static final int ICON_SIZE     = 10;
    /**
     * Labels start here; the icon fills PADDING_X to PADDING_X + ICON_SIZE (8 to 18), which leaves
     * a 4px gap before the text.
     */
    private static final int TEXT_OFFSET_X = 22;
    private static final int HEADER_HEIGHT = 24;
    private static final int DIVIDER_HEIGHT = 1;

    public void render(GuiGraphics g, Font font, ContextMenuState state,
                       int screenWidth, int screenHeight) {
        // A closed state draws nothing. The action list may be null after close, so this check
        // must come first.
        if (!state.isOpen()) return;
        List<ContextAction> actions = state.getActions();
        ItemStack stack = state.getStack();
        stack.getItem();
        // The header uses the registry short name unless the stack is unknown. An unknown stack,
        // or an empty short name, falls back to the upper-cased display name.
        String itemName = ItemDiscoveryScreenHandler.isUnknown(stack) ? ""
                : ItemShortNameRegistry.getShortName(stack);
        if (itemName.isEmpty()) {
            itemName = ItemDiscoveryScreenHandler.displayNameString(stack).toUpperCase();
        }

        int width  = computeWidth(font, itemName, actions);
        // The extra 4 is a bottom margin below the last row. For example, 3 actions gives 24 + 1 +
        // 60 + 4 = 89.
        int height = HEADER_HEIGHT + DIVIDER_HEIGHT + actions.size() * ITEM_HEIGHT + 4;

        // This keeps the right edge on screen. With anchor 300, width 100 and screen 320, menuX
        // becomes 220. If the menu is wider than the screen, clamp returns 0.
        int menuX = clamp(state.getAnchorX(), 0, screenWidth - width);
        int menuY = menuY(state.getAnchorY(), height, screenHeight);
        // Stored so getActionAt tests against exactly these coordinates, rather than recomputing
        // them from a possibly different window size.
        state.setDrawnBounds(menuX, menuY, width);

        PoseStack pose = g.pose();
        pose.pushPose();
        // Pushing the menu forward in depth makes it draw over anything rendered earlier at lower
        // z. popPose below undoes this.
        pose.translate(0.0F, 0.0F, 2000.0F);

        // A near-opaque background is drawn first, then four 1px border strips over its edges.
        g.fill(menuX, menuY, menuX + width, menuY + height, 0xF0101010);
        g.fill(menuX, menuY, menuX + width, menuY + 1, 0xFF444444);
        g.fill(menuX, menuY, menuX + 1, menuY + height, 0xFF444444);
        g.fill(menuX + width - 1, menuY, menuX + width, menuY + height, 0xFF444444);
        g.fill(menuX, menuY + height - 1, menuX + width, menuY + height, 0xFF444444);

        g.drawString(font, itemName, menuX + PADDING_X, menuY + 7,
                0xFFFFAA00, false);

        int dividerY = menuY + HEADER_HEIGHT;
        // The divider line is inset 4px from each side, under the header.
        g.fill(menuX + 4, dividerY, menuX + width - 4, dividerY + 1, 0xFF333333);

        for (int i = 0; i < actions.size(); i++) {
            // Row i starts just below the divider, so row 0 begins at menuY + 25.
            int itemY = dividerY + DIVIDER_HEIGHT + i * ITEM_HEIGHT;
            // The highlight stays inside the 1px borders so they remain visible.
            if (state.getHoveredIndex() == i) {
                g.fill(menuX + 1, itemY, menuX + width - 1, itemY + ITEM_HEIGHT, 0x33FFFFFF);
            }
            int color = actionColor(actions.get(i));
            int iconX = menuX + PADDING_X;
            // Centres the 10px icon in the 20px row: (20 - 10) / 2 = 5.
            int iconY = itemY + (ITEM_HEIGHT - ICON_SIZE) / 2;
            drawActionIcon(g, actions.get(i), iconX, iconY, color);
            g.drawString(font, actionLabel(actions.get(i)), menuX + TEXT_OFFSET_X,
                    itemY + 6, color, false);
        }

        pose.popPose();
    }

    /**
     * Returns the row index under the mouse, or -1 when the menu is closed or the point misses
     * every row. Before the first render after open, no drawn bounds exist. In that case it uses
     * the same width, height and position formulas as render, with the window's GUI-scaled size.
     */
    public int getActionAt(ContextMenuState state, double mouseX, double mouseY) {
        if (!state.isOpen()) return -1;
        List<ContextAction> actions = state.getActions();
        Font font = Minecraft.getInstance().font;
        ItemStack stack = state.getStack();
        String itemName = ItemDiscoveryScreenHandler.isUnknown(stack) ? ""
                : ItemShortNameRegistry.getShortName(stack);
        if (itemName.isEmpty()) {
            itemName = ItemDiscoveryScreenHandler.displayNameString(stack).toUpperCase();
        }
        int width  = computeWidth(font, itemName, actions);
        int height = HEADER_HEIGHT + DIVIDER_HEIGHT + actions.size() * ITEM_HEIGHT + 4;
        int screenWidth  = Minecraft.getInstance().getWindow().getGuiScaledWidth();
        int screenHeight = Minecraft.getInstance().getWindow().getGuiScaledHeight();
        int menuX = clamp(state.getAnchorX(), 0, screenWidth - width);
        int menuY = menuY(state.getAnchorY(), height, screenHeight);
        // Only x, y and width are stored; the row count still comes from actions.size().
        if (state.hasDrawnBounds()) {
            menuX  = state.getDrawnX();
            menuY  = state.getDrawnY();
            width  = state.getDrawnW();
        }

        // Both edges are inclusive. There is no bottom test here, because the index check below
        // rejects points past the last row.
        if (mouseX < menuX || mouseX > menuX + width) return -1;
        int rowsStartY = menuY + HEADER_HEIGHT + DIVIDER_HEIGHT;
        // Points in the header or on the divider select nothing.
        if (mouseY < rowsStartY) return -1;
        // For example, with menuY 50, rows start at 75, and mouseY 100 gives 25 / 20 = 1.25, which
        // becomes row 1. The 4px bottom margin gives index == size, which returns -1.
        int index = (int) ((mouseY - rowsStartY) / ITEM_HEIGHT);
        if (index < 0 || index >= actions.size()) return -1;
        return index;
    }

    /**
     * Takes the wider of the header text and each label plus its 14px icon column (TEXT_OFFSET_X -
     * PADDING_X), then adds padding on both sides. For example, a header of 60 and a longest label
     * of 50 gives max(60, 64) + 16 = 80.
     */
    private int computeWidth(Font font, String itemName, List<ContextAction> actions) {
        int w = font.width(itemName);
        for (ContextAction a : actions) {
            int needed = TEXT_OFFSET_X - PADDING_X + font.width(actionLabel(a));
            w = Math.max(w, needed);
        }
        return w + PADDING_X * 2;
    }

    /**
     * The switch expression has no default, so every ContextAction constant needs a case here.
     */
    private String actionLabel(ContextAction action) {
        return switch (action) {
            case OPEN         -> I18n.get("ui.syvilor.context.open");
            // USE shows the "use all" text, while USE_SINGLE shows the plain "use" text.
            case USE          -> I18n.get("ui.syvilor.context.use_all");
            case USE_SINGLE   -> I18n.get("ui.syvilor.context.use");
            case EQUIP        -> I18n.get("ui.syvilor.context.equip");
            case INSPECT      -> I18n.get("ui.syvilor.context.inspect");
            case SPLIT        -> I18n.get("ui.syvilor.context.split");
            case DROP         -> I18n.get("ui.syvilor.context.drop");
            case DISCARD      -> I18n.get("ui.syvilor.context.discard");
            case UNLOAD       -> I18n.get("ui.syvilor.context.unload_ammo");
            case FOLD         -> I18n.get("ui.syvilor.context.fold");
            case LOAD_MAG     -> I18n.get("ui.syvilor.context.load_ammo");
            case RELOAD       -> I18n.get("ui.syvilor.context.reload");
            case DETACH_MAG   -> I18n.get("ui.syvilor.context.unload");
            case REMOVE       -> I18n.get("ui.syvilor.context.uninstall");
            case INSTALL      -> I18n.get("ui.syvilor.context.install");
            case REPAIR       -> I18n.get("ui.syvilor.context.repair");
            case SELL         -> I18n.get("ui.syvilor.flea.context_sell");
        };
    }

    private int actionColor(ContextAction action) {
        return switch (action) {
            // Drop, discard, remove, install, repair and sell rows get their own colours, which
            // apply to both label and icon. Every other action uses light grey.
            case DROP    -> 0xFFFF8844;
            case DISCARD -> 0xFFFF4444;
            case REMOVE  -> 0xFFFFCC66;
            case INSTALL -> 0xFF88DD88;
            case REPAIR  -> 0xFF66CCFF;
            case SELL    -> 0xFFE0A04A;
            default      -> 0xFFDDDDDD;
        };
    }

    private void drawActionIcon(GuiGraphics g, ContextAction action, int x, int y, int c) {
        // This is a switch statement, so a constant without a case simply draws no icon. USE and
        // USE_SINGLE share one icon, as do UNLOAD and DETACH_MAG.
        switch (action) {
            case OPEN         -> drawIconOpen(g, x, y, c);
            case USE          -> drawIconUse(g, x, y, c);
            case USE_SINGLE   -> drawIconUse(g, x, y, c);
            case EQUIP        -> drawIconEquip(g, x, y, c);
            case INSPECT      -> drawIconInspect(g, x, y, c);
            case SPLIT        -> drawIconSplit(g, x, y, c);
            case DROP         -> drawIconDrop(g, x, y, c);
            case DISCARD      -> drawIconDiscard(g, x, y, c);
            case UNLOAD       -> drawIconUnload(g, x, y, c);
            case FOLD         -> drawIconFold(g, x, y, c);
            case LOAD_MAG     -> drawIconLoadMag(g, x, y, c);
            case RELOAD       -> drawIconReload(g, x, y, c);
            case DETACH_MAG   -> drawIconUnload(g, x, y, c);
            case REMOVE       -> drawIconRemove(g, x, y, c);
            case INSTALL      -> drawIconInstall(g, x, y, c);
            case REPAIR       -> drawIconRepair(g, x, y, c);
            case SELL         -> drawIconSell(g, x, y, c);
        }
    }

    /**
     * Each icon is a set of filled rectangles inside a 10x10 box at (x, y). End coordinates are
     * exclusive, so x + 10 is the last column's right edge.
     */
    private void drawIconOpen(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 2, y,     x + 8, y + 1, c);
        g.fill(x + 1, y + 1, x + 3, y + 3, c);
        g.fill(x + 7, y + 1, x + 9, y + 3, c);
        g.fill(x + 2, y + 3, x + 8, y + 4, c);
        g.fill(x + 1, y + 4, x + 2, y + 9, c);
        g.fill(x + 8, y + 4, x + 9, y + 9, c);
        g.fill(x + 2, y + 8, x + 8, y + 9, c);
        g.fill(x + 4, y + 4, x + 6, y + 5, c);
    }

    private void drawIconUse(GuiGraphics g, int x, int y, int c) {
        g.fill(x,     y + 1, x + 1, y + 9, c);
        g.fill(x + 1, y + 2, x + 2, y + 8, c);
        g.fill(x + 2, y + 3, x + 3, y + 7, c);
        g.fill(x + 3, y + 4, x + 4, y + 6, c);
        g.fill(x + 4, y + 4, x + 5, y + 6, c);
    }

    private void drawIconEquip(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 1, y,     x + 9, y + 1, c);
        g.fill(x,     y + 1, x + 1, y + 6, c);
        g.fill(x + 9, y + 1, x + 10,y + 6, c);
        g.fill(x + 1, y + 6, x + 4, y + 7, c);
        g.fill(x + 6, y + 6, x + 9, y + 7, c);
        g.fill(x + 3, y + 7, x + 5, y + 8, c);
        g.fill(x + 5, y + 7, x + 7, y + 8, c);
        g.fill(x + 4, y + 8, x + 6, y + 10,c);
    }

    private void drawIconInspect(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 2, y + 2, x + 8, y + 3, c);
        g.fill(x + 1, y + 3, x + 2, y + 7, c);
        g.fill(x + 8, y + 3, x + 9, y + 7, c);
        g.fill(x + 2, y + 7, x + 8, y + 8, c);
        g.fill(x + 4, y + 4, x + 6, y + 6, c);
    }

    private void drawIconSplit(GuiGraphics g, int x, int y, int c) {
        // This paints the same nine 2x2 cells as drawIconDiscard. The SPLIT and DISCARD rows
        // differ only by label and colour.
        g.fill(x,   y,   x+2, y+2, c);
        g.fill(x+2, y+2, x+4, y+4, c);

        g.fill(x+8, y,   x+10,y+2, c);
        g.fill(x+6, y+2, x+8, y+4, c);

        g.fill(x+4, y+4, x+6, y+6, c);

        g.fill(x+2, y+6, x+4, y+8, c);

        g.fill(x,   y+8, x+2, y+10,c);
        g.fill(x+6, y+6, x+8, y+8, c);

        g.fill(x+8, y+8, x+10,y+10,c);
    }

    private void drawIconDiscard(GuiGraphics g, int x, int y, int c) {
        g.fill(x,   y,   x+2, y+2, c);
        g.fill(x+8, y,   x+10,y+2, c);
        g.fill(x+2, y+2, x+4, y+4, c);
        g.fill(x+6, y+2, x+8, y+4, c);
        g.fill(x+4, y+4, x+6, y+6, c);
        g.fill(x+2, y+6, x+4, y+8, c);
        g.fill(x+6, y+6, x+8, y+8, c);
        g.fill(x,   y+8, x+2, y+10,c);
        g.fill(x+8, y+8, x+10,y+10,c);
    }

    private void drawIconUnload(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 3, y,     x + 7, y + 1, c);
        g.fill(x + 2, y + 1, x + 8, y + 2, c);
        g.fill(x + 2, y + 2, x + 8, y + 7, c);
        g.fill(x + 1, y + 7, x + 9, y + 8, c);
        g.fill(x + 2, y + 8, x + 8, y + 10,c);
    }

    private void drawIconDrop(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 4, y,     x + 6, y + 6, c);
        g.fill(x + 2, y + 5, x + 8, y + 7, c);
        g.fill(x + 3, y + 7, x + 7, y + 8, c);
        g.fill(x + 4, y + 8, x + 6, y + 9, c);
        g.fill(x,     y + 9, x + 10,y + 10,c);
    }

    private void drawIconFold(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 2, y + 4, x + 8, y + 5, c);
        g.fill(x + 2, y + 3, x + 3, y + 6, c);
        g.fill(x + 3, y + 2, x + 4, y + 7, c);
        g.fill(x + 7, y + 4, x + 8, y + 9, c);
        g.fill(x + 6, y + 8, x + 9, y + 9, c);
    }

    private void drawIconInstall(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 4, y,     x + 6, y + 4, c);
        g.fill(x + 2, y + 4, x + 8, y + 5, c);
        g.fill(x + 3, y + 5, x + 7, y + 6, c);
        g.fill(x + 4, y + 6, x + 6, y + 7, c);
        g.fill(x + 1, y + 8, x + 9, y + 10,c);
    }

    private void drawIconRemove(GuiGraphics g, int x, int y, int c) {
        // These are the same three rectangles that open drawIconFold, without its last two.
        g.fill(x + 2, y + 4, x + 8, y + 5, c);
        g.fill(x + 2, y + 3, x + 3, y + 6, c);
        g.fill(x + 3, y + 2, x + 4, y + 7, c);
    }

    private void drawIconRepair(GuiGraphics g, int x, int y, int c) {
        g.fill(x,     y + 1, x + 2, y + 2, c);
        g.fill(x + 3, y,     x + 5, y + 1, c);
        g.fill(x,     y + 2, x + 1, y + 4, c);

        g.fill(x + 4, y + 1, x + 5, y + 3, c);
        g.fill(x + 1, y + 4, x + 4, y + 5, c);

        g.fill(x + 4, y + 5, x + 6, y + 7, c);
        g.fill(x + 6, y + 7, x + 8, y + 9, c);
    }

    private void drawIconSell(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 1, y + 1, x + 8, y + 3, c);
        g.fill(x + 1, y + 3, x + 3, y + 9, c);
        g.fill(x + 3, y + 3, x + 9, y + 5, c);
        g.fill(x + 5, y + 5, x + 9, y + 7, c);
        g.fill(x + 7, y + 7, x + 9, y + 9, c);
    }

    private void drawIconLoadMag(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 3, y,     x + 7, y + 1, c);
        g.fill(x + 1, y + 1, x + 3, y + 2, c);
        g.fill(x + 7, y + 1, x + 9, y + 2, c);
        g.fill(x,     y + 2, x + 1, y + 5, c);
        g.fill(x + 9, y + 2, x + 10,y + 5, c);
        g.fill(x,     y + 5, x + 1, y + 8, c);
        g.fill(x + 9, y + 5, x + 10,y + 8, c);
        g.fill(x + 1, y + 8, x + 3, y + 9, c);
        g.fill(x + 7, y + 8, x + 9, y + 9, c);
        g.fill(x + 3, y + 9, x + 7, y + 10,c);
        // This uses the same ring as drawIconReload; only the two extra fills differ, placed at
        // the top-right here and the top-left there.
        g.fill(x + 7, y,     x + 10,y + 1, c);

        g.fill(x + 8, y + 1, x + 10,y + 3, c);
    }

    private void drawIconReload(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 3, y,     x + 7, y + 1, c);
        g.fill(x + 1, y + 1, x + 3, y + 2, c);
        g.fill(x + 7, y + 1, x + 9, y + 2, c);
        g.fill(x,     y + 2, x + 1, y + 5, c);
        g.fill(x + 9, y + 2, x + 10,y + 5, c);
        g.fill(x,     y + 5, x + 1, y + 8, c);
        g.fill(x + 9, y + 5, x + 10,y + 8, c);
        g.fill(x + 1, y + 8, x + 3, y + 9, c);
        g.fill(x + 7, y + 8, x + 9, y + 9, c);
        g.fill(x + 3, y + 9, x + 7, y + 10,c);
        g.fill(x,     y,     x + 3, y + 1, c);
        g.fill(x,     y + 1, x + 2, y + 3, c);
    }

    private int clamp(int value, int min, int max) {
        // When max < min, the outer Math.max makes min win.
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The menu opens downward from the anchor, and flips to end at the anchor when it would pass
     * the bottom edge. The result is then clamped into [0, screenHeight - menuHeight], with 0
     * winning if the menu is taller than the screen. For example, anchor 200, height 89 and screen
     * 240 gives 289 > 240, so y = 111, which is kept.
     */
    static int menuY(int anchorY, int menuHeight, int screenHeight) {
        int y = anchorY;
        if (anchorY + menuHeight > screenHeight) {
            y = anchorY - menuHeight;
        }
        return Math.max(0, Math.min(y, screenHeight - menuHeight));
    }
}
