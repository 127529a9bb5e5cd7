/*
 * Client admin screen that edits traders' offers and acts on players; it changes nothing locally
 * and sends each change to the server as a packet. On the trade tab, buildTradeTab creates widgets
 * whose responders copy typed text into string fields. renderTradeTab draws the offer list and
 * item picker by hand every frame, clamping scroll and selection. handleTradeClick repeats the
 * same row geometry to turn a click into an offer or item index. Action methods read those fields,
 * validate them, send an AdminTradeActionPacket or AdminActionPacket and post a status line.
 */
package syvilor.client.screen;
import syvilor.gui.trade.TraderData;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminTradeActionPacket;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All UI state lives in fields, not widgets, so a rebuild can recreate every widget from these
 * values without losing input or selection.
 */
public class AdminPanelScreen extends Screen {

    // ─── Tabs and server data ─────────────────────────────────────────────────
    private enum Tab { PLAYERS, RAIDS, CONFIG, ITEMS, BANS, TRADE, KIT, BARTER, CRAFT, SCAV, LOOT, TBL, SHOP }

    private Tab tab = Tab.PLAYERS;
    /**
     * Starts empty so getSelectedPlayer's bounds check returns null until player data is assigned.
     */
    private List<AdminDataPacket.PlayerInfo> players = List.of();
    private int selectedPlayer = -1;

    private int selectedTradeTrader = 0;  // index จาก TraderData.getAll()
    private int tradeSide = 0;            // 0=SELLS 1=BUYS
    /**
     * Index into currentTradeOffers() for the current trader and side, or -1 for none; it is reset
     * whenever the trader or side changes, because the old index would point into a different
     * list.
     */
    private int selectedOffer = -1;
    private int offerScroll = 0;          // scroll รายการ offer ของเทรดเดอร์
    private int addItemScroll = 0;        // scroll รายการ item picker
    /**
     * Price and level inputs stay as raw strings from the EditBox responders and are parsed only
     * when an action runs; the digits-only filter still allows an empty string.
     */
    private String offerPriceValue = "1000";
    private String addPriceValue = "1000";
    private String addLevelValue = "1";
    private String addSearchValue = "";
    /**
     * Compared by reference in the picker to highlight the chosen row; stays null until a picker
     * row is clicked.
     */
    private Item selectedAddItem = null;
    /**
     * Cycles RUB, USD, EUR and is sent only with ADD_OFFER.
     */
    private String addOfferCurrency = "RUB";
    /**
     * Has its own cycle, RUB, USD, BSCOIN, separate from the offer currency, which uses EUR
     * instead of BSCOIN.
     */
    private String moneyCurrency = "RUB";  // สกุลเงินที่ใช้ตอนให้เงินผู้เล่น (RUB/USD/BSCOIN)

    // ─── Trade tab (UI สำหรับเพิ่ม/ลบ/ตั้งราคา per-item ของเทรดเดอร์) ─────────────
    private void buildTradeTab() {
        // These layout numbers are repeated in renderTradeTab and handleTradeClick; all three must
        // change together or clicks will land on the wrong rows.
        int top = 66;
        int px = 278;
        // Right panel fills the rest of the screen, e.g. width 640 gives 640 - 278 - 24 = 338.
        int pw = width - px - 24;
        int bottom = height - 26;

        // ปุ่มเลือกเทรดเดอร์ (กว้างตามชื่อ อย่างน้อย 56px)
        List<TraderData.Trader> traders = TraderData.getAll();
        int tx = 24;
        for (int i = 0; i < traders.size(); i++) {
            // A copy is needed because the lambda cannot capture the changing loop variable i.
            final int idx = i;
            // A name 30px wide gives max(56, 30 + 14) = 56; a 60px name gives 74, and the next
            // button starts 4px later.
            int bw = Math.max(56, font.width(traders.get(i).name()) + 14);
            addRenderableWidget(ModButton.modBuilder(Component.literal(traders.get(i).name()), b -> {
                selectedTradeTrader = idx;
                // The selection and scroll belong to the previous trader's list, so both are
                // cleared before rebuilding.
                selectedOffer = -1;
                offerScroll = 0;
                rebuild();
            }).bounds(tx, top, bw, 20).build());
            tx += bw + 4;
        }

        // Panel ขวา: ตั้งราคา offer
        EditBox setPrice = new EditBox(font, px + 4, top + 16, 120, 20, Component.literal("ราคาใหม่"));
        // Nine digits tops out at 999,999,999, which still fits in an int.
        setPrice.setMaxLength(9);
        setPrice.setFilter(s -> s.matches("[0-9]*"));
        // Puts back the text kept from before the last rebuild, since the EditBox itself is
        // recreated each time.
        setPrice.setValue(offerPriceValue);
        setPrice.setResponder(v -> offerPriceValue = v);
        addRenderableWidget(setPrice);
        addRenderableWidget(ModButton.modBuilder(Component.literal("ตั้งราคา"),
                b -> setSelectedOfferPrice()).bounds(px + 130, top + 16, 70, 20).build());

        // Panel ขวา: ตั้ง offer ใหม่
        addRenderableWidget(ModButton.modBuilder(Component.literal(
                tradeSide == 0 ? "ขายของ (SELLS)" : "ซื้อของ (BUYS)"),
                b -> { tradeSide = 1 - tradeSide; selectedOffer = -1; addItemScroll = 0; rebuild(); })
                .bounds(px + 4, top + 46, 148, 20).build());
        // Each click steps RUB → USD → EUR → RUB; any other value falls back to RUB. rebuild()
        // runs so the button label, computed only here, changes.
        addRenderableWidget(ModButton.modBuilder(
                Component.literal(offerCurrencyLabel(addOfferCurrency)),
                b -> { addOfferCurrency = switch (addOfferCurrency) { case "RUB" -> "USD"; case "USD" -> "EUR"; default -> "RUB"; }; rebuild(); })
                .bounds(px + 156, top + 46, 92, 20).build());
        EditBox addPrice = new EditBox(font, px + 38, top + 70, 84, 20, Component.literal("ราคา"));
        addPrice.setMaxLength(9);
        addPrice.setFilter(s -> s.matches("[0-9]*"));
        addPrice.setValue(addPriceValue);
        addPrice.setResponder(v -> addPriceValue = v);
        addRenderableWidget(addPrice);
        // Two digits limit the level to 0–99; addNewOffer raises 0 or empty input to 1.
        EditBox level = new EditBox(font, px + 158, top + 70, 32, 20, Component.literal("LL"));
        level.setMaxLength(2);
        level.setFilter(s -> s.matches("[0-9]*"));
        level.setValue(addLevelValue);
        level.setResponder(v -> addLevelValue = v);
        addRenderableWidget(level);

        // ช่องค้นหา item + ปุ่ม + เพิ่ม
        EditBox search = new EditBox(font, px + 4, top + 94, Math.max(60, pw - 8), 20,
                Component.literal("ค้นหาไอเทม"));
        search.setMaxLength(64);
        search.setHint(Component.literal("ค้นหาไอเทมเพื่อเพิ่ม..."));
        search.setValue(addSearchValue);
        search.setResponder(v -> addSearchValue = v);
        addRenderableWidget(search);
        // Sits 30px above the panel bottom, below the item picker, which ends at bottom - 34.
        addRenderableWidget(ModButton.modBuilder(Component.literal("เพิ่ม Offer"),
                b -> addNewOffer()).bounds(px + 4, bottom - 30, 120, 20).build());
    }

    // ─── Trade tab (render) ───────────────────────────────────────────────────
    private void renderTradeTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66;
        int bottom = height - 26;
        int px = 278;
        int pw = width - px - 24;

        // เส้นใต้ปุ่มเทรดเดอร์ที่เลือก
        int ax = traderButtonX(selectedTradeTrader);
        int aw = traderButtonW(selectedTradeTrader);
        // Draws a 1px line under the selected trader's button; traderButtonX and traderButtonW
        // have to reproduce the widths used in buildTradeTab for it to line up.
        g.fill(ax, top + 20, ax + aw, top + 21, 0xFFB8860B);

        // Panel ซ้าย: รายการ offer ของเทรดเดอร์ (SELLS / BUYS)
        g.fill(20, top + 24, 264, bottom, 0xFF14181F);
        g.drawString(font, tradeSideLabel(), 28, top + 26, 0xFFD8A700);

        List<TraderData.Offer> offers = currentTradeOffers();
        // แสดง item ที่เลือกอยู่ (ถ้ามี)
        TraderData.Offer sel = (selectedOffer >= 0 && selectedOffer < offers.size())
                ? offers.get(selectedOffer) : null;
        g.drawString(font,
                sel != null ? "เลือก: " + truncate(sel.item().get().getDescription().getString(), 20)
                        : "คลิก offer เพื่อเลือก",
                28, top + 37, sel != null ? 0xFFD8A700 : 0xFF6B7280);

        int listTop = top + 48;
        // With height 300: bottom = 274, listTop = 114, so (274 - 6 - 114) / 22 = 7 rows; at least
        // one row is kept on very small screens.
        int rowsVisible = Math.max(1, (bottom - 6 - listTop) / 22);
        // Clamped every frame because the offer list can shrink between frames, which would
        // otherwise leave the scroll past the end.
        offerScroll = clampScroll(offerScroll, offers.size(), rowsVisible);
        // A selection beyond a shrunken list is dropped, so setSelectedOfferPrice never reads a
        // stale index.
        if (selectedOffer >= offers.size()) selectedOffer = -1;
        for (int i = 0; i < rowsVisible; i++) {
            int idx = offerScroll + i;
            if (idx >= offers.size()) break;
            TraderData.Offer o = offers.get(idx);
            int y = listTop + i * 22;
            boolean hovered = mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 22;
            boolean selected = idx == selectedOffer;
            if (selected || hovered) {
                g.fill(24, y, 260, y + 22,
                        selected ? 0xFF3A2A1A : 0xFF1C212B);
            }
            String name = truncate(o.item().get().getDescription().getString(), 14);
            g.drawString(font, name, 28, y + 6, selected ? 0xFFD8A700 : 0xFFE5E7EB);
            String ll = "LL" + o.minLevel();
            g.drawString(font, ll, 128, y + 6, 0xFF9CA3AF);
            String price = priceLabel(o);
            // Prices are right-aligned to x = 230 but never start left of 140, so a long price
            // cannot cover the LL column.
            int priceX = 230 - font.width(price);
            g.drawString(font, price, Math.max(140, priceX), y + 6, 0xFF4ADE80);
            // ปุ่ม ลบ ต่อ row
            int bx = 234;
            boolean btnHover = mouseX >= bx && mouseX < bx + 22 && mouseY >= y + 2 && mouseY < y + 20;
            g.fill(bx, y + 2, bx + 22, y + 20, btnHover ? 0xFF7A3B3B : 0xFF5A2B2B);
            g.drawCenteredString(font, "ลบ", bx + 11, y + 6, 0xFFFFAAAA);
        }
        if (offers.isEmpty()) {
            g.drawString(font, "ไม่มี offer ในรายการนี้", 28, listTop + 6, 0xFF6B7280);
        }

        // Panel ขวา: ตั้งราคา / เพิ่ม offer
        g.fill(px, top, px + pw, bottom, 0xFF14181F);
        g.drawString(font, "ตั้งราคา Offer ที่เลือก:", px + 4, top + 2, 0xFF9CA3AF);
        g.drawString(font, "เพิ่ม Offer ใหม่", px + 4, top + 40, 0xFFD8A700);
        g.drawString(font, "ราคา:", px + 4, top + 74, 0xFF9CA3AF);
        g.drawString(font, "LL:", px + 144, top + 74, 0xFF9CA3AF);

        // Item picker สำหรับเพิ่ม
        List<Item> items = filteredItems(addSearchValue);
        int itemTop = top + 118;
        int itemBottom = bottom - 34;
        g.fill(px + 4, itemTop, px + pw - 4, itemBottom, 0xFF0E1218);
        // With height 300, itemTop = 184 and itemBottom = 240, so (240 - 184) / 20 = 2 picker
        // rows.
        int itemRows = Math.max(1, (itemBottom - itemTop) / 20);
        addItemScroll = clampScroll(addItemScroll, items.size(), itemRows);
        for (int i = 0; i < itemRows; i++) {
            int idx = addItemScroll + i;
            if (idx >= items.size()) break;
            Item item = items.get(idx);
            int y = itemTop + i * 20;
            boolean hovered = mouseX >= px + 4 && mouseX < px + pw - 4 && mouseY >= y && mouseY < y + 20;
            boolean selItem = item == selectedAddItem;
            if (selItem || hovered) {
                g.fill(px + 4, y, px + pw - 4, y + 20, selItem ? 0xFF3A2A1A : 0xFF1C212B);
            }
            g.drawString(font, truncate(item.getDescription().getString(), 22),
                    px + 10, y + 5, selItem ? 0xFFD8A700 : 0xFFE5E7EB);
            // The registry id is right-aligned 12px from the panel edge, so items with the same
            // display name can be told apart.
            String id = BuiltInRegistries.ITEM.getKey(item).toString();
            g.drawString(font, id, px + pw - 12 - font.width(id), y + 5, 0xFF6B7280);
        }
        if (items.isEmpty()) {
            g.drawString(font, "ไม่พบไอเทม", px + 10, itemTop + 6, 0xFF6B7280);
        }
        String addHint = selectedAddItem != null
                ? "จะเพิ่ม: " + truncate(selectedAddItem.getDescription().getString(), 24)
                : "เลือกไอเทมจากรายการด้านบน";
        g.drawString(font, addHint, px + 130, bottom - 26,
                selectedAddItem != null ? 0xFFD8A700 : 0xFF9CA3AF);
    }

    // ─── Trade tab (click) ────────────────────────────────────────────────────
    private void handleTradeClick(double mouseX, double mouseY) {
        int top = 66;
        int bottom = height - 26;
        int listTop = top + 48;
        // Uses the same row formula as the renderer and the offerScroll value clamped during the
        // last frame, so hit rows match the drawn rows.
        int rowsVisible = Math.max(1, (bottom - 6 - listTop) / 22);
        List<TraderData.Offer> offers = currentTradeOffers();
        for (int i = 0; i < rowsVisible; i++) {
            int idx = offerScroll + i;
            if (idx >= offers.size()) break;
            int y = listTop + i * 22;
            if (mouseX >= 24.0 && mouseX < 260.0 && mouseY >= y && mouseY < y + 22) {
                int bx = 234;
                // Inside a row, the delete zone is tested first; anything left of it selects.
                if (mouseX >= bx) {
                    removeOfferAt(idx); // ปุ่ม ลบ
                } else {
                    // Clicking the selected row again clears the selection.
                    selectedOffer = (selectedOffer == idx) ? -1 : idx; // toggle เลือก
                }
                // Returns right away so one click never also selects a picker item.
                return;
            }
        }
        // Item picker สำหรับเพิ่ม
        int px = 278;
        int pw = width - px - 24;
        int itemTop = top + 118;
        int itemBottom = bottom - 34;
        int itemRows = Math.max(1, (itemBottom - itemTop) / 20);
        List<Item> items = filteredItems(addSearchValue);
        for (int i = 0; i < itemRows; i++) {
            int idx = addItemScroll + i;
            if (idx >= items.size()) break;
            int y = itemTop + i * 20;
            if (mouseX >= px + 4 && mouseX < px + pw - 4 && mouseY >= y && mouseY < y + 20) {
                // Selection is kept as the Item itself rather than an index, so it survives
                // changes to the search text and scroll.
                selectedAddItem = items.get(idx);
                return;
            }
        }
    }

    private void setSelectedOfferPrice() {
        TraderData.Trader t = currentTradeTrader();
        List<TraderData.Offer> offers = currentTradeOffers();
        // Rechecks bounds because the list may have changed since the offer was clicked.
        if (t == null || selectedOffer < 0 || selectedOffer >= offers.size()) {
            setStatus("เลือก offer ก่อน", 0xFFFF5555);
            return;
        }
        // Empty or unparsable text becomes 0 and is rejected on the next line.
        int price = parseInt(offerPriceValue, 0);
        if (price <= 0) { setStatus("ราคาต้องมากกว่า 0", 0xFFFF5555); return; }
        TraderData.Offer o = offers.get(selectedOffer);
        // The server is told which offer by trader id, side key and item registry id, not by list
        // index.
        String itemId = BuiltInRegistries.ITEM.getKey(o.item().get()).toString();
        PacketDistributor.sendToServer(new AdminTradeActionPacket(
                AdminTradeActionPacket.TradeAction.SET_PRICE,
                t.id(), tradeSideKey(), itemId, price, 1, "RUB"));
        setStatus("ตั้งราคา " + itemId + " = " + price + "...", 0xFF55FF55);
    }

    private void removeOfferAt(int offerIndex) {
        TraderData.Trader t = currentTradeTrader();
        List<TraderData.Offer> offers = currentTradeOffers();
        // Returns silently for a bad index, unlike the other actions, which post an error status.
        if (t == null || offerIndex < 0 || offerIndex >= offers.size()) return;
        TraderData.Offer o = offers.get(offerIndex);
        String itemId = BuiltInRegistries.ITEM.getKey(o.item().get()).toString();
        // Price is sent as 0 for removal, since only the identifying fields matter for this
        // action.
        PacketDistributor.sendToServer(new AdminTradeActionPacket(
                AdminTradeActionPacket.TradeAction.REMOVE_OFFER,
                t.id(), tradeSideKey(), itemId, 0, 1, "RUB"));
        setStatus("ลบ offer " + itemId + " ของ " + t.name() + "...", 0xFF55FF55);
    }

    private void addNewOffer() {
        TraderData.Trader t = currentTradeTrader();
        if (t == null) { setStatus("ไม่พบเทรดเดอร์", 0xFFFF5555); return; }
        if (selectedAddItem == null) { setStatus("เลือกไอเทมจากรายการก่อน", 0xFFFF5555); return; }
        int price = parseInt(addPriceValue, 0);
        // An empty level field gives 1 and "0" is raised to 1, so the minimum level is always at
        // least 1.
        int level = Math.max(1, parseInt(addLevelValue, 1));
        if (price <= 0) { setStatus("ราคาต้องมากกว่า 0", 0xFFFF5555); return; }
        String itemId = BuiltInRegistries.ITEM.getKey(selectedAddItem).toString();
        // The currency shown on the cycle button at click time is the one sent.
        String currency = addOfferCurrency;
        PacketDistributor.sendToServer(new AdminTradeActionPacket(
                AdminTradeActionPacket.TradeAction.ADD_OFFER,
                t.id(), tradeSideKey(), itemId, price, level, currency));
        setStatus("เพิ่ม offer " + itemId + " (" + price + " " + currency + ") ให้ " + t.name() + "...",
                0xFF55FF55);
    }

    /** refresh รายการ offer เมื่อแท็บ TRADE เปิดอยู่ */
    public void onTraderOverridesUpdated() {
        // Only the trade tab is rebuilt; other tabs are left as they are. The offer list is
        // re-read by renderTradeTab every frame either way.
        if (tab == Tab.TRADE) rebuild();
    }

    // ─── ช่วยเหลือ ────────────────────────────────────────────────────────────
    private AdminDataPacket.PlayerInfo getSelectedPlayer() {
        // Guards against -1 and against a selection left over after the player list got shorter.
        if (selectedPlayer < 0 || selectedPlayer >= players.size()) return null;
        return players.get(selectedPlayer);
    }

    private void giveMoney(int amount) {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        // Rejects zero and negative amounts before anything is sent.
        if (amount <= 0) { setStatus("จำนวนเงินไม่ถูกต้อง", 0xFFFF5555); return; }
        // The currency goes as a raw code string, RUB, USD or BSCOIN, while the status line uses
        // currencyLabel for display.
        PacketDistributor.sendToServer(new AdminActionPacket(
                AdminActionPacket.AdminActionType.GIVE_MONEY, p.uuid(), moneyCurrency, "", amount));
        setStatus("ให้เงิน " + amount + " " + currencyLabel(moneyCurrency) + " แก่ " + p.name() + "...", 0xFF55FF55);
    }

    private void cycleMoneyCurrency() {
        // Steps RUB → USD → BSCOIN → RUB; an unknown value resets to RUB. rebuild() follows so the
        // currency button label updates.
        moneyCurrency = switch (moneyCurrency) { case "RUB" -> "USD"; case "USD" -> "BSCOIN"; default -> "RUB"; };
        rebuild();
    }

    private static String offerCurrencyLabel(String currency) {
        // A null currency is turned into an empty string because switching on a null String
        // throws; unknown codes show as RUB.
        return switch (currency == null ? "" : currency) { case "USD" -> "$ USD"; case "EUR" -> "€ EUR"; default -> "₽ RUB"; };
    }

    private static String currencyLabel(String currency) {
        // Both BSCOIN and BS display as "BS"; anything else, including null, displays as RUB.
        return switch (currency == null ? "" : currency) { case "USD" -> "$ USD"; case "BSCOIN", "BS" -> "BS"; default -> "₽ RUB"; };
    }

    private void endRaidSelected() {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        // END_RAID needs only the player's UUID, so the string and amount arguments are empty or
        // zero.
        PacketDistributor.sendToServer(new AdminActionPacket(
                AdminActionPacket.AdminActionType.END_RAID, p.uuid(), "", "", 0));
        setStatus("กำลังสิ้นสุด Raid ของ " + p.name() + "...", 0xFF55FF55);
    }
}
