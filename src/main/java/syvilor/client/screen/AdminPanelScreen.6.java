/*
 * Draws a full-screen admin panel with a row of tabs and, for the selected tab, a panel built from
 * player, match and config lists kept in fields. render paints the background and header, then the
 * tabs, then the active tab's panel, then the screen's widgets through super.render, and last the
 * footer status bar so it stays on top. Clicks in the Craft tab go through handleCraftClick, which
 * hit-tests the same geometry the drawing uses (34 px recipe rows, 20 px item rows, right panel at
 * x 278), so the two must change together. Scroll offsets are clamped against the visible row
 * count on every frame. configRows turns the flat config list into rows grouped under section
 * headers.
 */
package syvilor.client.screen;
import syvilor.hideout.CraftingRecipe;
import syvilor.network.admin.AdminDataPacket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.Item;

/**
 * Admin Panel — one tab per management area (players, raids, config, items, bans, trade, kit,
 * barter, craft, scav, loot, TBL, shop).
 */
public class AdminPanelScreen extends Screen {

    /**
     * Declaration order sets each tab's place in the strip: drawTabs puts tab i at x = 12 + i *
     * 40, so the thirteenth tab ends at 12 + 12 * 40 + 39 = 531 px.
     */
    private enum Tab { PLAYERS, RAIDS, CONFIG, ITEMS, BANS, TRADE, KIT, BARTER, CRAFT, SCAV, LOOT, TBL, SHOP }

    /**
     * Picks which panel render draws each frame.
     */
    private Tab tab = Tab.PLAYERS;
    /**
     * These start as empty immutable lists, so every tab can draw before data arrives: list loops
     * stop at once and the raids tab shows its empty message.
     */
    private List<AdminDataPacket.PlayerInfo> players = List.of();
    private List<AdminDataPacket.MatchInfo> matches = List.of();
    private List<AdminDataPacket.ConfigEntry> configs = List.of();

    /**
     * This holds a list position, not a player, and renderPlayersTab compares it with each row's
     * idx to pick the highlight.
     */
    private int selectedPlayer = -1;                 // ผู้เล่นที่เลือกอยู่ใน tab ผู้เล่น (-1 = ไม่ได้เลือก)
    /**
     * First visible row of each list, clamped again while rendering.
     */
    private int playersScroll = 0, raidsScroll = 0;
    // tab Craft: สูตร selected, ช่อง search สูตร, input ของสูตร
    private int craftScroll = 0, craftAddScroll = 0, craftInputScroll = 0;
    /**
     * Filter text passed to filteredItems for the ingredient picker.
     */
    private String craftSearchValue = "";
    /**
     * Maps item id to quantity. LinkedHashMap keeps insertion order, which lets handleCraftClick
     * copy the keys into a list and map a clicked row to a key by position.
     */
    private final Map<String, Integer> craftInputs = new LinkedHashMap<>();
    /**
     * When true, a 5-row output picker is shown, the ingredient picker shrinks from 8 to 5 rows
     * and the chosen-input list from 7 to 4.
     */
    private boolean newCraftRecipe = false;
    private int craftOutputScroll = 0;
    private String craftOutputSearchValue = "";
    /**
     * Set only by a click in the output picker, and null until one is made.
     */
    private Item selectedCraftOutputItem = null;
    private String moneyCurrency = "RUB";         // สกุลเงินของการให้เงิน

    // คลิกใน tab Craft: รายการสูตร, รายการไอเทม output/input และ input ที่เลือกไว้
    private void handleCraftClick(double mouseX, double mouseY) {
        // 278 is the same right-panel origin as the players tab (listRight 264 + 14). With a width
        // of 854, pw = 552 and colW = 536.
        int px = 278;
        int pw = width - px - 24;
        int colW = pw - 16;
        // The strip from x 24 to 260 is the recipe list. A click there always returns, even when
        // it lands below the last row, so it never reaches the item lists.
        if (mouseX >= 24 && mouseX < 260) {
            List<CraftingRecipe> recipes = currentCraftRecipes();
            int listTop = craftListTop();
            int rowsVisible = craftListRowsVisible();
            for (int i = 0; i < rowsVisible; i++) {
                // Example: with craftScroll 3 and i 2, idx is 5 and the row spans listTop + 68 up
                // to listTop + 102.
                int idx = craftScroll + i;
                if (idx >= recipes.size()) break;
                int y = listTop + i * 34;
                if (mouseY >= y && mouseY < y + 34) {
                    selectCraftRecipe(recipes.get(idx).id());
                    // A new recipe selection needs the screen rebuilt after selectCraftRecipe.
                    rebuild();
                    return;
                }
            }
            return;
        }
        // Clicks outside the column's x range (px + 4 up to px + 4 + colW) are ignored.
        if (mouseX < px + 4 || mouseX >= px + 4 + colW) return;
        if (newCraftRecipe) {
            // The output picker exists only in new-recipe mode. A hit there sets the output and
            // returns without touching the inputs.
            List<Item> outItems = filteredItems(craftOutputSearchValue);
            for (int i = 0; i < 5; i++) {
                int idx = craftOutputScroll + i;
                if (idx >= outItems.size()) break;
                int y = craftOutputListTop() + i * 20;
                if (mouseY >= y && mouseY < y + 20) {
                    selectedCraftOutputItem = outItems.get(idx);
                    return;
                }
            }
        }
        List<Item> inItems = filteredItems(craftSearchValue);
        int inputRows = newCraftRecipe ? 5 : 8;
        for (int i = 0; i < inputRows; i++) {
            int idx = craftAddScroll + i;
            if (idx >= inItems.size()) break;
            int y = craftInputListTop() + i * 20;
            if (mouseY >= y && mouseY < y + 20) {
                // merge starts a new id at 1 and otherwise adds 1 to its quantity.
                craftInputs.merge(itemId(inItems.get(idx)), 1, Integer::sum);
                return;
            }
        }
        // Rows of the chosen inputs end in three buttons measured from px + colW: minus in [-66,
        // -44), plus in [-44, -22), remove in [-22, -2). With px 278 and colW 536, minus spans x
        // 748 to 769.
        int selTop = craftSelectedListTop();
        int selRows = newCraftRecipe ? 4 : 7;
        List<String> keys = new ArrayList<>(craftInputs.keySet());
        for (int i = 0; i < selRows; i++) {
            int idx = craftInputScroll + i;
            // Rows past the last key are empty, so the rest of the loop cannot hit anything.
            if (idx >= keys.size()) return;
            int y = selTop + i * 20;
            if (mouseY >= y && mouseY < y + 20) {
                String key = keys.get(idx);
                if (mouseX >= px + colW - 66 && mouseX < px + colW - 44) changeCraftInput(key, -1);
                else if (mouseX >= px + colW - 44 && mouseX < px + colW - 22) changeCraftInput(key, 1);
                else if (mouseX >= px + colW - 22 && mouseX < px + colW - 2) {
                    craftInputs.remove(key);
                    // Clamps the scroll again after removal, so the view never starts past the end
                    // of the shortened list.
                    craftInputScroll = clampScroll(craftInputScroll, craftInputs.size(), selRows);
                }
                // A click elsewhere on the row hits no button but is still consumed.
                return;
            }
        }
    }

    private void changeCraftInput(String itemId, int delta) {
        // Keeps quantities between 1 and 999 and does nothing for an id that is not present. For
        // example, 1 plus -1 stays 1, and 999 plus 1 stays 999.
        craftInputs.computeIfPresent(itemId, (id, qty) -> Math.max(1, Math.min(999, qty + delta)));
    }

    /**
     * Footer text and its ARGB colour, drawn every frame. The first value is a loading message.
     */
    private String status = "กำลังโหลดข้อมูล...";
    private int statusColor = 0xFFAAAAAA;

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The full-screen fill comes first so that every later draw sits on top of it.
        g.fill(0, 0, width, height, 0xFF0B0E13);
        g.fill(0, 0, width, 3, 0xFFB8860B);
        g.drawCenteredString(font, "ADMIN PANEL", width / 2, 8, 0xFFD8A700);
        g.drawCenteredString(font, "SYSTEM MANAGEMENT", width / 2, 21, 0xFF6B7280);

        drawTabs(g, mouseX, mouseY);

        switch (tab) {
            case PLAYERS -> renderPlayersTab(g, mouseX, mouseY);
            case RAIDS -> renderRaidsTab(g, mouseX, mouseY);
            case CONFIG -> renderConfigTab(g, mouseX, mouseY);
            case ITEMS -> renderItemsTab(g, mouseX, mouseY);
            case BANS -> renderBansTab(g, mouseX, mouseY);
            case CRAFT -> renderCraftTab(g, mouseX, mouseY);
            case KIT -> renderKitTab(g, mouseX, mouseY);
            case BARTER -> renderBarterTab(g, mouseX, mouseY);
            case TRADE -> renderTradeTab(g, mouseX, mouseY);
            case SCAV  -> renderScavTab(g, mouseX, mouseY);
            case LOOT  -> renderLootTab(g, mouseX, mouseY);
            case TBL   -> renderTblTab(g, mouseX, mouseY);
            case SHOP  -> renderShopTab(g, mouseX, mouseY);
        }

        // Widgets from super.render draw over the tab panels. The footer bar is filled after them,
        // so the bottom 22 px always show the status.
        super.render(g, mouseX, mouseY, partialTick);
        g.fill(0, height - 22, width, height, 0xFF161A22);
        g.drawString(font, status, 12, height - 15, statusColor);
        g.drawString(font, "ESC = ปิด", width - 12 - font.width("ESC = ปิด"), height - 15, 0xFF6B7280);
    }

    private void drawTabs(GuiGraphics g, int mouseX, int mouseY) {
        Tab[] all = Tab.values();
        for (int i = 0; i < all.length; i++) {
            Tab t = all[i];
            int x = 12 + i * 40;
            // Each tab is 39 px wide on a 40 px stride, leaving a 1 px gap, and spans y 34 to 56.
            // The fill colour checks active before hovered.
            boolean hovered = mouseX >= x && mouseX < x + 39 && mouseY >= 34 && mouseY < 56;
            boolean active = tab == t;
            g.fill(x, 34, x + 39, 56, active ? 0xFF2A2F3A : hovered ? 0xFF1C212B : 0xFF14181F);
            if (active) g.fill(x, 34, x + 39, 36, 0xFFB8860B);
            g.drawCenteredString(font, tabLabel(t), x + 19, 41, active ? 0xFFD8A700 : 0xFF9CA3AF);
        }
    }

    private void renderPlayersTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66;
        int bottom = height - 26;

        // รายการผู้เล่น (ด้านซ้าย)
        int listRight = 264;
        g.fill(20, top - 4, listRight, bottom, 0xFF14181F);
        g.drawString(font, "ผู้เล่นออนไลน์ (" + players.size() + ")", 28, top + 4, 0xFFD8A700);
        // At least one row always shows. With a height of 480, bottom is 454 and (454 - 66 - 20) /
        // 24 = 15 rows.
        int rowsVisible = Math.max(1, (bottom - top - 20) / 24);
        // Clamping here, with this frame's row count, keeps the scroll valid after a resize or a
        // shorter list.
        playersScroll = clampScroll(playersScroll, players.size(), rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = playersScroll + i;
            if (idx >= players.size()) break;
            AdminDataPacket.PlayerInfo p = players.get(idx);
            int y = top + 20 + i * 24;
            boolean hovered = mouseX >= 24 && mouseX < listRight - 4 && mouseY >= y && mouseY < y + 24;
            boolean selected = idx == selectedPlayer;
            // The selected colour wins over the hover colour.
            if (selected || hovered) g.fill(24, y, listRight - 4, y + 24, selected ? 0xFF2A3A2A : 0xFF1C212B);
            g.drawString(font, p.name(), 28, y + 7, selected ? 0xFF55FF55 : 0xFFE5E7EB);
            String state = p.inRaid() ? "Raid" : "Safe";
            g.drawString(font, state, listRight - 8 - font.width(state), y + 7, p.inRaid() ? 0xFFFF8844 : 0xFF4ADE80);
        }

        int px = listRight + 14;
        int pw = width - px - 24;
        g.fill(px, top, px + pw, bottom, 0xFF14181F);
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        // With no selection, only the prompt is drawn. Stats, the XP bar and the action section
        // labels are skipped.
        if (p == null) {
            g.drawString(font, "เลือกผู้เล่นจากรายการทางซ้าย", px + 8, top + 16, 0xFF9CA3AF);
            return;
        }

        // Player stats — 2 columns with balanced rows (same 8 rows on each side), [key label | value]
        g.drawString(font, "รายละเอียดผู้เล่น", px + 8, top + 6, 0xFFD8A700);
        // Rows are 11 px apart with 8 rows per column. colB starts the right column at the middle
        // of the inner width.
        int ly = top + 22;
        int r = 11;
        int colL = px + 8;               // ด้านขอบซ้ายของคอลัมน์ซ้าย
        int colB = colL + (pw - 16) / 2; // ด้านขอบซ้ายของคอลัมน์ขวา (ขีดแบ่งแนวกลาง)
        // คอลัมน์ซ้าย: ข้อมูล identity + stats ภาคสนาม
        drawDetail(g, colL, ly,          "ชื่อ", p.name());
        drawDetail(g, colL, ly + r,      "โลก", p.dimension());
        drawDetail(g, colL, ly + r * 2,  "ตำแหน่ง", p.x() + ", " + p.y() + ", " + p.z());
        drawDetail(g, colL, ly + r * 3,  "สถานะ", p.inRaid() ? "อยู่ใน Raid" : "ปลอดภัย");
        drawDetail(g, colL, ly + r * 4,  "เวลา Raid เหลือ", p.inRaid() ? formatTime(p.raidRemaining()) : "-");
        drawDetail(g, colL, ly + r * 5,  "Ping", p.ping() + " ms");
        drawDetail(g, colL, ly + r * 6,  "HP", "%.0f / %.0f".formatted(p.health(), p.maxHealth()));
        drawDetail(g, colL, ly + r * 7,  "Gamemode", p.gameMode());

        // คอลัมน์ขวา: ข้อมูลตัวละคร (stats ตลอดชีวิต + เงิน)
        drawDetail(g, colB, ly,          "ฝ่าย", p.faction());
        drawDetail(g, colB, ly + r,      "Level", p.level() + "  (" + formatNumber(p.xpInLevel()) + " / " + formatNumber(p.xpForNext()) + " XP)");
        drawDetail(g, colB, ly + r * 2,  "XP รวม", formatNumber(p.totalXp()));
        drawDetail(g, colB, ly + r * 3,  "Reputation", "%.2f".formatted(p.reputation()));
        drawDetail(g, colB, ly + r * 4,  "เรด / รอด / ฆ่า", p.raids() + " / " + p.survived() + " / " + p.kills());
        drawDetail(g, colB, ly + r * 5,  "เงิน (\u20bd)", formatNumber(p.rubles()));
        drawDetail(g, colB, ly + r * 6,  "Energy / Hydration", "%.0f / %.0f".formatted(p.energy(), p.hydration()));
        drawDetail(g, colB, ly + r * 7,  "Edition", editionLabel(p.edition()));

        // progress bar ของ XP
        int barX = px + 8;
        int barW = pw - 16;
        // The bar sits below the eighth row, at ly + 94, which is y 182 when top is 66.
        int barY = ly + r * 8 + 6;
        g.fill(barX, barY, barX + barW, barY + 4, 0xFF1C212B);
        // If xpForNext is 0 or less, the bar is full. Otherwise the ratio is capped at 1. Example:
        // 250 / 1000 gives 0.25, so a 536 px bar fills 134 px, and Math.max keeps at least 1 px
        // showing even at zero.
        float progress = p.xpForNext() <= 0 ? 1f : Math.min(1f, (float) p.xpInLevel() / p.xpForNext());
        g.fill(barX, barY, barX + Math.max(1, (int) (barW * progress)), barY + 4, 0xFFD8A700);

        // Action panels — two side-by-side columns, three sections each.
        int colBX = playersColumnBX();
        int leftW = colBX - px - 16;             // ความกว้างคอลัมน์ซ้าย
        int rightW = (px + pw - 8) - colBX;    // ความกว้างคอลัมน์ขวา
        sectionLabel(g, px + 8, top + 150 - 16, leftW, "ให้เงิน (" + currencyLabel(moneyCurrency) + ")");
        sectionLabel(g, px + 8, top + 240 - 16, leftW, "ความคืบหน้า (เลเวล / XP / Reputation)");
        sectionLabel(g, px + 8, top + 330 - 16, leftW, "จัดการผู้เล่น");
        sectionLabel(g, colBX, top + 150 - 16, rightW, "โหมด / สถานะ");
        sectionLabel(g, colBX, top + 240 - 16, rightW, "ให้ไอเทม (Item ID)");
        sectionLabel(g, colBX, top + 330 - 16, rightW, "ส่งข้อความถึงผู้เล่น");
    }

    /** Subsection label with underline — groups panels and gives the panel section name. */
    private void sectionLabel(GuiGraphics g, int x, int y, int w, String text) {
        g.drawString(font, text, x, y, 0xFF9CA3AF);
        // The rule starts 6 px after the text, is 1 px thick, and runs to x + w.
        int lineX = x + font.width(text) + 6;
        g.fill(lineX, y + 3, x + w, y + 4, 0xFF2A3140);
    }

    private void renderRaidsTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66;
        int bottom = height - 26;
        // Row layout matches the players list (24 px rows from top + 20), spread over the full
        // width.
        g.fill(20, top - 4, width - 24 + 4, bottom, 0xFF14181F);
        g.drawString(font, "Active Matches (" + matches.size() + ")", 28, top + 4, 0xFFD8A700);
        int rowsVisible = Math.max(1, (bottom - top - 20) / 24);
        raidsScroll = clampScroll(raidsScroll, matches.size(), rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = raidsScroll + i;
            if (idx >= matches.size()) break;
            AdminDataPacket.MatchInfo m = matches.get(idx);
            int y = top + 20 + i * 24;
            boolean hovered = mouseX >= 24 && mouseX < width - 24 && mouseY >= y && mouseY < y + 24;
            g.fill(24, y, width - 24, y + 24, hovered ? 0xFF1C212B : 0xFF10141B);
            // The instance name is green when the match is open and orange otherwise.
            g.drawString(font, m.instance(), 28, y + 7, m.open() ? 0xFF4ADE80 : 0xFFFF8844);
            String info = "map=" + m.map() + "  players=" + m.players() + "/" + m.maxTeams() + "  elapsed=" + formatTime(m.elapsedSeconds());
            g.drawString(font, info, 274, y + 7, 0xFF9CA3AF);

            // ปุ่ม "รีเซ็ต" ชิดขวา (ตรงขอบขวา)
            int bx = width - 24 - 70, bw = 64;
            boolean bh = mouseX >= bx && mouseX < bx + bw && mouseY >= y + 3 && mouseY < y + 24 - 3;
            g.fill(bx, y + 3, bx + bw, y + 24 - 3, bh ? 0xFF7A3B3B : 0xFF5A2B2B);
            g.drawCenteredString(font, "รีเซ็ต", bx + bw / 2, y + 7, 0xFFFFAAAA);
        }
        if (matches.isEmpty()) g.drawString(font, "ไม่มี active matches", 28, top + 28, 0xFF6B7280);
    }

    private void renderConfigTab(GuiGraphics g, int mouseX, int mouseY) {
        // scav/loot entries are listed on their own tabs
        int top = 66;
        int bottom = height - 26;
        g.fill(20, top - 4, width - 24 + 4, bottom, 0xFF14181F);
        g.drawString(font, "Config — แก้ไขได้ทันที (กด ใช้ เพื่อบันทึกลง match.toml)", 28, top + 4, 0xFFD8A700);
        int y = top + 22;
        for (AdminDataPacket.ConfigEntry entry : configs) {
            // Categories starting with "scav" or "loot" are left out here. Rows advance 24 px each
            // in configs order.
            if (entry.category().startsWith("scav") || entry.category().startsWith("loot")) continue;
            g.fill(24, y, width - 24, y + 24 - 2, 0xFF10141B);
            g.drawString(font, "[" + entry.category() + "] " + entry.key(), 30, y + 7, 0xFFE5E7EB);
            // min and max go through trim before display.
            String range = "(" + trim(entry.min()) + " - " + trim(entry.max()) + ")";
            g.drawString(font, range, width - 150, y + 7, 0xFF6B7280);
            y += 24;
        }
    }

    /** One row of a config list: a section header or a config entry. */
    private record ConfigRow(boolean header, String label, AdminDataPacket.ConfigEntry entry) {}

    /**
     * Config entries matching {@code category} (exact match for "scav", prefix match otherwise),
     * grouped under headers by the key's section prefix (text before the first ".").
     */
    private List<ConfigRow> configRows(String category) {
        List<AdminDataPacket.ConfigEntry> entries = new ArrayList<>();
        for (AdminDataPacket.ConfigEntry e : configs) {
            // For "scav" only an exact category match counts, so categories that only begin with
            // "scav" are left out. Any other category argument matches by prefix.
            if (category.equals("scav")) {
                if (e.category().equals("scav")) entries.add(e);
            } else if (e.category().startsWith(category)) {
                entries.add(e);
            }
        }
        List<ConfigRow> rows = new ArrayList<>();
        // A header is added whenever the section differs from the previous entry's, so order
        // follows configs. Keys a.x, a.y, b.z give header a, a.x, a.y, header b, b.z. A section
        // that shows up again later gets a second header.
        String lastSection = null;
        for (AdminDataPacket.ConfigEntry e : entries) {
            String section = e.key();
            int dot = section.indexOf('.');
            // A key with no dot, or one starting with a dot, uses the whole key as its section.
            if (dot > 0) section = section.substring(0, dot);
            if (!section.equals(lastSection)) {
                rows.add(new ConfigRow(true, section, null));
                lastSection = section;
            }
            rows.add(new ConfigRow(false, "", e));
        }
        return rows;
    }

}
