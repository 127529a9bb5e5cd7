/*
 * Client-side shop panel for the hub. It builds a product list from the fixed built-in offers plus
 * the enabled entries from ShopItemConfigManager, and filters it by the selected sidebar category
 * and the player's stash state. It draws that list as a scrolling card grid, an editions
 * comparison table, a detail pane and a modal product popup. The BS balance is summed from coin
 * items in the client copy of the stash. Rendering and click handling each recompute the same
 * layout geometry, so hit tests only match what was drawn while both sides use the same constants.
 * BS purchases go to the server as packets after a two-click confirm, cash offers open the store
 * URL, and a sidebar text box sends redeem codes and stays busy until onRedeemResult is called.
 */
package syvilor.client.screen.hub.panels;

import syvilor.api.ApiConfig;
import syvilor.api.EditionApi;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientEditionData;
import syvilor.client.lang.UiLang;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.component.ModDataComponents;
import syvilor.config.ShopConfigManager;
import syvilor.config.ShopItemConfigManager;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.network.redeem.RedeemCodePacket;
import syvilor.network.shop.ShopBuyItemPacket;
import syvilor.network.shop.ShopPurchasePacket;
import syvilor.trade.BarterConfigManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.glfw.GLFW;

/**
 * Hub panel: shop. Shows the built-in products plus the configured shop items,
 * and reads the BS Coin balance from the client-side stash.
 */
public final class HubShopPanel implements HubContentPanel {
    /**
     * Routes a label through UiLang under the "shop" group; callers pass the English text, and
     * product names are passed through it at draw time, not when the product is built.
     */
    private static final String t(String english) { return UiLang.text("shop", english); }
    /**
     * A sidebar entry: the label is matched by string equality against Product.category, except
     * "HOT", which is computed from sales counts rather than stored on any product.
     */
    private record Category(String label, String icon) {}
    /**
     * Price is in BS coins and is 0 for the editions; cashPrice is a display string for real-money
     * offers and null otherwise; accent is the ARGB colour of the top stripe; salesCount drives
     * the HOT list.
     */
    private record Product(String key, String name, String desc, String category, int price, String cashPrice, ItemStack preview, int accent, int salesCount, boolean owned) {}

    /**
     * Order matters: activeCategory is an index into this list, and the sidebar hit test and the
     * redeem box position both derive from its size.
     */
    private static final List<Category> CATEGORIES = List.of(
            new Category("HOT", "F"),
            new Category("BS COINS", "B"),
            new Category("EDITIONS", "E"),
            new Category("STASH", "S"),
            new Category("SPECIAL", "*"));

    /**
     * The keys are checked by prefix in isProductVisible ("stash_", "stash_bundle_"), looked up in
     * stashExpansionRows, passed to EditionApi.tierOf and ShopConfigManager, and the list order
     * fixes the indices that products() builds on.
     */
    private static final List<Product> BUILTIN_PRODUCTS = List.of(
            new Product("left_behind_edition", "Left Behind Edition", "Extra starting stash space and field supplies.", "EDITIONS", 0, "$ 74.99", new ItemStack(ModItems.PILLBOX.get()), 0xFF5B7E9E, 16, false),
            new Product("prepare_for_extraction_edition", "Prepare for Extraction Edition", "Expanded stash and stronger early raid support.", "EDITIONS", 0, "$ 99.99", new ItemStack(ModItems.SCAVBACKPACK.get()), 0xFF9A844B, 12, false),
            new Product("edge_of_darkness_edition", "Edge of Darkness Edition", "Elite package with premium stash capacity.", "EDITIONS", 0, "$ 149.99", new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 21, false),

            new Product("stash_bundle_80_80", "Stash Bundle 80/80", "For seasoned flea-market customers.", "STASH", 10500, null, new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 28, false),
            new Product("stash_bundle_60_80", "Stash Bundle 60/80", "For experienced hoarders.", "STASH", 8100, null, new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 22, false),
            new Product("stash_bundle_40_80", "Stash Bundle 40/80", "For comfortable raids.", "STASH", 5550, null, new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 34, false),
            new Product("stash_bundle_20_80", "Stash Bundle 20/80", "For practical PMCs.", "STASH", 2850, null, new ItemStack(ModItems.LUCKY_SCAV_JUNK_BOX.get()), 0xFFD8A700, 18, false),
            new Product("stash_expansion_x4", "Stash Expansion x4", "Improve your loot storage from 4 to 80 lines.", "STASH", 600, null, new ItemStack(ModItems.SECURE_CONTAINER_ALPHA.get()), 0xFF4D8C70, 12, false),
            new Product("stash_expansion_x2", "Stash Expansion x2", "Improve your loot storage from 2 to 80 lines.", "STASH", 300, null, new ItemStack(ModItems.PILLBOX.get()), 0xFF4D8C70, 9, false),

            new Product("bs_coins_500", "500 BS Coins", "500 BS for quick premium purchases.", "BS COINS", 500, "$ 4.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 42, false),
            new Product("bs_coins_1100", "1,100 BS Coins", "1,000 BS plus 100 bonus.", "BS COINS", 1100, "$ 9.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 55, false),
            new Product("bs_coins_2300", "2,300 BS Coins", "2,000 BS plus 300 bonus.", "BS COINS", 2300, "$ 19.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 37, false),
            new Product("bs_coins_4000", "4,000 BS Coins", "Special offer: 2,000 BS plus 2,000 bonus.", "BS COINS", 4000, "$ 29.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFF19C990, 76, false),
            new Product("bs_coins_6000", "6,000 BS Coins", "5,000 BS plus 1,000 bonus.", "BS COINS", 6000, "$ 49.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 18, false),
            new Product("bs_coins_12500", "12,500 BS Coins", "10,000 BS plus 2,500 bonus.", "BS COINS", 12500, "$ 99.99", ModItems.BSCOIN.get().getDefaultInstance(), 0xFFD8A700, 11, false));

    /** Prefixo das keys de produtos vindos do ShopItemConfigManager. */
    private static final String CUSTOM_PREFIX = "custom:";

    /**
     * Combined built-in plus custom list, rebuilt by products() when the config version changes;
     * product identity within it is what productIndex compares.
     */
    private List<Product> productsCache = BUILTIN_PRODUCTS;
    /**
     * Starts at -1 so the first products() call rebuilds the list, as long as the config manager
     * reports a different version.
     */
    private int productsVersion = -1;

    /**
     * Set in init and used for the layout on every render and click, so init must run before
     * either.
     */
    private SafeZoneHubScreen host;
    private int activeCategory;
    /**
     * Index into products(), not into the filtered visible list; drawDetail clamps it before use.
     */
    private int selectedProduct;
    /**
     * Index into products() of the open popup, or -1 when closed; any value 0 or above makes the
     * popup modal for clicks and Escape.
     */
    private int popupProduct = -1;
    /**
     * True after the first BUY click in the popup; the second click then sends the purchase.
     */
    private boolean confirmPurchase;
    /**
     * Pixel offset of the card grid; it may go out of range in mouseScrolled and is clamped on the
     * next render.
     */
    private double scroll;
    /**
     * Stash height cap used to work out how many rows an expansion can still add.
     */
    private static final int SHOP_STASH_MAX_HEIGHT = 80;

    /* ── Resgate de cupons ─────────────────────────────────────────── */
    private String redeemCode = "";
    /**
     * While true, keyPressed and charTyped route input into redeemCode.
     */
    private boolean redeemFocused;
    /**
     * True from submitRedeem until onRedeemResult; it blocks typing, pasting and resubmitting.
     */
    private boolean redeemBusy;
    private String redeemStatus = "";
    /**
     * Chooses green or red for the status text.
     */
    private boolean redeemStatusOk;

    private static final int GOLD = 0xFFFFB000;
    private static final int PANEL = 0xD20B0F0D;
    private static final int PANEL_2 = 0xD6171B18;
    private static final int BORDER = 0x66484C40;
    private static final int TEXT = 0xFFE1E1D6;
    private static final int MUTED = 0xFF858879;
    private static final int GREEN = 0xFF35D388;
    /**
     * Sidebar width; the content area starts 14 px to its right in both render and mouseClicked.
     */
    private static final int SIDEBAR_W = 156;
    private static final int DETAIL_W = 236;
    /**
     * Card height and gap together give the 142 px row pitch used for drawing, scrolling and hit
     * testing.
     */
    private static final int CARD_H = 132;
    private static final int CARD_GAP = 10;

    @Override public HubNavTab tab() { return HubNavTab.SHOP; }

    @Override
    public void init(SafeZoneHubScreen host) {
        this.host = host;
        // Opens on index 1, which is "BS COINS".
        activeCategory = 1;
        List<Product> visible = visibleProducts();
        // Selects the first visible product's index in the full list, falling back to 0 when the
        // category is empty.
        selectedProduct = visible.isEmpty() ? 0 : productIndex(visible.getFirst());
        scroll = 0;
        redeemFocused = false;
        redeemBusy = false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;
        HubLayout layout = host.layout();
        int top = layout.contentY();
        int bottom = layout.taskbarY();
        // bottom is the taskbar top, so top + h equals layout.taskbarY(), which the redeem box fit
        // test relies on in both render and mouseClicked.
        int h = bottom - top;

        int left = 0;
        int right = layout.screenW();
        g.fill(left, top, right, bottom, 0xE6080A08);

        drawHeader(g, font, layout, top);
        drawSidebar(g, font, top, h, mouseX, mouseY);
        drawRedeemBox(g, font, top, h, mouseX, mouseY);

        int contentX = left + SIDEBAR_W + 14;
        String cat = CATEGORIES.get(activeCategory).label();
        // The editions category uses its own table layout and returns early, so the grid, scroll
        // and detail pane are not drawn for it.
        if ("EDITIONS".equals(cat)) {
            drawEditionsPage(g, font, layout, top, bottom, contentX, right - 18, mouseX, mouseY);
            // Drawn last so the popup overlays the table.
            if (popupProduct >= 0 && popupProduct < products().size()) {
                drawProductPopup(g, font, layout, products().get(popupProduct), mouseX, mouseY);
            }
            return;
        }
        // Wide categories drop the detail pane and give its width to the grid.
        boolean widePage = isWideCategory(cat);
        // Kept in step with mouseClicked, which recomputes detailX with the same formula for its
        // hit test.
        int detailX = widePage ? right - 18 : right - DETAIL_W - 18;
        int gridW = detailX - contentX - 14;
        int gridTop = top + 58;
        int gridBottom = bottom - 18;

        g.drawString(font, cat, contentX, top + 38, TEXT, false);
        g.fill(contentX, top + 50, detailX - 14, top + 51, BORDER);

        List<Product> visible = visibleProducts();
        // Returns before the detail pane and popup are drawn when the category has nothing to
        // show.
        if (visible.isEmpty()) {
            g.drawString(font, t("NO PRODUCTS"), contentX, gridTop + 12, MUTED, false);
            return;
        }

        // Example at screen width 1280: a wide page has contentX 170, detailX 1262 and gridW 1078,
        // giving 3 columns of (1078 - 20) / 3 = 352 px; a narrow page has detailX 1026 and gridW
        // 842, giving 2 columns of 416 px.
        int columns = widePage && gridW >= 900 ? 3 : (gridW >= 680 ? 2 : 1);
        int cardW = (gridW - CARD_GAP * (columns - 1)) / columns;
        // Ceiling division, so 7 products in 3 columns make 3 rows and a content height of 426 px.
        int rows = (visible.size() + columns - 1) / columns;
        int contentH = rows * (CARD_H + CARD_GAP);
        int viewH = gridBottom - gridTop;
        int maxScroll = Math.max(0, contentH - viewH);
        // Clamps the scroll that mouseScrolled left unbounded, so it stays within 0..maxScroll.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        // Clips cards that scroll partly out of the grid area.
        g.enableScissor(contentX, gridTop, detailX - 14, gridBottom);
        for (int i = 0; i < visible.size(); i++) {
            int row = i / columns;
            int col = i % columns;
            int x = contentX + col * (cardW + CARD_GAP);
            int y = gridTop + row * (CARD_H + CARD_GAP) - (int) scroll;
            drawProductCard(g, font, visible.get(i), productIndex(visible.get(i)), x, y, cardW, CARD_H, mouseX, mouseY);
        }
        g.disableScissor();

        if (maxScroll > 0) {
            int barX = detailX - 20;
            // Thumb size is proportional to the visible fraction with a 24 px floor; with viewH
            // 300 and contentH 426 it is 90000 / 426 = 211 px, and maxScroll is 126.
            int thumbH = Math.max(24, viewH * viewH / Math.max(viewH, contentH));
            int thumbY = gridTop + (int) (scroll / maxScroll * (viewH - thumbH));
            g.fill(barX, gridTop, barX + 4, gridBottom, 0x33111111);
            g.fill(barX + 1, thumbY, barX + 3, thumbY + thumbH, GOLD);
        }

        if (!widePage) drawDetail(g, font, layout, top, bottom, mouseX, mouseY);
        if (popupProduct >= 0 && popupProduct < products().size()) {
            drawProductPopup(g, font, layout, products().get(popupProduct), mouseX, mouseY);
        }
    }

    /**
     * Draws the title bar and a balance box pinned 164 px from the right edge, with the formatted
     * total right-aligned inside it.
     */
    private void drawHeader(GuiGraphics g, Font font, HubLayout layout, int top) {
        String title = t("BS COIN SHOP");
        int cx = layout.screenW() / 2;
        g.fill(0, top, layout.screenW(), top + 32, 0xDD111410);
        g.fill(0, top + 31, layout.screenW(), top + 32, BORDER);
        g.drawString(font, title, cx - font.width(title) / 2, top + 11, GOLD, false);

        String balance = format(balanceBSCoin()) + " BS";
        int bx = layout.screenW() - 164;
        g.fill(bx, top + 4, bx + 134, top + 26, 0xAA151713);
        g.renderOutline(bx, top + 4, 134, 22, 0x554C4732);
        g.drawString(font, "BS", bx + 10, top + 11, GOLD, false);
        g.drawString(font, balance, bx + 124 - font.width(balance), top + 11, TEXT, false);
    }

    /**
     * Each category button is 42 px tall on a 48 px pitch starting at top + 76; mouseClicked
     * repeats this geometry for its hit test.
     */
    private void drawSidebar(GuiGraphics g, Font font, int top, int h, int mouseX, int mouseY) {
        g.fill(0, top + 32, SIDEBAR_W, top + h, PANEL);
        g.fill(SIDEBAR_W - 1, top + 32, SIDEBAR_W, top + h, BORDER);

        g.drawString(font, t("CATEGORIES"), 18, top + 50, 0xFFC7C4A8, false);
        int y = top + 76;
        for (int i = 0; i < CATEGORIES.size(); i++) {
            Category c = CATEGORIES.get(i);
            boolean active = i == activeCategory;
            boolean hover = mouseX >= 14 && mouseX < 14 + SIDEBAR_W - 28 && mouseY >= y && mouseY < y + 42;
            int bg = active ? 0xFFE6E6DA : hover ? 0xCC2B2D28 : 0x88202420;
            int fg = active ? 0xFF111111 : hover ? TEXT : MUTED;
            g.fill(14, y, SIDEBAR_W - 14, y + 42, bg);
            g.renderOutline(14, y, SIDEBAR_W - 28, 42, active ? 0xFFFFFFFF : BORDER);
            g.drawCenteredString(font, Component.literal(c.icon()), 78, y + 7, fg);
            g.drawCenteredString(font, Component.literal(t(c.label())), 78, y + 24, fg);
            y += 48;
        }
    }

    /** Topo (y) da caixa de resgate, logo abaixo das categorias. */
    private int redeemBoxY(int top) {
        // Sits 14 px below the last category button: with 5 categories it is top + 76 + 240 + 14 =
        // top + 330.
        return top + 76 + CATEGORIES.size() * 48 + 14;
    }

    private void drawRedeemBox(GuiGraphics g, Font font, int top, int h, int mouseX, int mouseY) {
        final int x = 14;
        final int w = SIDEBAR_W - 28;
        int y = redeemBoxY(top);
        // The box needs 74 px (label, 20 px field at +14, 20 px button at +40); if that would pass
        // the taskbar it is not drawn, and mouseClicked ignores it under the same test.
        if (y + 74 > top + h) return;
        g.drawString(font, t("REDEEM CODE"), x + 4, y, 0xFFC7C4A8, false);
        int fieldY = y + 14;
        boolean fieldHover = mouseX >= x && mouseX < x + w && mouseY >= fieldY && mouseY < fieldY + 20;
        g.fill(x, fieldY, x + w, fieldY + 20, 0xCC101410);
        g.renderOutline(x, fieldY, w, 20, redeemFocused ? GOLD : fieldHover ? 0xFF6E7161 : BORDER);
        // Shows the placeholder only when the field is empty and unfocused; a focused empty field
        // shows just the cursor.
        String shown = redeemCode.isEmpty() && !redeemFocused ? t("Enter code") : redeemCode;
        int shownColor = redeemCode.isEmpty() ? MUTED : TEXT;
        // Corta pelo início se o código não couber na caixa, mostrando o final.
        String clipped = shown;
        while (font.width(clipped) > w - 14 && clipped.length() > 1) clipped = clipped.substring(1);
        // The underscore cursor blinks, on for 500 ms and off for 500 ms, while the field is
        // focused.
        g.drawString(font, clipped + (redeemFocused && ((System.currentTimeMillis() / 500) % 2 == 0) ? "_" : ""),
                x + 6, fieldY + 6, shownColor, false);

        int btnY = fieldY + 26;
        // The button is disabled while a request is in flight or the code is only whitespace,
        // which matches the guard in submitRedeem.
        boolean canSubmit = !redeemBusy && !redeemCode.isBlank();
        boolean btnHover = canSubmit && mouseX >= x && mouseX < x + w && mouseY >= btnY && mouseY < btnY + 20;
        int btnBg = !canSubmit ? 0x55202420 : btnHover ? 0xFFE6E6DA : 0xCC2B2D28;
        int btnFg = !canSubmit ? MUTED : btnHover ? 0xFF111111 : TEXT;
        g.fill(x, btnY, x + w, btnY + 20, btnBg);
        g.renderOutline(x, btnY, w, 20, canSubmit ? BORDER : 0x33484C40);
        g.drawCenteredString(font, Component.literal(redeemBusy ? t("SENDING...") : t("REDEEM")), x + w / 2, btnY + 6, btnFg);

        if (!redeemStatus.isEmpty()) {
            int statusY = btnY + 24;
            // Wraps the status message to the box width and draws it at 10 px per line, in green
            // for success and red otherwise.
            List<String> lines = font.getSplitter().splitLines(redeemStatus, w, Style.EMPTY)
                    .stream().map(FormattedText::getString).toList();
            for (String line : lines) {
                g.drawString(font, line, x, statusY, redeemStatusOk ? GREEN : 0xFFE06666, false);
                statusY += 10;
            }
        }
    }

    /** Aplica o resultado de um pedido de resgate. */
    public void onRedeemResult(boolean success, String message) {
        // Called with the server's answer; a failed code is kept so the user can correct it, while
        // a successful one clears and unfocuses the field.
        redeemBusy = false;
        redeemStatusOk = success;
        redeemStatus = message;
        if (success) {
            redeemCode = "";
            redeemFocused = false;
        }
    }

    private void submitRedeem() {
        if (redeemBusy || redeemCode.isBlank()) return;
        redeemBusy = true;
        redeemStatus = t("Checking code...");
        // The pending message counts as OK so it shows in green until the result arrives.
        redeemStatusOk = true;
        redeemFocused = false;
        // Sends the trimmed code; the panel stays busy until onRedeemResult is called.
        PacketDistributor.sendToServer(new RedeemCodePacket(redeemCode.trim()));
    }

    private void drawProductCard(GuiGraphics g, Font font, Product p, int index, int x, int y, int w, int h, int mouseX, int mouseY) {
        // index is the product's position in products(), compared against selectedProduct to draw
        // the gold outline.
        boolean selected = index == selectedProduct;
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int bg = hover ? 0xE01B211E : PANEL_2;
        g.fill(x, y, x + w, y + h, bg);
        g.renderOutline(x, y, w, h, selected ? GOLD : BORDER);
        g.fill(x, y, x + w, y + 3, selected ? GOLD : p.accent());

        g.fill(x, y + h - 34, x + w, y + h, 0xAA050705);
        // The item icon sits 86 px from the card's right edge and is scaled 2.6x, so a 16 px item
        // fills about 42 px.
        int iconX = x + w - 86;
        int iconY = y + 22;
        g.fill(iconX - 10, iconY - 10, iconX + 62, iconY + 62, 0x44111111);
        g.pose().pushPose();
        g.pose().translate(iconX, iconY, 0);
        g.pose().scale(2.6f, 2.6f, 1);
        g.renderItem(p.preview(), 0, 0);
        g.pose().popPose();

        // isHotProduct recomputes the HOT list for each card drawn.
        if (isHotProduct(p)) {
            g.fill(x + 10, y + 10, x + 38, y + 34, 0xFFD8A700);
            g.drawCenteredString(font, Component.literal(t("HOT")), x + 24, y + 18, 0xFF111111);
        }

        int textX = x + 12;
        g.drawString(font, t(p.name()), textX, y + 52, TEXT, false);
        drawTrimmed(g, font, p.desc(), textX, y + 66, w - 116, MUTED);
        // Owned status takes precedence over the price; otherwise cash offers show "FROM <cash>"
        // and BS offers show the formatted BS price.
        if (isOwned(p)) {
            g.drawString(font, t("OWNED"), textX, y + h - 22, GOLD, false);
        } else if (p.cashPrice() != null) {
            g.drawString(font, t("FROM ") + p.cashPrice(), textX, y + h - 22, GREEN, false);
        } else {
            g.drawString(font, format(p.price()) + " BS", textX, y + h - 22, GREEN, false);
        }
    }

    private void drawEditionsPage(GuiGraphics g, Font font, HubLayout layout, int top, int bottom, int contentX, int contentRight, int mouseX, int mouseY) {
        g.drawString(font, t("EDITIONS"), contentX, top + 38, TEXT, false);
        g.fill(contentX, top + 50, contentRight, top + 51, BORDER);

        // Same filter as the click handler uses for the table, so column indices line up between
        // drawing and clicking.
        List<Product> editions = products().stream().filter(p -> "EDITIONS".equals(p.category())).filter(this::isProductVisible).toList();
        if (editions.isEmpty()) return;

        int tableX = contentX;
        int tableY = top + 72;
        int tableW = contentRight - contentX;
        int tableBottom = bottom - 18;
        // Each column gets an equal share of the width but at least 160 px; the last column is
        // stretched to contentRight to absorb the remainder.
        int colW = Math.max(160, tableW / editions.size());
        int rowH = 72;
        int[] rowColors = {0xE00E1110, 0xD6141716};

        // Fixed comparison rows, one string per edition column.
        String[][] rows = {
                {"Digital copy of the game", "Digital copy of the game", "Digital copy of the game"},
                {"Secure container Alpha (2x2 cells)", "Secure container Beta (3x2 cells)", "Secure container Gamma (3x3 cells)"},
                {"Increased stash size (11x44)", "Huge stash size (11x58)", "Maximum stash size (11x72)"},
                {"Left Behind Edition Gear and Skills", "Prepare for Extraction Edition Gear and Skills", "The Unheard Edition Gear and Skills"},
                {"In-raid Experience Bonus +7%", "In-raid Experience Bonus +9%", "In-raid Experience Bonus +20%"},
                {"-", "Increased standing with all in-game traders", "Increased standing with all in-game traders"}
        };

        for (int i = 0; i < editions.size(); i++) {
            int x = tableX + i * colW;
            int w = i == editions.size() - 1 ? contentRight - x : colW;
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= tableY && mouseY < tableBottom;
            Product p = editions.get(i);
            g.fill(x, tableY, x + w, tableY + 92, hover ? 0xE41A1F1D : PANEL_2);
            g.fill(x, tableY, x + w, tableY + 3, p.accent());
            g.drawString(font, t(p.name()), x + 26, tableY + 28, TEXT, false);
            // The subtitle of the last column is drawn in cyan and the others muted.
            g.drawString(font, t("edition"), x + 26, tableY + 48, i == editions.size() - 1 ? 0xFF32D7FF : MUTED, false);
            String priceLabel = isOwned(p) ? t("OWNED") : p.cashPrice();
            g.drawString(font, priceLabel, x + w - 26 - font.width(priceLabel), tableY + 48, isOwned(p) ? GOLD : GREEN, false);

            int r = 0;
            // Draws benefit rows at a 72 px pitch until the rows run out or the table bottom is
            // reached, clipping the last partial row to tableBottom.
            for (int rowY = tableY + 92; r < rows.length && rowY < tableBottom; rowY += rowH, r++) {
                g.fill(x, rowY, x + w, Math.min(rowY + rowH, tableBottom), rowColors[r % rowColors.length]);
                // Picks the column's text, reusing the last entry if there are more editions than
                // strings in the row.
                drawTrimmed(g, font, rows[r][Math.min(i, rows[r].length - 1)], x + 26, rowY + 26, w - 52, TEXT);
            }
            g.renderOutline(x, tableY, w, tableBottom - tableY, hover ? GOLD : BORDER);
        }
    }

    private void drawDetail(GuiGraphics g, Font font, HubLayout layout, int top, int bottom, int mouseX, int mouseY) {
        int x = layout.screenW() - DETAIL_W - 12;
        int y = top + 38;
        int h = bottom - y - 18;
        // Clamps selectedProduct into the current list so a shrunken list cannot index past its
        // end.
        Product p = products().get(Math.max(0, Math.min(selectedProduct, products().size() - 1)));

        g.fill(x, y, x + DETAIL_W, y + h, PANEL);
        g.renderOutline(x, y, DETAIL_W, h, BORDER);
        g.fill(x, y, x + DETAIL_W, y + 3, p.accent());

        g.drawString(font, t("DETAIL"), x + 12, y + 14, MUTED, false);
        g.drawString(font, t(p.name()), x + 12, y + 32, TEXT, false);
        drawTrimmed(g, font, p.desc(), x + 12, y + 48, DETAIL_W - 24, MUTED);

        int previewX = x + DETAIL_W / 2 - 32;
        int previewY = y + 82;
        g.fill(previewX - 14, previewY - 14, previewX + 78, previewY + 78, 0x55111111);
        g.renderOutline(previewX - 14, previewY - 14, 92, 92, 0x554C4732);
        g.pose().pushPose();
        g.pose().translate(previewX, previewY, 0);
        g.pose().scale(4f, 4f, 1);
        g.renderItem(p.preview(), 0, 0);
        g.pose().popPose();

        int priceY = y + 196;
        g.drawString(font, t("PRICE"), x + 12, priceY, MUTED, false);
        String price = priceText(p);
        g.drawString(font, price, x + DETAIL_W - 12 - font.width(price), priceY, isOwned(p) ? GOLD : GREEN, false);

        int btnY = y + h - 42;
        // Enabled when not owned and the balance covers the BS price.
        boolean canBuy = !isOwned(p) && balanceBSCoin() >= p.price();
        boolean hover = mouseX >= x + 12 && mouseX < x + DETAIL_W - 12 && mouseY >= btnY && mouseY < btnY + 28;
        int btnBg = canBuy ? (hover ? 0xFFE3B23B : GOLD) : 0xFF282A25;
        int btnText = canBuy ? 0xFF111111 : 0xFF777777;
        g.fill(x + 12, btnY, x + DETAIL_W - 12, btnY + 28, btnBg);
        // Owned wins, then cash offers, then affordability; cash offers therefore read "REAL
        // MONEY" whatever the balance.
        String label = isOwned(p) ? "OWNED" : p.cashPrice() != null ? "REAL MONEY" : canBuy ? "BUY" : "NOT ENOUGH BS";
        g.drawCenteredString(font, Component.literal(label), x + DETAIL_W / 2, btnY + 10, btnText);
    }

    private void drawProductPopup(GuiGraphics g, Font font, HubLayout layout, Product p, int mouseX, int mouseY) {
        // Popup is up to 430 px wide with a 40 px margin on each side and is centred in the
        // content area; handlePopupClick recomputes the same rectangle.
        int w = Math.min(430, layout.screenW() - 80);
        int h = 250;
        int x = (layout.screenW() - w) / 2;
        int y = layout.contentY() + (layout.contentH() - h) / 2;

        g.pose().pushPose();
        // Pushes the depth forward so the dimming overlay and dialog draw over the items rendered
        // in the grid beneath.
        g.pose().translate(0, 0, 1200);
        g.fill(0, layout.contentY(), layout.screenW(), layout.taskbarY(), 0xAA000000);
        g.fill(x + 4, y + 4, x + w + 4, y + h + 4, 0x66000000);
        g.fill(x, y, x + w, y + h, 0xF00D100E);
        g.renderOutline(x, y, w, h, BORDER);
        g.fill(x, y, x + w, y + 3, p.accent());

        int closeX = x + w - 30;
        boolean closeHover = mouseX >= closeX && mouseX < closeX + 20 && mouseY >= y + 10 && mouseY < y + 30;
        g.fill(closeX, y + 10, closeX + 20, y + 30, closeHover ? 0xFF3A3028 : 0xFF20231F);
        g.drawCenteredString(font, Component.literal("X"), closeX + 10, y + 16, closeHover ? GOLD : MUTED);

        g.drawString(font, p.category(), x + 18, y + 16, MUTED, false);
        g.drawString(font, t(p.name()), x + 18, y + 34, TEXT, false);
        drawTrimmed(g, font, p.desc(), x + 18, y + 50, w - 150, MUTED);

        int iconX = x + w - 106;
        int iconY = y + 54;
        g.fill(iconX - 12, iconY - 12, iconX + 78, iconY + 78, 0x55111111);
        g.renderOutline(iconX - 12, iconY - 12, 90, 90, 0x554C4732);
        g.pose().pushPose();
        g.pose().translate(iconX, iconY, 0);
        g.pose().scale(4f, 4f, 1);
        g.renderItem(p.preview(), 0, 0);
        g.pose().popPose();

        int lineY = y + 102;
        g.drawString(font, t("PRICE"), x + 18, lineY, MUTED, false);
        g.drawString(font, priceText(p), x + 86, lineY, p.cashPrice() != null ? GREEN : GOLD, false);
        g.drawString(font, t("SOLD"), x + 18, lineY + 16, MUTED, false);
        g.drawString(font, format(p.salesCount()), x + 86, lineY + 16, TEXT, false);
        g.drawString(font, t("STATUS"), x + 18, lineY + 32, MUTED, false);
        g.drawString(font, isOwned(p) ? t("RECEIVED") : t("AVAILABLE"), x + 86, lineY + 32, isOwned(p) ? GOLD : GREEN, false);

        // Warning shown between the first and second BUY clicks.
        if (confirmPurchase) {
            String warning = "Confirm purchase with BS Coin balance.";
            drawTrimmed(g, font, warning, x + 18, y + h - 74, w - 36, 0xFFFFD48A);
        }

        int btnY = y + h - 42;
        int btnW = (w - 48) / 2;
        int buyX = x + 18;
        int cancelX = buyX + btnW + 12;
        // Shares the owned, cash and balance rules with the click handler through isPurchasable
        // and canBuyWithBs.
        boolean enabled = isPurchasable(p);
        drawPopupButton(g, font, buyX, btnY, btnW, 28, isOwned(p) ? "OWNED" : p.cashPrice() != null ? "REAL MONEY" : confirmPurchase ? "CONFIRM" : "BUY", mouseX, mouseY, enabled ? (confirmPurchase ? 0xFFE3B23B : GOLD) : 0xFF282A25, enabled ? 0xFF111111 : 0xFF777777);
        drawPopupButton(g, font, cancelX, btnY, btnW, 28, "CLOSE", mouseX, mouseY, 0xFF272B26, TEXT);
        g.pose().popPose();
    }

    private void drawPopupButton(GuiGraphics g, Font font, int x, int y, int w, int h, String label, int mouseX, int mouseY, int color, int textColor) {
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        // Hovered buttons are brightened through lighten.
        int bg = hover ? lighten(color) : color;
        g.fill(x, y, x + w, y + h, bg);
        g.renderOutline(x, y, w, h, 0x554C4732);
        g.drawCenteredString(font, Component.literal(label), x + w / 2, y + 10, textColor);
    }

    /**
     * Adds 18 to each colour channel, capped at 255, and keeps alpha: 0xFF282A25 becomes
     * 0xFF3A3C37.
     */
    private static int lighten(int argb) {
        int a = argb & 0xFF000000;
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 18);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 18);
        int b = Math.min(255, (argb & 0xFF) + 18);
        return a | (r << 16) | (g << 8) | b;
    }

    private List<Product> products() {
        int version = ShopItemConfigManager.version();
        // Rebuilds only when ShopItemConfigManager reports a new version; otherwise the cached
        // list, and with it product identity, stays stable.
        if (version != productsVersion) {
            productsVersion = version;
            List<Product> all = new ArrayList<>(BUILTIN_PRODUCTS);
            for (ShopItemConfigManager.ShopItem it : ShopItemConfigManager.getAll()) {
                // Disabled entries and those whose item cannot be built (empty stack) are skipped.
                if (!it.enabled()) continue;
                ItemStack stack = BarterConfigManager.createOutputStack(it.itemId(), it.count());
                if (stack.isEmpty()) continue;
                // Names the product after the item's hover name, with " xN" appended when the
                // count is above 1 (count 3 gives "... x3").
                String name = stack.getHoverName().getString() + (it.count() > 1 ? " x" + it.count() : "");
                // Custom products go under "SPECIAL" with a zero sales count, so they never appear
                // in HOT, and their key carries CUSTOM_PREFIX plus the config id.
                all.add(new Product(CUSTOM_PREFIX + it.id(), name, t("Delivered straight to your stash."),
                        "SPECIAL", it.priceBs(), null, stack, 0xFF8AB4F8, 0, false));
            }
            productsCache = List.copyOf(all);
            // Closes the popup and resets the confirm step because popupProduct indexes the old
            // list, whose positions may have shifted.
            popupProduct = -1;
            confirmPurchase = false;
        }
        return productsCache;
    }

    private List<Product> visibleProducts() {
        String category = CATEGORIES.get(activeCategory).label();
        // HOT is drawn from every category instead of matching a category label.
        if ("HOT".equals(category)) return hotProducts();
        return products().stream()
                .filter(p -> p.category().equals(category))
                .filter(this::isProductVisible)
                .toList();
    }

    private static boolean isWideCategory(String category) {
        return "BS COINS".equals(category) || "EDITIONS".equals(category) || "STASH".equals(category);
    }

    private List<Product> hotProducts() {
        // Visible products with sales, highest count first, capped at 6; with everything visible
        // these are the 4,000, 1,100, 500 and 2,300 coin packs and the 40/80 and 80/80 bundles
        // (76, 55, 42, 37, 34, 28).
        return products().stream()
                .filter(this::isProductVisible)
                .filter(p -> p.salesCount() > 0)
                .sorted(Comparator.comparingInt(Product::salesCount).reversed())
                .limit(6)
                .toList();
    }

    private boolean isHotProduct(Product product) {
        return hotProducts().contains(product);
    }

    private boolean isProductVisible(Product product) {
        // Once the max bundle is bought, every "stash_" product (bundles and expansions) is
        // hidden.
        if (product.key().startsWith("stash_") && hasPurchasedStashMaxBundle()) return false;
        // Buying any bundle hides all bundles but leaves expansions to the row check below.
        if (product.key().startsWith("stash_bundle_") && hasPurchasedStashBundle()) return false;
        int requiredRows = stashExpansionRows(product.key());
        // Hides an expansion that would need more rows than remain under 80; with stash height 78,
        // 2 rows remain, so x4 is hidden and x2 is shown.
        if (requiredRows > 0 && remainingStashRows() < requiredRows) return false;
        // Final gate is ShopConfigManager.enabled for the product key.
        return ShopConfigManager.enabled(product.key(), true);
    }

    private static boolean isOwned(Product p) {
        // A positive tier marks an edition product, owned when its tier is at or below the
        // client's owned tier; every other product built in this class has owned set to false.
        int tier = EditionApi.tierOf(p.key());
        if (tier > 0) return tier <= ClientEditionData.ownedTier;
        return p.owned();
    }

    private boolean hasPurchasedStashBundle() {
        // Any exception reading client stash data counts as not purchased.
        try {
            return ClientPlayerData.getStash().hasPurchasedShopStashBundle();
        } catch (Exception ignored) {
            return false;
        }
    }

    private boolean hasPurchasedStashMaxBundle() {
        try {
            return ClientPlayerData.getStash().hasPurchasedShopStashMaxBundle();
        } catch (Exception ignored) {
            return false;
        }
    }

    private int remainingStashRows() {
        try {
            GridInventory stash = ClientPlayerData.getStash().getStash();
            // A missing stash or a read failure gives 0 remaining rows, which hides both
            // expansions.
            return stash == null ? 0 : Math.max(0, SHOP_STASH_MAX_HEIGHT - stash.getHeight());
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static int stashExpansionRows(String key) {
        return switch (key) {
            case "stash_expansion_x4" -> 4;
            case "stash_expansion_x2" -> 2;
            default -> 0;
        };
    }

    /**
     * Finds the product's position in products() by reference, relying on the cached list holding
     * the same instances; an unknown product maps to 0.
     */
    private int productIndex(Product product) {
        for (int i = 0; i < products().size(); i++) {
            if (products().get(i) == product) return i;
        }
        return 0;
    }

    /**
     * Sums the BS_COIN_AMOUNT component of every BS coin stack in the client stash, counting a
     * stack without the component as 0.
     */
    private int balanceBSCoin() {
        int total = 0;
        try {
            GridInventory stash = ClientPlayerData.getStash().getStash();
            if (stash != null) {
                for (PlacedItem placed : stash.getItems()) {
                    ItemStack stack = placed.getItem().getStack();
                    if (stack.is(ModItems.BSCOIN.get())) {
                        total += stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return total;
    }

    private static void drawTrimmed(GuiGraphics g, Font font, String text, int x, int y, int maxW, int color) {
        // Cuts the text to maxW; if it was cut and more than 3 characters remain, the last 3 are
        // replaced by "...".
        String s = font.plainSubstrByWidth(text, maxW);
        if (s.length() < text.length() && s.length() > 3) s = s.substring(0, s.length() - 3) + "...";
        g.drawString(font, s, x, y, color, false);
    }

    private static String format(int value) {
        // Always uses US grouping, so 12500 becomes "12,500" whatever the client locale.
        return NumberFormat.getInstance(Locale.US).format(value);
    }

    private static String priceText(Product p) {
        // Returns "RECEIVED" when owned, otherwise "FROM $ 74.99"-style text for cash offers or
        // "10,500 BS"-style text for BS offers.
        if (isOwned(p)) return "RECEIVED";
        return p.cashPrice() != null ? "FROM " + p.cashPrice() : format(p.price()) + " BS";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled; other buttons fall through to the host.
        if (button != 0) return false;
        HubLayout layout = host.layout();
        // While the popup is open it takes every left click, inside or outside.
        if (popupProduct >= 0) return handlePopupClick(layout, mouseX, mouseY);
        int top = layout.contentY();

        // Resgate de cupons (sidebar).
        final int rx = 14;
        final int rw = SIDEBAR_W - 28;
        int ry = redeemBoxY(top);
        // Field and button bands mirror drawRedeemBox: field at ry + 14 to ry + 34, button at ry +
        // 40 to ry + 60.
        if (ry + 74 <= layout.taskbarY() && mouseX >= rx && mouseX < rx + rw) {
            if (mouseY >= ry + 14 && mouseY < ry + 34) {
                redeemFocused = true;
                return true;
            }
            if (mouseY >= ry + 40 && mouseY < ry + 60) {
                submitRedeem();
                return true;
            }
        }
        // Any click that misses the field removes its focus, including clicks on categories or
        // cards.
        redeemFocused = false;

        int y = top + 76;
        for (int i = 0; i < CATEGORIES.size(); i++) {
            if (mouseX >= 14 && mouseX < SIDEBAR_W - 14 && mouseY >= y && mouseY < y + 42) {
                activeCategory = i;
                // Changing category resets scroll and selects the first visible product, keeping
                // the old selection when the new category is empty.
                scroll = 0;
                List<Product> visible = visibleProducts();
                if (!visible.isEmpty()) selectedProduct = productIndex(visible.getFirst());
                return true;
            }
            y += 48;
        }

        int contentX = SIDEBAR_W + 14;
        if ("EDITIONS".equals(CATEGORIES.get(activeCategory).label())) {
            int contentRight = layout.screenW() - 18;
            List<Product> editions = products().stream().filter(p -> "EDITIONS".equals(p.category())).filter(this::isProductVisible).toList();
            if (editions.isEmpty()) return true;
            int tableY = top + 72;
            int tableBottom = layout.taskbarY() - 18;
            // Same column width as drawEditionsPage, with a divisor of at least 1.
            int colW = Math.max(160, (contentRight - contentX) / Math.max(1, editions.size()));
            if (mouseY >= tableY && mouseY < tableBottom) {
                // Column picked by plain division from contentX, then range-checked against the
                // edition count.
                int col = (int) ((mouseX - contentX) / colW);
                if (col >= 0 && col < editions.size()) {
                    selectedProduct = productIndex(editions.get(col));
                    popupProduct = selectedProduct;
                    confirmPurchase = false;
                    return true;
                }
            }
            // Clicks outside the table rows are not consumed.
            return false;
        }
        boolean widePage = isWideCategory(CATEGORIES.get(activeCategory).label());
        int detailX = widePage ? layout.screenW() - 18 : layout.screenW() - DETAIL_W - 18;
        int gridW = detailX - contentX - 14;
        int gridTop = top + 58;
        int gridBottom = layout.taskbarY() - 18;
        // Clicks outside the grid rectangle are left unhandled.
        if (mouseX < contentX || mouseX >= detailX - 14 || mouseY < gridTop || mouseY >= gridBottom) return false;

        List<Product> visible = visibleProducts();
        int columns = widePage && gridW >= 900 ? 3 : (gridW >= 680 ? 2 : 1);
        int cardW = (gridW - CARD_GAP * (columns - 1)) / columns;
        // Converts to content coordinates by adding scroll, then picks the cell by dividing by the
        // 142 px row pitch and the card-plus-gap width.
        int localY = (int) (mouseY - gridTop + scroll);
        int row = localY / (CARD_H + CARD_GAP);
        int col = (int) ((mouseX - contentX) / (cardW + CARD_GAP));
        int idx = row * columns + col;
        if (col < 0 || col >= columns || idx < 0 || idx >= visible.size()) return false;
        int cardX = contentX + col * (cardW + CARD_GAP);
        int cardY = gridTop + row * (CARD_H + CARD_GAP) - (int) scroll;
        // Rechecks the card rectangle so clicks in the gaps miss: with scroll 0, a local y of 150
        // lands 8 px into row 1 and hits, while 138 falls into row 0's gap and returns false.
        if (mouseX >= cardX && mouseX < cardX + cardW && mouseY >= cardY && mouseY < cardY + CARD_H) {
            selectedProduct = productIndex(visible.get(idx));
            popupProduct = selectedProduct;
            confirmPurchase = false;
            return true;
        }
        return false;
    }

    private boolean handlePopupClick(HubLayout layout, double mouseX, double mouseY) {
        int w = Math.min(430, layout.screenW() - 80);
        int h = 250;
        int x = (layout.screenW() - w) / 2;
        int y = layout.contentY() + (layout.contentH() - h) / 2;
        int closeX = x + w - 30;
        if (mouseX >= closeX && mouseX < closeX + 20 && mouseY >= y + 10 && mouseY < y + 30) {
            closePopup();
            return true;
        }
        int btnY = y + h - 42;
        int btnW = (w - 48) / 2;
        int buyX = x + 18;
        int cancelX = buyX + btnW + 12;
        if (mouseX >= buyX && mouseX < buyX + btnW && mouseY >= btnY && mouseY < btnY + 28) {
            Product product = popupProduct >= 0 && popupProduct < products().size() ? products().get(popupProduct) : null;
            // Owned products ignore the buy button but the click is still consumed.
            if (product == null || isOwned(product)) return true;
            if (product.cashPrice() != null) {
                // Cash offers open the store page and close the popup whether or not the URL
                // opened.
                openStorePage(product);
                closePopup();
                return true;
            }
            if (!canBuyWithBs(product)) return true;
            // Two-step buy: the first click arms confirmPurchase, the second sends the packet and
            // closes the popup.
            if (confirmPurchase) {
                // Custom items send their config id with the prefix removed; built-in products
                // send their index in products().
                if (product.key().startsWith(CUSTOM_PREFIX)) {
                    PacketDistributor.sendToServer(
                            new ShopBuyItemPacket(
                                    product.key().substring(CUSTOM_PREFIX.length())));
                } else {
                    PacketDistributor.sendToServer(
                            new ShopPurchasePacket(popupProduct));
                }
                confirmPurchase = false;
                closePopup();
            } else {
                confirmPurchase = true;
            }
            return true;
        }
        if (mouseX >= cancelX && mouseX < cancelX + btnW && mouseY >= btnY && mouseY < btnY + 28) {
            closePopup();
            return true;
        }
        // A click outside the dialog closes it; clicks inside on no control are still consumed.
        if (mouseX < x || mouseX >= x + w || mouseY < y || mouseY >= y + h) closePopup();
        return true;
    }

    private void closePopup() {
        popupProduct = -1;
        confirmPurchase = false;
    }

    private boolean isPurchasable(Product p) {
        // Enabled when not owned and either sold for cash or affordable in BS.
        return p != null && !isOwned(p) && (p.cashPrice() != null || canBuyWithBs(p));
    }

    private void openStorePage(Product p) {
        // URL da loja vem de ApiConfig.
        String url = ApiConfig.STORE_URL;
        // A null or blank store URL leaves the browser unopened.
        if (url == null || url.isBlank()) return;
        try {
            Util.getPlatform().openUri(new URI(url));
        } catch (URISyntaxException e) {
            // An unparsable URL is logged and otherwise ignored.
            LogManager.getLogger().warn("[Shop] Store URL is not a valid URI: {}", url, e);
        }
    }

    private boolean canBuyWithBs(Product p) {
        // BS purchase requires no cash price and a balance at least equal to the price;
        // balanceBSCoin rescans the stash on each call.
        return p != null && !isOwned(p) && p.cashPrice() == null && balanceBSCoin() >= p.price();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Each wheel step moves 24 px, scrolling up for positive scrollY; render clamps the
        // result.
        scroll -= scrollY * 24;
        return true;
    }

    @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { return false; }
    @Override public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return false; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes an open popup before the redeem field sees it.
        if (popupProduct >= 0 && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            closePopup();
            return true;
        }
        if (redeemFocused) {
            // Paste goes through the same filter and length cap as typed characters.
            if (Screen.isPaste(keyCode)) {
                // Ctrl+V: cola o texto da area de transferencia.
                appendRedeemText(Minecraft.getInstance().keyboardHandler.getClipboard());
                return true;
            }
            switch (keyCode) {
                case GLFW.GLFW_KEY_BACKSPACE -> {
                    if (!redeemCode.isEmpty()) redeemCode = redeemCode.substring(0, redeemCode.length() - 1);
                    return true;
                }
                case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                    submitRedeem();
                    return true;
                }
                case GLFW.GLFW_KEY_ESCAPE -> {
                    redeemFocused = false;
                    return true;
                }
                default -> { }
            }
            // Other keys are not consumed, so printable input reaches charTyped.
            return false;
        }
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typing is ignored while the field is unfocused or a request is pending.
        if (!redeemFocused || redeemBusy) return false;
        appendRedeemText(String.valueOf(codePoint));
        return true;
    }

    /** Anexa texto colado/digitado ao codigo, mantendo apenas letras, digitos, '-' e '_' em maiusculas. */
    private void appendRedeemText(String text) {
        // Keeps only letters, digits, '-' and '_', uppercased, up to 64 characters in total;
        // pasting "ab c-1!" into an empty field gives "ABC-1".
        if (text == null || redeemBusy) return;
        final int max = 64;
        StringBuilder next = new StringBuilder(redeemCode);
        for (int i = 0; i < text.length() && next.length() < max; i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == '-' || c == '_') {
                next.append(Character.toUpperCase(c));
            }
        }
        redeemCode = next.toString();
    }

    @Override public void onDeactivate() {
    }
}
