/*
 * Draws and handles clicks for a multi-tab admin screen: a tab strip picks the active tab, and
 * each tab's clicks go to its own handler. The items tab lists online players on the left and a
 * filtered item list on the right. In the shop tab, category 3 is a custom shop-items panel:
 * buildShopItemsTab creates the edit boxes and buttons, and renderShopItemsTab draws the labels
 * and rows beside them, both using the same layout helpers so widgets and text line up. Search
 * text, count, price and per-item edits live in fields, so values typed in survive when widgets
 * are recreated. Add, toggle, apply and delete actions are sent to the server as
 * AdminShopItemActionPacket.
 */
package syvilor.client.screen;
import syvilor.config.ShopItemConfigManager;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminShopItemActionPacket;
import syvilor.trade.BarterConfigManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Keeps all panel state in fields, so a widget rebuild recreates the edit boxes from these values
 * rather than losing them.
 */
public class AdminPanelScreen extends Screen {

    /**
     * Declaration order sets each tab's position in the strip, because mouseClicked gives the tab
     * at index i the x range 12+40i to 12+40i+39.
     */
    private enum Tab { PLAYERS, RAIDS, CONFIG, ITEMS, BANS, TRADE, KIT, BARTER, CRAFT, SCAV, LOOT, TBL, SHOP }

    private Tab tab = Tab.PLAYERS;
    private List<AdminDataPacket.PlayerInfo> players = List.of();
    private List<AdminDataPacket.ConfigEntry> configs = List.of();
    /**
     * -1 means no player is selected; any other value indexes into players.
     */
    private int selectedPlayer = -1;
    private int playersScroll = 0;
    private int itemsScroll = 0;
    private int shopScroll  = 0;
    /**
     * Index into shopCategories(); the value 3 routes clicks to the custom shop-items panel.
     */
    private int selectedShopCategory = 0;
    // Shop > Items panel state (search + price/count inputs + scroll)
    private int shopItemSearchScroll = 0;
    private int shopItemListScroll   = 0;
    /**
     * Holds the search text and the count and price strings while the widgets are rebuilt; count
     * and price start at 1 and 100.
     */
    private String  shopItemSearchValue = "";
    private String  shopItemCountValue  = "1";
    private String  shopItemPriceValue  = "100";
    private Item shopItemSelected = null;
    /**
     * Both maps are keyed by shop item id and hold values the admin typed but has not applied;
     * rows without an entry show the stored count or price.
     */
    private final Map<String, String> shopItemPriceEdits = new HashMap<>();
    private final Map<String, String> shopItemCountEdits = new HashMap<>();
    private Item selectedItem = null;

    /**
     * A header row has no usable entry, so specialBuiltinKeys skips it before reading entry.
     */
    private record ConfigRow(boolean header, String label, AdminDataPacket.ConfigEntry entry) {}

    /**
     * Draws the online-player list in the left pane, plus an item list in the right pane that
     * shows the selected player as the target.
     */
    private void renderItemsTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66;
        int bottom = height - 26;
        g.fill(20, top - 4, 264, bottom, 0xFF14181F);
        g.drawString(font, "ผู้เล่นออนไลน์ (" + players.size() + ")", 28, top + 4, 0xFFD8A700);
        // Each row is 24 px, and 20 px are reserved for the title; for example height 240 gives
        // bottom 214 and (214-66-20)/24 = 5 rows, with at least 1 row.
        int rowsVisible = Math.max(1, (bottom - top - 20) / 24);
        playersScroll = clampScroll(playersScroll, players.size(), rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = playersScroll + i;
            if (idx >= players.size()) break;
            AdminDataPacket.PlayerInfo p = players.get(idx);
            int y = top + 20 + i * 24;
            boolean hovered = mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 24;
            boolean selected = idx == selectedPlayer;
            // A selected row gets its own fill colour, which takes priority over the hover fill.
            if (selected || hovered) g.fill(24, y, 260, y + 24, selected ? 0xFF2A3A2A : 0xFF1C212B);
            g.drawString(font, p.name(), 28, y + 7, selected ? 0xFF55FF55 : 0xFFE5E7EB);
            String state = p.inRaid() ? "Raid" : "Safe";
            g.drawString(font, state, 256 - font.width(state), y + 7,
                    p.inRaid() ? 0xFFFF8844 : 0xFF4ADE80);
        }
        // The right pane starts at x=278 and runs to 24 px from the screen edge.
        int px = 278;
        int pw = width - px - 24;
        g.fill(px, top, px + pw, bottom, 0xFF14181F);
        AdminDataPacket.PlayerInfo target = getSelectedPlayer();
        g.drawString(font, target != null ? "ให้ไอเทมแก่: " + target.name() : "ให้ไอเทมแก่: (เลือกผู้เล่น)",
                px + 8, top + 6, target != null ? 0xFF4ADE80 : 0xFF9CA3AF);
        List<Item> items = filteredItems();
        // The list area begins 52 px below the pane top and stops 40 px above the bottom, which
        // leaves space for the selection line and the count label.
        int listTop = top + 52;
        int listBottom = bottom - 40;
        g.fill(px + 4, listTop, px + pw - 4, listBottom, 0xFF0E1218);
        int itemRows = Math.max(1, (listBottom - listTop) / 24);
        itemsScroll = clampScroll(itemsScroll, items.size(), itemRows);
        for (int i = 0; i < itemRows; i++) {
            int idx = itemsScroll + i;
            if (idx >= items.size()) break;
            Item item = items.get(idx);
            int y = listTop + i * 24;
            boolean selected = item == selectedItem;
            boolean hovered = mouseX >= px + 4 && mouseX < px + pw - 4 && mouseY >= y && mouseY < y + 24;
            if (selected || hovered) g.fill(px + 4, y, px + pw - 4, y + 24,
                    selected ? 0xFF3A2A1A : 0xFF1C212B);
            g.drawString(font, item.getDescription().getString(), px + 10, y + 7,
                    selected ? 0xFFD8A700 : 0xFFE5E7EB);
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            g.drawString(font, id, px + pw - 12 - font.width(id), y + 7, 0xFF6B7280);
        }
        // This placeholder is drawn only when the filter matches no item.
        if (items.isEmpty()) g.drawString(font, "ไม่พบไอเทม", px + 10, listTop + 8, 0xFF6B7280);
        int by = bottom - 34;
        g.drawString(font, selectedItem != null
                ? "เลือก: " + selectedItem.getDescription().getString()
                : "เลือกไอเทมจากรายการ", px + 8, by,
                selectedItem != null ? 0xFFD8A700 : 0xFF9CA3AF);
        g.drawString(font, "จำนวน:", px + 8, by + 16, 0xFF9CA3AF);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The tab strip is tested before super.mouseClicked, so a left click at y 34..55 over a
        // tab switches tabs even if a widget overlaps; for example x=95 falls in 92..130 and
        // selects CONFIG.
        if (button == 0) {
            Tab[] tabs = Tab.values();
            for (int i = 0; i < tabs.length; i++) {
                int x = 12 + i * 40;
                if (mouseX >= x && mouseX < x + 39
                        && mouseY >= 34 && mouseY < 56) {
                    tab = tabs[i];
                    rebuild();
                    return true;
                }
            }
        }
        // Right and middle clicks reach only the widgets; they are never passed to the tab
        // handlers.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        // CONFIG, SCAV and LOOT have no click handler and fall into the default case.
        switch (tab) {
            case PLAYERS -> handlePlayersClick(mouseX, mouseY);
            case RAIDS -> handleRaidsClick(mouseX, mouseY);
            case ITEMS -> handleItemsClick(mouseX, mouseY);
            case BANS -> handleBansClick(mouseX, mouseY);
            case TRADE -> handleTradeClick(mouseX, mouseY);
            case KIT -> handleKitClick(mouseX, mouseY);
            case BARTER -> handleBarterClick(mouseX, mouseY);
            case CRAFT -> handleCraftClick(mouseX, mouseY);
            case TBL -> handleTblClick(mouseX, mouseY);
            case SHOP -> handleShopClick(mouseX, mouseY);
            default -> {}
        }
        // Left clicks are always consumed here, even when no handler hit anything.
        return true;
    }

    /**
     * Category rows start at y=90, are 28 px apart, are 22 px tall and span x 24..147; clicking
     * one selects it and resets the shop scroll.
     */
    private void handleShopClick(double mouseX, double mouseY) {
        int top = 66;
        int catW = 132;
        String[] categories = shopCategories();
        for (int i = 0; i < categories.length; i++) {
            int y = top + 24 + i * 28;
            if (mouseX >= 24 && mouseX < 24 + catW - 8 && mouseY >= y && mouseY < y + 22) {
                selectedShopCategory = i;
                shopScroll = 0;
                rebuild();
                return;
            }
        }
        // Category 3 is the custom items panel; other clicks go to its handler.
        if (selectedShopCategory == 3) handleShopItemsClick(mouseX, mouseY);
    }

    // ── Shop > Items panel (Custom Shop Items) ────────────────────────────────
    private int shopItemsX() { return 168; }
    /**
     * Splits the width to the right of x=168 into two columns with a 12 px gap, each at least 140
     * px; width 640 gives (640-24-168-12)/2 = 218, while width 480 gives 138, which is raised to
     * 140.
     */
    private int shopItemsColW() { return Math.max(140, (width - 24 - shopItemsX() - 12) / 2); }
    private int shopItemsCol2X() { return shopItemsX() + shopItemsColW() + 12; }

    // Layout positions shared by the widget builder and renderer.
    private int shopItemsSearchTop() { return 110; }
    private int shopItemsListTop()   { return 136; }

    /**
     * Search rows are 20 px and list rows are 24 px, and both leave 30 px at the bottom; height
     * 240 gives 5 search rows and (240-30-136)/24 = 3 list rows.
     */
    private int shopItemsSearchRows() { return Math.max(1, (height - 30 - shopItemsSearchTop()) / 20); }
    private int shopItemsListRows()   { return Math.max(1, (height - 30 - shopItemsListTop()) / 24); }

    /**
     * Adds the search, count, price and add widgets, then one row of widgets for each visible
     * entry of the live list.
     */
    private void buildShopItemsTab() {
        int top = 66;
        int x = shopItemsX();
        int colW = shopItemsColW();
        int col2x = shopItemsCol2X();

        // Search box (left column)
        EditBox search = new EditBox(font, x, top + 18, colW, 20, Component.literal("ค้นหาไอเทม"));
        search.setMaxLength(64);
        search.setHint(Component.literal("ค้นหาไอเทมที่จะขาย..."));
        search.setValue(shopItemSearchValue);
        // Editing the search resets its scroll to 0, so a new result set always starts at the top.
        search.setResponder(v -> { shopItemSearchValue = v; shopItemSearchScroll = 0; });
        addRenderableWidget(search);

        // Count + price for the item to add (right column)
        EditBox count = new EditBox(font, col2x + 34, top + 18, 40, 20, Component.literal("จำนวน"));
        count.setMaxLength(3);
        // Only digits are accepted and the length is capped at 3, so the count is 0..999 or empty;
        // the price box below allows up to 7 digits.
        count.setFilter(s -> s.matches("[0-9]*"));
        count.setValue(shopItemCountValue);
        count.setResponder(v -> shopItemCountValue = v);
        addRenderableWidget(count);

        EditBox price = new EditBox(font, col2x + 118, top + 18, 70, 20, Component.literal("ราคา BS"));
        price.setMaxLength(7);
        price.setFilter(s -> s.matches("[0-9]*"));
        price.setValue(shopItemPriceValue);
        price.setResponder(v -> shopItemPriceValue = v);
        addRenderableWidget(price);

        addRenderableWidget(ModButton.modBuilder(Component.literal("เพิ่มขาย"), b -> addShopItem())
                .bounds(col2x + colW - 70, top + 18, 70, 20).build());

        // Live list of special shop items (count+price boxes, toggle, ใช้, delete)
        List<String> builtins = specialBuiltinKeys();
        List<ShopItemConfigManager.ShopItem> items = ShopItemConfigManager.getAll();
        int rows = shopItemsListRows();
        // Built-in entries and custom items share one scroll index range, with the built-ins
        // first; the clamped value is also what renderShopItemsTab reads.
        shopItemListScroll = clampScroll(shopItemListScroll, builtins.size() + items.size(), rows);
        int right = col2x + colW;
        for (int i = 0; i < rows; i++) {
            int idx = shopItemListScroll + i;
            int y = shopItemsListTop() + i * 24;
            // With 2 built-ins, scroll 1 and 3 rows, the indices 1, 2 and 3 map to built-in 1,
            // custom item 0 and custom item 1.
            if (idx < builtins.size()) {
                buildSpecialBuiltinRow(builtins.get(idx), right, y);
                continue;
            }
            idx -= builtins.size();
            if (idx >= items.size()) break;
            var it = items.get(idx);
            EditBox c = new EditBox(font, right - 206, y + 2, 30, 18, Component.literal("x"));
            c.setMaxLength(3); c.setFilter(s -> s.matches("[0-9]*"));
            // A pending edit takes priority over the stored value, so typed text is kept until the
            // maps change.
            c.setValue(shopItemCountEdits.getOrDefault(it.id(), String.valueOf(it.count())));
            c.setResponder(v -> shopItemCountEdits.put(it.id(), v));
            addRenderableWidget(c);
            EditBox p = new EditBox(font, right - 172, y + 2, 56, 18, Component.literal("BS"));
            p.setMaxLength(7); p.setFilter(s -> s.matches("[0-9]*"));
            p.setValue(shopItemPriceEdits.getOrDefault(it.id(), String.valueOf(it.priceBs())));
            p.setResponder(v -> shopItemPriceEdits.put(it.id(), v));
            addRenderableWidget(p);
            int bw = 34;
            // The toggle sends the inverted enabled flag, while the apply button below sends the
            // current flag unchanged, so it only pushes the edited count and price.
            addRenderableWidget(ModButton.modBuilder(Component.literal(it.enabled() ? "เปิด" : "ปิด"),
                    b -> sendShopItemUpdate(it, !it.enabled())).bounds(right - 112, y + 1, 36, 20).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("ใช้"),
                    b -> sendShopItemUpdate(it, it.enabled())).bounds(right - 74, y + 1, bw, 20).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("ลบ"),
                    b -> {
                        // REMOVE carries only the item id; the other fields are sent as empty,
                        // zero or false.
                        PacketDistributor.sendToServer(new AdminShopItemActionPacket(
                                AdminShopItemActionPacket.Action.REMOVE, it.id(), "", 0, 0, false));
                        setStatus("ลบสินค้า " + itemName(it.itemId()) + "...", 0xFF55FF55);
                    }).bounds(right - 38, y + 1, 38, 20).build());
        }
    }

    /**
     * Draws the texts that go with buildShopItemsTab's widgets, using the same x and y helpers so
     * rows line up with their edit boxes and buttons.
     */
    private void renderShopItemsTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66;
        int x = shopItemsX();
        int colW = shopItemsColW();
        int col2x = shopItemsCol2X();

        // ---- Left: search results ----
        g.drawString(font, "เลือกไอเทมที่จะขาย (คลิก)", x + 2, top + 4, 0xFFD8A700);

        // ---- Right: selection + price inputs + live list ----
        g.drawString(font, "ขายใน Shop หมวด SPECIAL — แก้ x/ราคา แล้วกด ใช้", col2x, top + 4, 0xFFD8A700);

        // The selected item is drawn highlighted, but this method does not change
        // shopItemSelected.
        List<Item> found = filteredItems(shopItemSearchValue);
        int rows = shopItemsSearchRows();
        shopItemSearchScroll = clampScroll(shopItemSearchScroll, found.size(), rows);
        for (int i = 0; i < rows; i++) {
            int idx = shopItemSearchScroll + i;
            if (idx >= found.size()) break;
            Item item = found.get(idx);
            int y = shopItemsSearchTop() + i * 20;
            boolean sel = (item == shopItemSelected);
            boolean hover = mouseX >= x && mouseX < x + colW && mouseY >= y && mouseY < y + 20;
            // Every row is filled; the selection colour wins over the hover colour, and the hover
            // colour wins over the base colour.
            g.fill(x, y, x + colW, y + 19, sel ? 0xFF3A2A1A : hover ? 0xFF1C212B : 0xFF0E1218);
            g.renderItem(new ItemStack(item), x + 2, y + 1);
            g.drawString(font, truncate(item.getDescription().getString(), 22), x + 22, y + 6,
                    sel ? 0xFFD8A700 : 0xFFE5E7EB);
        }
        if (found.isEmpty()) g.drawString(font, "ไม่พบไอเทม", x + 4, shopItemsSearchTop() + 6, 0xFF6B7280);

        // Price/count input labels
        g.drawString(font, "x", col2x + 22, top + 24, 0xFF9CA3AF);
        g.drawString(font, "BS", col2x + 102, top + 24, 0xFF9CA3AF);
        // Selected item preview
        String pick = shopItemSelected == null ? "ยังไม่ได้เลือกไอเทม"
                : "เลือก: " + truncate(shopItemSelected.getDescription().getString(), 28);
        g.drawString(font, pick, col2x, top + 48, shopItemSelected == null ? 0xFF6B7280 : 0xFF4ADE80);

        // Live list rows (ItemStack icon + name, beside the x/price EditBoxes)
        List<String> builtins = specialBuiltinKeys();
        List<ShopItemConfigManager.ShopItem> items = ShopItemConfigManager.getAll();
        int listRows = shopItemsListRows();
        int right = col2x + colW;
        // The scroll is not clamped again here; this depends on the builder having clamped
        // shopItemListScroll against the same combined count.
        for (int i = 0; i < listRows; i++) {
            int idx = shopItemListScroll + i;
            int y = shopItemsListTop() + i * 24;
            if (idx < builtins.size()) {
                String key = builtins.get(idx);
                // A built-in row counts as on only when its ".enabled" value is exactly "1"; a
                // missing key gives "" and so shows as off.
                boolean on = "1".equals(shopConfigValue(key + ".enabled"));
                g.fill(col2x, y, right, y + 24 - 2, on ? 0xFF10141B : 0xFF1A1212);
                String name = shopLabel(key);
                // The name is cut one character at a time until it fits before right-172 with a 4
                // px gap, keeping at least one character.
                int nameW = Math.max(20, (right - 172) - (col2x + 22) - 4);
                while (name.length() > 1 && font.width(name) > nameW) name = name.substring(0, name.length() - 1);
                g.drawString(font, "*", col2x + 8, y + 7, 0xFFD8A700);
                g.drawString(font, name, col2x + 22, y + 7, on ? 0xFFE5E7EB : 0xFF6B7280);
                continue;
            }
            idx -= builtins.size();
            if (idx >= items.size()) break;
            var it = items.get(idx);
            g.fill(col2x, y, right, y + 24 - 2, it.enabled() ? 0xFF10141B : 0xFF1A1212);
            g.renderItem(BarterConfigManager.createOutputStack(it.itemId(), 1),
                    col2x + 2, y + 3);
            // Custom rows stop their name before right-206, where the count box begins.
            int nameW = Math.max(20, (right - 206) - (col2x + 22) - 4);
            String name = itemName(it.itemId());
            while (name.length() > 1 && font.width(name) > nameW) name = name.substring(0, name.length() - 1);
            g.drawString(font, name, col2x + 22, y + 7, it.enabled() ? 0xFFE5E7EB : 0xFF6B7280);
        }
        // This hint appears only when both the built-in list and the custom list are empty.
        if (items.isEmpty() && builtins.isEmpty()) g.drawString(font,
                "ยังไม่มีไอเทมที่ขาย — เลือกไอเทมทางซ้ายแล้วกด เพิ่มขาย", col2x, shopItemsListTop() + 6, 0xFF6B7280);
    }

    /** Keys of the built-in shop rows that have a ".priceBs" entry, without that suffix. */
    private List<String> specialBuiltinKeys() {
        // For example, a key "abc.priceBs" gives "abc"; keys without that suffix are skipped.
        List<String> keys = new ArrayList<>();
        for (ConfigRow row : shopRows()) {
            if (row.header || !row.entry.key().endsWith(".priceBs")) continue;
            String key = row.entry.key().substring(0, row.entry.key().length() - ".priceBs".length());
            keys.add(key);
        }
        return keys;
    }

    /** Current value of a config key (matches by exact key), or empty if it is missing. */
    private String shopConfigValue(String key) {
        // Linear scan that returns the first exact match.
        for (AdminDataPacket.ConfigEntry e : configs) {
            if (e.key().equals(key)) return e.value();
        }
        return "";
    }

}
