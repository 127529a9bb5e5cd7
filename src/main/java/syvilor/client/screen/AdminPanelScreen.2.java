/*
 * Client-side admin panel state, with widget builders for the config, items and starter-kit tabs
 * and helpers for choosing a barter trader. Widgets are thrown away and recreated on every
 * rebuild, so each edit box copies its text into a field through its responder, and that text is
 * written back when the box is recreated. On the kit tab, buildKitTab creates the widgets,
 * renderKitTab draws two scrollable lists, and handleKitClick recomputes the same geometry to turn
 * a click into a row. Every admin change is sent to the server as a packet, and the screen shows a
 * pending status straight away. The kit view is refreshed only when onStarterKitConfigUpdated
 * signals that new kit data has arrived.
 */
package syvilor.client.screen;

import syvilor.character.starter.StarterKitConfigManager;
import syvilor.gui.trade.TraderData;
import syvilor.items.firearm.preset.WeaponPreset;
import syvilor.items.firearm.preset.WeaponPresets;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminStarterKitActionPacket;
import syvilor.trade.BarterConfigManager;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Admin panel screen with tabs for players, raids, config, items, bans,
 * trade, starter kits, barter, craft, scav case, loot, tables and shop.
 */
public class AdminPanelScreen extends Screen {

    private enum Tab { PLAYERS, RAIDS, CONFIG, ITEMS, BANS, TRADE, KIT, BARTER, CRAFT, SCAV, LOOT, TBL, SHOP }

    /**
     * Active tab; onStarterKitConfigUpdated rebuilds only while this is KIT.
     */
    private Tab tab = Tab.PLAYERS;
    /**
     * Starts empty, so buildConfigTab creates no rows until entries are assigned here.
     */
    private List<AdminDataPacket.ConfigEntry> configs = List.of();
    /** Selected faction for the panel edit (0=BEAR, 1=USEC). */
    private int selectedKitFaction = 0;
    /** Scroll offset of the LEFT panel list (current kit items). */
    private int kitScroll = 0;
    /** Scroll offset of the RIGHT panel list (item picker). */
    private int kitAddScroll = 0;
    /** Remembered buffer for starter-kit money field. */
    private String kitMoneyValue = "1500000";
    /** Remembered buffer for the "add item" count field. */
    private String kitCountValue = "1";
    /** Remembered buffer for the "add item" search field. */
    private String kitSearchValue = "";
    /** Selected item in the picker (null until user clicks one). */
    private net.minecraft.world.item.Item selectedKitItem = null;
    /**
     * Index into TraderData.getAll(); it can point past the end if the list shrinks, which is why
     * currentBarterTrader clamps it on every read.
     */
    private int     selectedBarterTrader = 0;
    /**
     * Items-tab search and count text, kept across rebuilds and restored into the new boxes.
     */
    private String searchValue = "";
    private String countValue = "1";
    /** Remembered unsaved config box text per key, surviving rebuilds. */
    private final Map<String, String> configEditValues = new HashMap<>();

    /**
     * Builds one row per config entry, starting at y 88 and stepping 24 pixels, each with minus
     * and plus step buttons, a numeric box and an apply button.
     */
    private void buildConfigTab() {
        int y = 88;
        for (var e : configs) {
            // scav and loot categories are not shown on the Config tab
            if (e.category().startsWith("scav") || e.category().startsWith("loot")) continue;
            String k = e.key();
            // The entry's own value seeds the buffer only the first time a key is seen; after that
            // the stored text wins, so unsaved edits survive rebuilds.
            configEditValues.putIfAbsent(k, e.value());
            String cur = configEditValues.getOrDefault(k, e.value());
            EditBox b = new EditBox(font, width - 334, y + 3, 120, 20, Component.literal(k));
            b.setMaxLength(12);
            // Only digits and dots can be typed, and at most 12 characters, so signs and exponents
            // cannot be entered.
            b.setFilter(s -> s.matches("[0-9.]*"));
            b.setValue(cur);
            // Each keystroke is copied to the map so a rebuild restores this exact text.
            b.setResponder(v -> configEditValues.put(k, v));
            addRenderableWidget(b);
            // Step buttons + apply
            boolean fl = e.floating();
            // Bounds and the floating flag are captured per row, so each row's step lambdas use
            // their own entry's limits.
            double lo = e.min(), hi = e.max();
            addRenderableWidget(ModButton.modBuilder(Component.literal("-"), btn -> stepConfig(b, fl, lo, hi, -1))
                    .bounds(width - 390, y + 3, 24, 20).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("+"), btn -> stepConfig(b, fl, lo, hi, 1))
                    .bounds(width - 362, y + 3, 24, 20).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("\u0e43\u0e0a\u0e49"), btn -> {
                // Sends whatever text the box holds at click time under this row's key; nothing is
                // parsed or range-checked here.
                PacketDistributor.sendToServer(new AdminActionPacket(
                        AdminActionPacket.AdminActionType.SET_CONFIG, null, k, b.getValue(), 0));
                // The status is shown before the server has answered.
                setStatus("\u0e2d\u0e31\u0e1b\u0e40\u0e14\u0e15 config " + k + " = " + b.getValue() + "...",
                        -11141291);
            }).bounds(width - 210, y + 3, 56, 20).build());
            y += 24;
        }
    }

    /**
     * The panel starts at x 278 and ends 24 pixels from the right edge; the count box and give
     * button sit 34 pixels above the bottom margin.
     */
    private void buildItemsTab() {
        int px = 278;
        int pw = width - px - 24;
        int bottom = height - 26;
        int by = bottom - 34;
        // Search width is min(280, max(0, pw - 200)); with a 854-wide screen pw is 552, which
        // gives 280, and with a 600-wide screen pw is 298, which gives 98.
        EditBox search = new EditBox(font, px + 4, 94, Math.min(280, Math.max(0, pw - 200)), 20,
                Component.literal("\u0e04\u0e49\u0e19\u0e2b\u0e32"));
        search.setMaxLength(64);
        search.setHint(Component.literal("\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e44\u0e2d\u0e40\u0e17\u0e21..."));
        search.setValue(searchValue);
        search.setResponder(v -> searchValue = v);
        addRenderableWidget(search);
        EditBox count = new EditBox(font, px + 52, by + 12, 64, 20, Component.literal("\u0e08\u0e33\u0e19\u0e27\u0e19"));
        // Three digits with a digits-only filter limit the typed count to 0 through 999.
        count.setMaxLength(3);
        count.setFilter(s -> s.matches("[0-9]*"));
        count.setValue(countValue);
        count.setResponder(v -> countValue = v);
        addRenderableWidget(count);
        addRenderableWidget(ModButton.modBuilder(Component.literal("\u0e43\u0e2b\u0e49\u0e44\u0e2d\u0e40\u0e17\u0e21"),
                b -> giveSelectedItem()).bounds(px + 124, by + 12, 110, 20).build());
    }

    private String kitFaction() {
        // Any index other than 0 maps to USEC.
        return selectedKitFaction == 0 ? "BEAR" : "USEC";
    }

    /**
     * Read from StarterKitConfigManager on every render and click, so the view always reflects
     * whatever kit data the client currently holds.
     */
    private StarterKitConfigManager.FactionKit currentKit() {
        return StarterKitConfigManager.get(kitFaction());
    }

    /**
     * Starter-kit tab. Left = current faction kit (money + items with remove
     * buttons); right = money field and an "add item" picker (count + search).
     * Every change is sent to the server via {@link AdminStarterKitActionPacket}.
     */
    private void buildKitTab() {
        int top = 66;
        int px = 278;
        int pw = width - px - 24;
        int bottom = height - 26;
        addRenderableWidget(ModButton.modBuilder(Component.literal("BEAR"), b -> selectKitFaction(0))
                .bounds(24, top, 88, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("USEC"), b -> selectKitFaction(1))
                .bounds(116, top, 88, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("\u27f3 \u0e23\u0e35\u0e40\u0e0b\u0e47\u0e15\u0e0a\u0e38\u0e14"),
                b -> resetKitFaction()).bounds(208, top, 92, 20).build());
        // Digits only, up to 10 characters; the text is kept in kitMoneyValue and parsed only when
        // the set-money button is pressed.
        EditBox money = new EditBox(font, px + 96, top, 120, 20,
                Component.literal("\u0e40\u0e07\u0e34\u0e19\u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19"));
        money.setMaxLength(10);
        money.setFilter(s -> s.matches("[0-9]*"));
        money.setValue(kitMoneyValue);
        money.setResponder(v -> kitMoneyValue = v);
        addRenderableWidget(money);
        addRenderableWidget(ModButton.modBuilder(Component.literal("\u0e15\u0e31\u0e49\u0e07\u0e40\u0e07\u0e34\u0e19 \u20bd"),
                b -> setKitMoney()).bounds(px + 222, top, 76, 20).build());
        EditBox count = new EditBox(font, px + 96, top + 26, 64, 20,
                Component.literal("\u0e08\u0e33\u0e19\u0e27\u0e19"));
        // Up to six digits for the add-item count; addKitItem turns values below 1 into 1.
        count.setMaxLength(6);
        count.setFilter(s -> s.matches("[0-9]*"));
        count.setValue(kitCountValue);
        count.setResponder(v -> kitCountValue = v);
        addRenderableWidget(count);
        // Search width follows the panel width but never drops below 60 pixels.
        EditBox search = new EditBox(font, px + 164, top + 26, Math.max(60, pw - 164), 20,
                Component.literal("\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e44\u0e2d\u0e40\u0e17\u0e21"));
        search.setMaxLength(64);
        search.setHint(Component.literal("\u0e04\u0e49\u0e19\u0e2b\u0e32\u0e44\u0e2d\u0e40\u0e17\u0e21\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e1e\u0e34\u0e48\u0e21..."));
        search.setValue(kitSearchValue);
        search.setResponder(v -> kitSearchValue = v);
        addRenderableWidget(search);
        addRenderableWidget(ModButton.modBuilder(Component.literal("\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e44\u0e2d\u0e40\u0e17\u0e21"),
                b -> addKitItem()).bounds(px + 4, bottom - 30, 108, 20).build());
    }

    /**
     * Switching faction clears both scroll offsets and the picked item and reloads the money
     * buffer from that faction's kit; rebuild is needed because the existing money box still holds
     * the old text.
     */
    private void selectKitFaction(int idx) {
        selectedKitFaction = idx;
        kitScroll = 0;
        kitAddScroll = 0;
        selectedKitItem = null;
        StarterKitConfigManager.FactionKit kit = currentKit();
        kitMoneyValue = String.valueOf(kit.money());
        rebuild();
    }

    /**
     * Draws the left kit list (x 20 to 264) and the right picker panel; the row heights (22 and
     * 20) and offsets here must match handleKitClick.
     */
    private void renderKitTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66;
        int bottom = height - 26;
        int px = 278;
        int pw = width - px - 24;
        // underline under the active faction button
        int ax = selectedKitFaction == 0 ? 24 : 116;
        int aw = selectedKitFaction == 0 ? 88 : 88;
        // A one-pixel line just under the active faction's button.
        g.fill(ax, top + 20, ax + aw, top + 21, -4684277);
        g.fill(20, top + 24, 264, bottom, -15460321);
        String factionLabel = kitFaction();
        g.drawString(font, "\u0e0a\u0e38\u0e14\u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19: " + factionLabel, 28,
                top + 26, -2578688);
        StarterKitConfigManager.FactionKit kit = currentKit();
        List<StarterKitConfigManager.KitItem> items = kit.items();
        String moneyLabel = String.format("%,d", kit.money());
        g.drawString(font, "\u0e40\u0e07\u0e34\u0e19: \u20bd" + moneyLabel, 28, top + 37, -11870592);
        int listTop = top + 48;
        // With a height of 480, bottom is 454 and listTop is 114, so (454 - 6 - 114) / 22 gives 15
        // visible rows; there is always at least one.
        int rowsVisible = Math.max(1, (bottom - 6 - listTop) / 22);
        // Scroll is clamped and stored back before drawing, and handleKitClick relies on that
        // stored value.
        kitScroll = clampScroll(kitScroll, items.size(), rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = kitScroll + i;
            if (idx >= items.size()) {
                break;
            }
            StarterKitConfigManager.KitItem ki = items.get(idx);
            int y = listTop + i * 22;
            boolean hovered = mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 22;
            g.fill(24, y, 260, y + 22, hovered ? -14933717 : -15723493);
            String name = truncate(itemName(ki.itemId()), 14);
            g.drawString(font, name, 28, y + 6, -1710101);
            String cnt = "x" + String.format("%,d", ki.count());
            // The count is right-aligned to x 230 but never starts left of x 128, so long counts
            // overflow to the right rather than over the name.
            int cntX = 230 - font.width(cnt);
            g.drawString(font, cnt, Math.max(128, cntX), y + 6, -11870592);
            // remove button at the right end of the row
            int bx = 234;
            boolean btnHover = mouseX >= bx && mouseX < bx + 22 && mouseY >= y + 2 && mouseY < y + 20;
            g.fill(bx, y + 2, bx + 22, y + 20, btnHover ? -8766661 : -10867925);
            g.drawCenteredString(font, "\u0e25\u0e1a", bx + 11, y + 6, -21846);
        }
        if (items.isEmpty()) {
            g.drawString(font,
                    "\u0e0a\u0e38\u0e14\u0e27\u0e48\u0e32\u0e07 \u2014 \u0e1c\u0e39\u0e49\u0e40\u0e25\u0e48\u0e19\u0e43\u0e2b\u0e21\u0e48\u0e08\u0e30\u0e44\u0e14\u0e49\u0e0a\u0e38\u0e14\u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19",
                    28, listTop + 6, -9735552);
        }
        g.fill(px, top, px + pw, bottom, -15460321);
        g.drawString(font,
                "\u0e15\u0e31\u0e49\u0e07\u0e40\u0e07\u0e34\u0e19\u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19 (\u20bd):",
                px + 4, top + 4, -6511697);
        g.drawString(font,
                "\u0e40\u0e1e\u0e34\u0e48\u0e21\u0e44\u0e2d\u0e40\u0e17\u0e21 \u2014 \u0e08\u0e33\u0e19\u0e27\u0e19 + \u0e04\u0e49\u0e19\u0e2b\u0e32:",
                px + 4, top + 30, -2578688);
        // The picker list is filtered again every frame from the current search text.
        List<Item> items2 = filteredItems(kitSearchValue);
        int itemTop = top + 52;
        int itemBottom = bottom - 34;
        g.fill(px + 4, itemTop, px + pw - 4, itemBottom, -15855080);
        // With a height of 480, itemTop is 118 and itemBottom is 420, so 302 / 20 gives 15 picker
        // rows.
        int itemRows = Math.max(1, (itemBottom - itemTop) / 20);
        kitAddScroll = clampScroll(kitAddScroll, items2.size(), itemRows);
        for (int i = 0; i < itemRows; i++) {
            int idx = kitAddScroll + i;
            if (idx >= items2.size()) {
                break;
            }
            Item item = items2.get(idx);
            int y = itemTop + i * 20;
            boolean hovered = mouseX >= px + 4 && mouseX < px + pw - 4 && mouseY >= y && mouseY < y + 20;
            // Identity comparison works because registered Item instances are single shared
            // objects.
            boolean selItem = item == selectedKitItem;
            if (selItem || hovered) {
                g.fill(px + 4, y, px + pw - 4, y + 20, selItem ? -12965350 : -14933717);
            }
            g.drawString(font, truncate(item.getDescription().getString(), 22), px + 10, y + 5,
                    selItem ? -2578688 : -1710101);
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            g.drawString(font, id, px + pw - 12 - font.width(id), y + 5, -9735552);
        }
        if (items2.isEmpty()) {
            g.drawString(font, "\u0e44\u0e21\u0e48\u0e1e\u0e1a\u0e44\u0e2d\u0e40\u0e17\u0e21", px + 10, itemTop + 6,
                    -9735552);
        }
        // Shows the picked item when there is one, otherwise a prompt to pick one from the list
        // above.
        String addHint = selectedKitItem != null
                ? "\u0e08\u0e30\u0e40\u0e1e\u0e34\u0e48\u0e21: "
                + truncate(selectedKitItem.getDescription().getString(), 24)
                : "\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e44\u0e2d\u0e40\u0e17\u0e21\u0e08\u0e32\u0e01\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e14\u0e49\u0e32\u0e19\u0e1a\u0e19";
        g.drawString(font, addHint, px + 120, bottom - 26, selectedKitItem != null ? -2578688 : -6511697);
    }

    /**
     * Repeats renderKitTab's geometry to map a click to a list row; if either layout changes
     * alone, clicks land on the wrong rows.
     */
    private void handleKitClick(double mouseX, double mouseY) {
        int top = 66;
        int bottom = height - 26;
        int listTop = top + 48;
        int rowsVisible = Math.max(1, (bottom - 6 - listTop) / 22);
        List<StarterKitConfigManager.KitItem> items = currentKit().items();
        // Uses kitScroll as clamped by the last render, so the row index matches what was drawn.
        for (int i = 0; i < rowsVisible; i++) {
            int idx = kitScroll + i;
            if (idx >= items.size()) {
                break;
            }
            int y = listTop + i * 22;
            if (mouseX >= 24.0 && mouseX < 260.0 && mouseY >= y && mouseY < y + 22) {
                // only the remove button area acts; the rest of the row swallows the click
                int bx = 234;
                // Any x from 234 up to the row's right edge at 260 counts as the remove button.
                if (mouseX >= bx) {
                    // Sends the list position rather than the item id, so it assumes the server's
                    // kit order matches the order shown.
                    removeKitItem(idx);
                }
                return;
            }
        }
        int px = 278;
        int pw = width - px - 24;
        int itemTop = top + 52;
        int itemBottom = bottom - 34;
        int itemRows = Math.max(1, (itemBottom - itemTop) / 20);
        // Filtered with the same search text as the render, so the row indices line up.
        List<Item> items2 = filteredItems(kitSearchValue);
        for (int i = 0; i < itemRows; i++) {
            int idx = kitAddScroll + i;
            if (idx >= items2.size()) {
                break;
            }
            int y = itemTop + i * 20;
            if (mouseX >= px + 4 && mouseX < px + pw - 4 && mouseY >= y && mouseY < y + 20) {
                // Clicking only selects an item; nothing is added until the add button calls
                // addKitItem.
                selectedKitItem = items2.get(idx);
                return;
            }
        }
    }

    /** Display name for a kit item id: weapon preset name, registry item name, or the raw id. */
    private String itemName(String itemId) {
        // An empty preset id means the stored id is not a weapon preset, so lookup falls through
        // to the item registry.
        String presetId = BarterConfigManager.presetId(itemId);
        if (!presetId.isEmpty()) {
            WeaponPreset preset = WeaponPresets.byId(presetId);
            if (preset != null) {
                return preset.displayName();
            }
        }
        // tryParse returns null for malformed ids, and the raw string is then shown as is.
        ResourceLocation id = ResourceLocation.tryParse(BarterConfigManager.baseItemId(itemId));
        if (id == null) {
            return itemId;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        // A default-valued registry returns AIR for unknown keys, so AIR is treated as not found.
        if (item != null && item != Items.AIR) {
            return item.getDescription().getString();
        }
        return itemId;
    }

    private void setKitMoney() {
        // Reads the money buffer, passing 0 as the fallback argument; the check below stops a
        // negative result from being sent.
        int amount = parseInt(kitMoneyValue, 0);
        if (amount < 0) {
            setStatus("\u0e08\u0e33\u0e19\u0e27\u0e19\u0e40\u0e07\u0e34\u0e19\u0e44\u0e21\u0e48\u0e16\u0e39\u0e01\u0e15\u0e49\u0e2d\u0e07",
                    -43691);
            return;
        }
        PacketDistributor.sendToServer(new AdminStarterKitActionPacket(AdminStarterKitActionPacket.StarterKitAction.SET_MONEY,
                kitFaction(), "", amount));
        setStatus("\u0e15\u0e31\u0e49\u0e07\u0e40\u0e07\u0e34\u0e19\u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19 "
                + kitFaction() + " = " + String.format("%,d", amount) + " \u20bd...", -11141291);
    }

    private void addKitItem() {
        // Needs an item picked in the right-hand list; otherwise it only shows an error status.
        if (selectedKitItem == null) {
            setStatus("\u0e40\u0e25\u0e37\u0e2d\u0e01\u0e44\u0e2d\u0e40\u0e17\u0e21\u0e08\u0e32\u0e01\u0e23\u0e32\u0e22\u0e01\u0e32\u0e23\u0e01\u0e48\u0e2d\u0e19",
                    -43691);
            return;
        }
        int count = parseInt(kitCountValue, 1);
        if (count < 1) {
            // A typed count of 0 is raised to 1.
            count = 1;
        }
        // The plain registry key is sent, never a preset id, so picker additions are always
        // ordinary items.
        String itemId = BuiltInRegistries.ITEM.getKey(selectedKitItem).toString();
        PacketDistributor.sendToServer(new AdminStarterKitActionPacket(AdminStarterKitActionPacket.StarterKitAction.ADD_ITEM,
                kitFaction(), itemId, count));
        setStatus("\u0e40\u0e1e\u0e34\u0e48\u0e21 " + itemId + " x" + count
                + " \u0e40\u0e02\u0e49\u0e32\u0e0a\u0e38\u0e14 " + kitFaction() + "...", -11141291);
    }

    private void removeKitItem(int index) {
        // The index travels in the numeric field, and the item id is left empty.
        PacketDistributor.sendToServer(new AdminStarterKitActionPacket(AdminStarterKitActionPacket.StarterKitAction.REMOVE_ITEM,
                kitFaction(), "", index));
        setStatus("\u0e25\u0e1a\u0e44\u0e2d\u0e40\u0e17\u0e21 (index " + index
                + ") \u0e2d\u0e2d\u0e01\u0e08\u0e32\u0e01\u0e0a\u0e38\u0e14 " + kitFaction() + "...", -11141291);
    }

    private void resetKitFaction() {
        // Only the faction matters for a reset; the item and amount fields are empty and 0.
        PacketDistributor.sendToServer(new AdminStarterKitActionPacket(AdminStarterKitActionPacket.StarterKitAction.RESET,
                kitFaction(), "", 0));
        setStatus("\u0e23\u0e35\u0e40\u0e0b\u0e47\u0e15\u0e0a\u0e38\u0e14 " + kitFaction()
                + " \u0e01\u0e25\u0e31\u0e1a\u0e40\u0e1b\u0e47\u0e19\u0e04\u0e48\u0e32\u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19...",
                -11141291);
    }

    /**
     * Called when new kit data arrives; it overwrites any unsaved money text with the stored
     * amount and rebuilds so the boxes show it.
     */
    public void onStarterKitConfigUpdated() {
        if (tab == Tab.KIT) {
            kitMoneyValue = String.valueOf(currentKit().money());
            rebuild();
        }
    }

    /** Currently selected barter trader (index clamped to the list), or null if there are none. */
    private TraderData.Trader currentBarterTrader() {
        List<TraderData.Trader> traders = TraderData.getAll();
        if (traders.isEmpty()) {
            return null;
        }
        // Writes the clamp back into the field; for example, index 5 with three traders becomes 2.
        selectedBarterTrader = Math.max(0, Math.min(selectedBarterTrader, traders.size() - 1));
        return traders.get(selectedBarterTrader);
    }

    private List<BarterConfigManager.BarterOffer> currentBarterOffers() {
        TraderData.Trader t = currentBarterTrader();
        if (t == null) {
            return List.of();
        }
        // Returns an empty list when there are no traders, so callers never have to handle null.
        return BarterConfigManager.getForTrader(t.id());
    }
}
