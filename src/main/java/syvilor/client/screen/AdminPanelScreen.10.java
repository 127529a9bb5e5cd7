/*
 * Client-side admin panel screen that shows the player, match and ban lists it holds in tabs and
 * turns clicks, wheel input and edit boxes into packets sent to the server. Actions go out as
 * AdminActionPacket or AdminShopItemActionPacket, and the screen only sets a pending status
 * message; it does not wait for a reply. Each tab keeps its own scroll offsets, which
 * mouseScrolled nudges by one row per notch. Click handlers repeat the row geometry used when
 * drawing (top 66, 24-pixel rows starting 20 below it), so hit-testing lines up with what was
 * drawn. Typed shop edits are buffered in maps until onShopItemsUpdated discards them.
 */
package syvilor.client.screen;
import syvilor.config.ShopItemConfigManager;
import syvilor.gui.trade.TraderData;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminShopItemActionPacket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

public class AdminPanelScreen extends Screen {

    /**
     * Selects which panel is active and which scroll field mouseScrolled changes.
     */
    private enum Tab { PLAYERS, RAIDS, CONFIG, ITEMS, BANS, TRADE, KIT, BARTER, CRAFT, SCAV, LOOT, TBL, SHOP }

    // === State ===
    private Tab tab = Tab.PLAYERS;
    /**
     * Lists start as empty immutable lists, so size() and the row loops work before any data has
     * been assigned.
     */
    private List<AdminDataPacket.PlayerInfo> players = List.of();
    private List<AdminDataPacket.MatchInfo>  matches = List.of();
    private List<AdminDataPacket.BanInfo>   bans     = List.of();

    /**
     * -1 means no player is selected; otherwise it is an index into players, set by row clicks on
     * the PLAYERS or ITEMS tab.
     */
    private int selectedPlayer = -1;
    /**
     * Each scroll value is the index of the first visible row; wheel input changes it without
     * bounds, and the bans renderer clamps bansScroll with clampScroll before it is used.
     */
    private int playersScroll  = 0;
    private int itemsScroll    = 0;
    private int raidsScroll    = 0;
    private int bansScroll     = 0;
    private int  scavScroll         = 0;
    private int  scavSpawnScroll    = 0;
    private int  lootScroll         = 0;
    private int  shopScroll         = 0;
    /**
     * A value of 3 switches the SHOP tab to the item-shop editor with its search and list columns;
     * any other value scrolls with shopScroll.
     */
    private int  selectedShopCategory = 0;
    private int  shopItemSearchScroll = 0;
    private int  shopItemListScroll   = 0;
    /**
     * Add-item inputs are kept as text so partial typing survives; they are parsed only when
     * addShopItem runs.
     */
    private String shopItemSearchValue = "";
    private String shopItemCountValue  = "1";
    private String shopItemPriceValue  = "100";
    private net.minecraft.world.item.Item shopItemSelected = null;
    /**
     * Pending per-item edits keyed by shop item id; when a key is absent, sendShopItemUpdate falls
     * back to the item's current count or price.
     */
    private final Map<String, String> shopItemPriceEdits = new HashMap<>();
    private final Map<String, String> shopItemCountEdits = new HashMap<>();
    private int  lootContainerScroll= 0;
    private int  lootTableScroll    = 0;
    private int  lootAddScroll      = 0;

    private int selectedTradeTrader = 0;
    private int tradeSide           = 0;   // 0 = SELL (trader sells to player), 1 = BUY (trader buys from player)
    private int offerScroll         = 0;
    private int addItemScroll       = 0;
    private int kitScroll           = 0;
    private int kitAddScroll        = 0;

    private int barterScroll        = 0;
    private int barterInputScroll   = 0;
    private int barterAddScroll     = 0;
    private int barterSelectedScroll = 0;

    private int craftScroll       = 0;
    private int craftAddScroll    = 0;
    private int craftInputScroll  = 0;
    /**
     * When true, CRAFT also has an output-list band that takes wheel input before the other CRAFT
     * regions.
     */
    private boolean newCraftRecipe = false;
    private int craftOutputScroll  = 0;

    private net.minecraft.world.item.Item selectedItem;
    /**
     * Text of the level box, seeded from the clicked player's level in handlePlayersClick.
     */
    private String levelValue = "1";

    /**
     * Pending config text keyed by config key; buildSpecialBuiltinRow uses putIfAbsent, so text
     * typed before a rebuild is kept rather than reset to the current config value.
     */
    private final Map<String, String> configEditValues = new HashMap<>();

    /** Price box, on/off toggle and apply button for one built-in shop entry. */
    private void buildSpecialBuiltinRow(String key, int right, int y) {
        // One built-in entry maps to two config keys: key "x" gives "x.priceBs" and "x.enabled".
        String priceKey = key + ".priceBs", enabledKey = key + ".enabled";
        configEditValues.putIfAbsent(priceKey, shopConfigValue(priceKey));
        // Widgets are placed from the right edge: price box at right-172 (56 wide, ending at
        // right-116), toggle at right-112 (36 wide), apply at right-74 (34 wide, ending at
        // right-40).
        EditBox p = new EditBox(font, right - 172, y + 2, 56, 18, Component.literal("BS"));
        p.setMaxLength(7);
        // Only digits pass and length is capped at 7, so the box holds at most 9999999; an empty
        // box is also accepted and its text is sent as is.
        p.setFilter(v -> v.matches("[0-9]*"));
        p.setValue(configEditValues.getOrDefault(priceKey, ""));
        // Mirrors every edit into configEditValues so the typed price survives the row being built
        // again.
        p.setResponder(v -> configEditValues.put(priceKey, v));
        addRenderableWidget(p);

        // The on/off state is read once, when the row is built; the toggle sends "0" if it was on
        // and "1" otherwise, and its label changes only when the row is built again.
        boolean on = "1".equals(shopConfigValue(enabledKey));
        addRenderableWidget(ModButton.modBuilder(Component.literal(on ? "เปิด" : "ปิด"), b -> {
            PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.SET_CONFIG,
                    null, enabledKey, on ? "0" : "1", 0));
            setStatus((on ? "ปิดขาย " : "เปิดขาย ") + shopLabel(key) + "...", 0xFF55FF55);
        }).bounds(right - 112, y + 1, 36, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("ใช้"), b -> {
            // Sends the box's current text rather than the configEditValues entry, using
            // SET_CONFIG under the price key.
            PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.SET_CONFIG,
                    null, priceKey, p.getValue(), 0));
            setStatus("อัปเดต " + shopLabel(key) + " = " + p.getValue() + " BS...", 0xFF55FF55);
        }).bounds(right - 74, y + 1, 34, 20).build());
    }

    /**
     * Hit-tests only the left search column, 20-pixel rows from shopItemsSearchTop, offset by
     * shopItemSearchScroll; with scroll 5, a click in the third row (i = 2) selects found.get(7).
     * Clicks outside the column or past the last item change nothing.
     */
    private void handleShopItemsClick(double mouseX, double mouseY) {
        int x = shopItemsX(), colW = shopItemsColW();
        if (mouseX < x || mouseX >= x + colW) return;

        // Filters again from the current search text on every click, so the row index refers to
        // the same list the search text produces.
        List<net.minecraft.world.item.Item> found = filteredItems(shopItemSearchValue);
        int rows = shopItemsSearchRows();
        for (int i = 0; i < rows; i++) {
            int idx = shopItemSearchScroll + i;
            if (idx >= found.size()) break;
            int y = shopItemsSearchTop() + i * 20;
            if (mouseY >= y && mouseY < y + 20) {
                shopItemSelected = found.get(idx);
                return;
            }
        }
    }

    /**
     * Nothing is sent unless an item is selected, the count parses to 1–999 and the price to
     * 1–1000000; text such as "abc" is parsed with 0 as the fallback, so it fails the range check.
     */
    private void addShopItem() {
        if (shopItemSelected == null) {
            setStatus("เลือกไอเทมจากรายการทางซ้ายก่อน", 0xFFFF5555);
            return;
        }
        int count = parseInt(shopItemCountValue, 0);
        int price = parseInt(shopItemPriceValue, 0);
        if (count < 1 || count > 999) {
            setStatus("จำนวนต้องอยู่ระหว่าง 1-999", 0xFFFF5555);
            return;
        }
        if (price < 1 || price > 1000000) {
            setStatus("ราคาต้องอยู่ระหว่าง 1-1000000 BS", 0xFFFF5555);
            return;
        }
        // For ADD the shop entry id argument is empty; the item is named by
        // itemId(shopItemSelected), and the entry is sent enabled.
        PacketDistributor.sendToServer(new AdminShopItemActionPacket(AdminShopItemActionPacket.Action.ADD,
                "", itemId(shopItemSelected), count, price, true));
        setStatus("เพิ่ม " + shopItemSelected.getDescription().getString() + " เข้า Shop...", 0xFF55FF55);
    }

    /**
     * Uses a buffered edit when one exists, else the stored value; with only a price edit of
     * "250", it sends it.count() and 250. Only a lower bound of 1 is checked here, with no upper
     * bounds.
     */
    private void sendShopItemUpdate(ShopItemConfigManager.ShopItem it, boolean enabled) {
        int count = parseInt(shopItemCountEdits.getOrDefault(it.id(), String.valueOf(it.count())), 0);
        int price = parseInt(shopItemPriceEdits.getOrDefault(it.id(), String.valueOf(it.priceBs())), 0);
        if (count < 1 || price < 1) {
            setStatus("จำนวนและราคาต้องมากกว่า 0", 0xFFFF5555);
            return;
        }
        // For UPDATE the entry is named by its shop id, and the item id argument is empty.
        PacketDistributor.sendToServer(new AdminShopItemActionPacket(AdminShopItemActionPacket.Action.UPDATE,
                it.id(), "", count, price, enabled));
        setStatus("บันทึก " + itemName(it.itemId()) + " = " + price + " BS...", 0xFF55FF55);
    }

    /**
     * Clears pending edits so the boxes show fresh values; it rebuilds only while the item-shop
     * editor (SHOP, category 3) is visible.
     */
    public void onShopItemsUpdated() {
        shopItemPriceEdits.clear();
        shopItemCountEdits.clear();
        if (tab == Tab.SHOP && selectedShopCategory == 3) rebuild();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Let child widgets consume the scroll first.
        if (super.mouseScrolled(mouseX, mouseY, deltaX, deltaY)) return true;
        // signum gives one row per notch whatever the delta's size; a positive delta lowers the
        // offset, moving the list toward its start.
        int scroll = (int) Math.signum(deltaY);
        switch (tab) {
            case PLAYERS -> playersScroll -= scroll;
            case RAIDS   -> raidsScroll   -= scroll;
            case ITEMS   -> {
                // x = 260 splits the left and right columns; in ITEMS the left column is the
                // player list, so it shares playersScroll with the PLAYERS tab.
                if (mouseX < 260) playersScroll -= scroll;
                else              itemsScroll   -= scroll;
            }
            case BANS -> bansScroll -= scroll;
            case TRADE -> {
                if (mouseX < 260)      offerScroll   -= scroll;
                else                   addItemScroll -= scroll;
            }
            case KIT -> {
                if (mouseX < 260)      kitScroll    -= scroll;
                else                   kitAddScroll -= scroll;
            }
            case BARTER -> {
                if (mouseX < 260) {
                    barterScroll -= scroll;
                } else if (mouseY >= barterListBottom() + 22 && mouseY < height - 26 - 58) {
                    barterSelectedScroll -= scroll;
                } else if (mouseX < barterCol2X()) {
                    barterInputScroll -= scroll;
                } else {
                    barterAddScroll -= scroll;
                }
            }
            case CRAFT -> {
                if (mouseX < 260) {
                    craftScroll -= scroll;
                } else if (newCraftRecipe && mouseY >= craftOutputListTop() && mouseY < craftOutputListTop() + 100) {
                    craftOutputScroll -= scroll;
                } else if (mouseY >= craftInputListTop() && mouseY < craftInputListTop() + 160) {
                    craftAddScroll -= scroll;
                } else if (mouseY >= craftSelectedListTop()) {
                    craftInputScroll -= scroll;
                }
            }
            case SCAV -> {
                // Pick the panel under the cursor.
                if (mouseY < 182) {
                    scavSpawnScroll -= scroll;
                } else {
                    scavScroll -= scroll;
                }
                rebuild();
            }
            case LOOT   -> { lootScroll -= scroll; rebuild(); }
            case TBL    -> {
                // In TBL's right column, both the area above tblEntryTop and anything outside the
                // 80-pixel add list scroll the loot table.
                if (mouseX < 260)                                         lootContainerScroll -= scroll;
                else if (mouseY < tblEntryTop())                          lootTableScroll     -= scroll;
                else if (mouseY >= tblAddListTop()
                        && mouseY < tblAddListTop() + 80)                 lootAddScroll       -= scroll;
                else                                                      lootTableScroll     -= scroll;
                rebuild();
            }
            case SHOP -> {
                // In the item-shop editor, shopItemsCol2X divides the search column from the shop
                // item list.
                if (selectedShopCategory == 3) {
                    if (mouseX < shopItemsCol2X()) shopItemSearchScroll -= scroll;
                    else                           shopItemListScroll   -= scroll;
                } else {
                    shopScroll -= scroll;
                }
                rebuild();
            }
            default -> { }
        }
        // Always returns true once the children have declined, so wheel input stops here even on
        // tabs with no list (default).
        return true;
    }

    // ── PLAYERS tab ──────────────────────────────────────────
    private void handlePlayersClick(double mouseX, double mouseY) {
        // Rows start at y = 86; with height 300, bottom is 274 and (274-66-20)/24 = 7 rows.
        // Math.max keeps at least one row on very short screens.
        int top = 66, bottom = height - 26, rowH = 24;
        int rowsVisible = Math.max(1, (bottom - top - 20) / rowH);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = playersScroll + i;
            if (idx >= players.size()) break;
            int y = top + 20 + i * rowH;
            if (mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + rowH) {
                selectedPlayer = idx;
                // Seeds the level box from the chosen player before the widgets are rebuilt.
                levelValue = String.valueOf(players.get(idx).level());
                rebuild();
                return;
            }
        }
    }

    // ── RAIDS tab ────────────────────────────────────────────
    private void handleRaidsClick(double mouseX, double mouseY) {
        int top = 66, bottom = height - 26, rowH = 24;
        int rowsVisible = Math.max(1, (bottom - top - 20) / rowH);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = raidsScroll + i;
            if (idx >= matches.size()) break;
            AdminDataPacket.MatchInfo m = matches.get(idx);
            int y = top + 20 + i * rowH;
            // The 64-pixel button starts 94 pixels from the right edge and is inset 3 pixels top
            // and bottom; the same box is used for the unban button in the BANS tab.
            int bx = width - 24 - 70;
            if (mouseX >= bx && mouseX < bx + 64 && mouseY >= y + 3 && mouseY < y + rowH - 3) {
                PacketDistributor.sendToServer(new AdminActionPacket(
                        AdminActionPacket.AdminActionType.RESET_INSTANCE, null, m.instance(), "", 0));
                setStatus("กำลังรีเซ็ต instance " + m.instance() + "...", 0xFF55FF55);
                return;
            }
        }
    }

    // ── ITEMS tab ────────────────────────────────────────────
    private void handleItemsClick(double mouseX, double mouseY) {
        int top = 66, bottom = height - 26, rowH = 24;
        int rowsVisible = Math.max(1, (bottom - top - 20) / rowH);
        for (int i = 0; i < rowsVisible; i++) {
            // The left column reuses playersScroll and players and only sets the selection, with
            // no level seeding or rebuild.
            int idx = playersScroll + i;
            if (idx >= players.size()) break;
            int y = top + 20 + i * rowH;
            if (mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + rowH) {
                selectedPlayer = idx;
                return;
            }
        }
        // The item column starts at x = 278; with height 300, listTop is 118, listBottom is 234
        // and (234-118)/24 = 4 rows. Clicks within 4 pixels of either side are ignored.
        int px = 278, pw = width - px - 24;
        int listTop = top + 52, listBottom = bottom - 40;
        var items = filteredItems();
        int itemRows = Math.max(1, (listBottom - listTop) / rowH);
        for (int i = 0; i < itemRows; i++) {
            int idx = itemsScroll + i;
            if (idx >= items.size()) break;
            int y = listTop + i * rowH;
            if (mouseX >= px + 4 && mouseX < px + pw - 4 && mouseY >= y && mouseY < y + rowH) {
                selectedItem = items.get(idx);
                return;
            }
        }
    }

    // ── BANS tab ──────────────────────────────────────────────
    private void renderBansTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66, bottom = height - 26, rowH = 24;
        g.fill(20, top - 4, width - 24 + 4, bottom, 0xFF14181F);

        g.drawString(font, "ผู้ที่ถูกแบน (" + bans.size() + ")", 28, top + 4, 0xFFD8A700);

        int rowsVisible = Math.max(1, (bottom - top - 20) / rowH);
        // Clamping here also fixes the offset that handleBansClick uses afterward.
        bansScroll = clampScroll(bansScroll, bans.size(), rowsVisible);

        for (int i = 0; i < rowsVisible; i++) {
            int idx = bansScroll + i;
            if (idx >= bans.size()) break;
            AdminDataPacket.BanInfo b = bans.get(idx);
            int y = top + 20 + i * rowH;
            boolean hovered = mouseX >= 24 && mouseX < width - 24 && mouseY >= y && mouseY < y + rowH;
            g.fill(24, y, width - 24, y + rowH, hovered ? 0xFF1C212B : 0xFF10141B);

            // Name
            g.drawString(font, b.name(), 28, y + 7, 0xFFFF6666);

            // Reason (truncated)
            String reason = b.reason().length() > 26 ? b.reason().substring(0, 26) + "..." : b.reason();
            // Reasons over 26 chars (UTF-16 units) are cut to 26 and followed by "...".
            g.drawString(font, "เหตุผล: " + reason, 144, y + 7, 0xFFE5E7EB);

            // Banned by + date
            String meta = "โดย " + b.bannedBy() + "  " + formatBanDate(b.bannedAt());
            // Right-aligns the meta text so it ends 78 pixels before the right margin, just left
            // of the button, but never starts left of x = 164.
            int metaX = width - 24 - 78 - font.width(meta);
            g.drawString(font, meta, Math.max(164, metaX), y + 7, 0xFF6B7280);

            // ปลดแบน button
            int bx = width - 24 - 70;
            // This hover box must match the hit box in handleBansClick; changing one without the
            // other misaligns clicks.
            boolean btnHover = mouseX >= bx && mouseX < bx + 64
                    && mouseY >= y + 3 && mouseY < y + rowH - 3;
            g.fill(bx, y + 3, bx + 64, y + rowH - 3, btnHover ? 0xFF3B7A4A : 0xFF2B5A3A);
            g.drawCenteredString(font, "ปลดแบน", bx + 32, y + 7, 0xFFAAFFAA);
        }

        // Drawn where the first row would be when there are no bans.
        if (bans.isEmpty())
            g.drawString(font, "ไม่มีผู้เล่นที่ถูกแบน", 28, top + 28, 0xFF6B7280);
    }

    /**
     * The unban is sent by the ban's uuid, with empty string arguments.
     */
    private void handleBansClick(double mouseX, double mouseY) {
        int top = 66, bottom = height - 26, rowH = 24;
        int rowsVisible = Math.max(1, (bottom - top - 20) / rowH);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = bansScroll + i;
            if (idx >= bans.size()) break;
            AdminDataPacket.BanInfo b = bans.get(idx);
            int y = top + 20 + i * rowH;
            int bx = width - 24 - 70;
            if (mouseX >= bx && mouseX < bx + 64 && mouseY >= y + 3 && mouseY < y + rowH - 3) {
                PacketDistributor.sendToServer(new AdminActionPacket(
                        AdminActionPacket.AdminActionType.UNBAN, b.uuid(), "", "", 0));
                setStatus("กำลังปลดแบน " + b.name() + "...", 0xFF55FF55);
                return;
            }
        }
    }

    // ── TRADE tab ────────────────────────────────────────────────

    /** Currently selected trader (selection clamped to the trader list), or null if there are none. */
    private TraderData.Trader currentTradeTrader() {
        // Writes the clamped index back, so with 3 traders a stored selection of 5 becomes 2 and
        // stays valid.
        List<TraderData.Trader> traders = TraderData.getAll();
        if (traders.isEmpty()) return null;
        selectedTradeTrader = Math.max(0, Math.min(selectedTradeTrader, traders.size() - 1));
        return traders.get(selectedTradeTrader);
    }

    /** Offers of the selected trader for the selected side. */
    private List<TraderData.Offer> currentTradeOffers() {
        TraderData.Trader t = currentTradeTrader();
        if (t == null) return List.of();
        // Side 0 shows what the trader sells, any other value what it buys.
        return tradeSide == 0 ? t.sells() : t.buys();
    }

    private String tradeSideLabel() {
        return tradeSide == 0 ? "SELL — เทรดเดอร์ขาย (ผู้เล่นซื้อ)"
                               : "BUY — เทรดเดอร์ซื้อ (ผู้เล่นขาย)";
    }

    private String tradeSideKey() {
        return tradeSide == 0 ? "SELL" : "BUY";
    }

    /**
     * Left edge of trader tab {@code index}, walking the trader list.
     * Button width tracks the trader's name.
     */
    private int traderButtonX(int index) {
        // Adds the width plus a 4-pixel gap for each earlier button; with name widths 30 and 60,
        // index 1 starts at 24+56+4 = 84 and index 2 at 84+74+4 = 162.
        var traders = TraderData.getAll();
        int tx = 24;
        for (int i = 0; i < index && i < traders.size(); i++)
            tx += Math.max(56, font.width(traders.get(i).name()) + 14) + 4;
        return tx;
    }

    /** Width of trader tab {@code index} — at least 56px, wider for longer names. */
    private int traderButtonW(int index) {
        var traders = TraderData.getAll();
        // An index outside the trader list gets the minimum width of 56.
        if (index < 0 || index >= traders.size()) return 56;
        return Math.max(56, font.width(traders.get(index).name()) + 14);
    }
}
