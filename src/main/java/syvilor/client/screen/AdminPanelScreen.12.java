/*
 * Player-targeted admin actions read the selected player, send the matching network packet to the
 * server with that player's UUID, then write a confirmation into the shared status and statusColor
 * fields, or an error if no player is selected. The three view actions instead send a view request
 * and replace this screen with a dedicated view screen. Typed values are kept as raw strings and
 * parsed only when an action fires, falling back to defaults. Static helpers format numbers, times
 * and labels, filter the mod's item list, and pick config rows for the scav and shop tabs.
 */
package syvilor.client.screen;
import syvilor.gui.trade.TraderData;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminViewCharacterPacket;
import syvilor.network.admin.AdminViewHideoutPacket;
import syvilor.network.admin.AdminViewStashPacket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

public class AdminPanelScreen extends Screen {

    /**
     * tabLabel switches over every constant without a default, so adding a constant here will not
     * compile until it gets a label case.
     */
    private enum Tab { PLAYERS, RAIDS, CONFIG, ITEMS, BANS, TRADE, KIT, BARTER, CRAFT, SCAV, LOOT, TBL, SHOP }

    // data
    private List<AdminDataPacket.ConfigEntry> configs = List.of();
    // index into shopCategories(): 0=Editions 1=Stash 2=BS Coins 3=Special
    private int selectedShopCategory = 0;

    // items picker
    private static List<Item> modItemsCache = null;
    private Item selectedItem = null;
    private String searchValue = "";
    /**
     * Count text is parsed at send time; blank, non-numeric or non-positive input becomes 1.
     */
    private String countValue = "1";
    private String banReasonValue = "";
    private String giveItemIdValue = "";
    private String giveItemCountValue = "1";
    private String messageValue = "";
    private String repValue = "1.0";

    /**
     * The initial status is shown in grey (ARGB 0xFFAAAAAA) until an action or data update
     * overwrites it.
     */
    private String status = "กำลังโหลดข้อมูล...";
    private int statusColor = 0xFFAAAAAA;

    // A config list row: either a section header (label only) or an editable entry.
    private record ConfigRow(boolean header, String label, AdminDataPacket.ConfigEntry entry) {}

    private void setLevelSelected(int lvl) {
        sendPlayerAction(AdminActionPacket.AdminActionType.SET_LEVEL, lvl, "",
                p -> "ตั้งเลเวล " + p.name() + " เป็น " + lvl + "...");
    }

    private void addLevelSelected(int d) {
        // Only positive values get an explicit plus sign: 5 shows as "+5", while -3 keeps its own
        // minus sign.
        sendPlayerAction(AdminActionPacket.AdminActionType.ADD_LEVEL, d, "",
                p -> (d > 0 ? "+" : "") + d + " เลเวล แก่ " + p.name() + "...");
    }

    private void addXpSelected(int amt) {
        // Zero is rejected locally and nothing is sent; negative amounts are allowed through.
        if (amt == 0) {
            setStatus("จำนวน XP ไม่ถูกต้อง", 0xFFFF5555);
            return;
        }
        sendPlayerAction(AdminActionPacket.AdminActionType.ADD_XP, amt, "",
                p -> (amt > 0 ? "+" : "") + amt + " XP แก่ " + p.name() + "...");
    }

    private void addReputationSelected() {
        float r;
        // Parsing only validates the input: the packet carries repValue as typed, and the parsed r
        // appears only in the status text.
        try { r = Float.parseFloat(repValue); }
        catch (NumberFormatException ex) { setStatus("ค่า reputation ไม่ถูกต้อง", 0xFFFF5555); return; }
        sendPlayerAction(AdminActionPacket.AdminActionType.ADD_REPUTATION, 0, repValue,
                p -> "ให้ reputation " + r + " แก่ " + p.name() + "...");
    }

    private void healSelected() {
        sendPlayerAction(AdminActionPacket.AdminActionType.HEAL, 0, "",
                p -> "รักษา " + p.name() + " จนเต็ม...");
    }

    private void teleportToSelected() {
        sendPlayerAction(AdminActionPacket.AdminActionType.TELEPORT_TO, 0, "",
                p -> "วาร์ปไปหา " + p.name() + "...");
    }

    private void bringSelected() {
        sendPlayerAction(AdminActionPacket.AdminActionType.BRING, 0, "",
                p -> "เรียก " + p.name() + " มาหา...");
    }

    private void setGameModeSelected(String mode) {
        sendPlayerAction(AdminActionPacket.AdminActionType.SET_GAMEMODE, 0, mode,
                p -> "ตั้ง " + p.name() + " เป็น " + mode + "...");
    }

    private void killSelected() {
        sendPlayerAction(AdminActionPacket.AdminActionType.KILL, 0, "",
                p -> "ฆ่า " + p.name() + "...");
    }

    private void giveItemByIdSelected() {
        String id = giveItemIdValue.trim();
        if (id.isEmpty()) { setStatus("ใส่ Item ID ก่อน", 0xFFFF5555); return; }
        // A bare path gets the mod namespace, so "foo" becomes "syvilor:foo"; any id that
        // contains a colon is sent unchanged.
        if (!id.contains(":")) id = "syvilor:" + id;
        // "abc", "0" and "-4" all become 1, and "16" stays 16.
        int count = Math.max(1, parseInt(giveItemCountValue, 1));
        // The lambda can only capture an effectively final variable, and id was reassigned above,
        // so a final copy is needed.
        String finalId = id;
        sendPlayerAction(AdminActionPacket.AdminActionType.GIVE_ITEM, count, finalId,
                p -> "ให้ " + finalId + " x" + count + " แก่ " + p.name() + "...");
    }

    private void messageSelected() {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        if (messageValue.isBlank()) { setStatus("พิมพ์ข้อความก่อน", 0xFFFF5555); return; }
        // The message text goes into the second string slot, like a ban reason, not into the first
        // slot that sendPlayerAction fills.
        PacketDistributor.sendToServer(
                new AdminActionPacket(AdminActionPacket.AdminActionType.MESSAGE, p.uuid(), "", messageValue, 0));
        setStatus("ส่งข้อความถึง " + p.name() + "...", 0xFF55FF55);
    }

    /**
     * This is the shared path for simple actions: it checks the selection, sends the type, UUID,
     * strArg and intArg with an empty second string, and only then builds the status text, so msg
     * always receives a non-null player.
     */
    private void sendPlayerAction(AdminActionPacket.AdminActionType type, int intArg,
            String strArg, Function<AdminDataPacket.PlayerInfo, String> msg) {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        PacketDistributor.sendToServer(new AdminActionPacket(type, p.uuid(), strArg, "", intArg));
        setStatus(msg.apply(p), 0xFF55FF55);
    }

    private void kickSelected() {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.KICK, p.uuid(), "", "", 0));
        setStatus("กำลังเตะ " + p.name() + "...", 0xFF55FF55);
    }

    private void giveSelectedItem() {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        if (selectedItem == null) { setStatus("เลือกไอเทมก่อน", 0xFFFF5555); return; }
        // Zero or negative counts are forced to 1, the same result as the Math.max clamp in
        // giveItemByIdSelected.
        int count = parseInt(countValue, 1);
        if (count <= 0) count = 1;
        // The id comes from the registry key of the picked item, so it is always fully namespaced.
        String id = BuiltInRegistries.ITEM.getKey(selectedItem).toString();
        PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.GIVE_ITEM, p.uuid(), id, "", count));
        setStatus("ให้ " + selectedItem.getDescription().getString() + " x" + count + " แก่ " + p.name() + "...", 0xFF55FF55);
    }

    private void viewSelectedStash() {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        // The request is sent before this screen is replaced, and any status set here is not shown
        // once the new screen opens.
        PacketDistributor.sendToServer(new AdminViewStashPacket(p.uuid()));
        minecraft.setScreen(new AdminStashViewScreen(p.name()));
    }

    private void viewSelectedCharacter() {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        PacketDistributor.sendToServer(new AdminViewCharacterPacket(p.uuid()));
        minecraft.setScreen(new AdminCharacterViewScreen(p.name()));
    }

    private void viewSelectedHideout() {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        PacketDistributor.sendToServer(new AdminViewHideoutPacket(p.uuid()));
        minecraft.setScreen(new AdminHideoutViewScreen(p.name()));
    }

    private void banSelected() {
        AdminDataPacket.PlayerInfo p = getSelectedPlayer();
        if (p == null) { setStatus("เลือกผู้เล่นก่อน", 0xFFFF5555); return; }
        // The reason is trimmed but may be empty; the ban is still sent.
        String r = banReasonValue.trim();
        PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.BAN, p.uuid(), "", r, 0));
        setStatus("กำลังแบน " + p.name() + "...", 0xFF55FF55);
    }

    // ---- helpers ----

    private static String editionLabel(int tier) {
        return switch (tier) {
            case 1 -> "Left Behind";
            case 2 -> "Prepare for Extraction";
            case 3 -> "Edge of Darkness";
            // Any tier outside 1–3, including 0, shows "-".
            default -> "-";
        };
    }

    private void drawDetail(GuiGraphics g, int x, int y, String label, String value) {
        g.drawString(font, label + ": ", x, y, 0xFF9CA3AF);
        // The value is offset by the drawn width of the label plus ": ", so it follows the label
        // directly in a brighter color.
        g.drawString(font, value, x + font.width(label + ": "), y, 0xFFE5E7EB);
    }

    // Moves a numeric config box one step in the given direction, clamped to [min, max].
    private static void stepConfig(EditBox box, boolean floating, double min, double max, int dir) {
        // Worked examples: a float box at "2.5" with max 3 and dir +1 gives 3.0; unparsable text
        // starts from min, so with min 0 it gives 0.5; an int box at "7.9" becomes 8.9, which is
        // written as "8".
        double step = floating ? 0.5 : 1.0;
        double cur = parseDoubleSafe(box.getValue(), min);
        double next = Math.max(min, Math.min(max, cur + step * dir));
        box.setValue(floating ? String.valueOf(next) : String.valueOf((int) next));
    }

    private List<Item> filteredItems() {
        return filteredItems(searchValue);
    }

    // Matches the query against the display name, the id path and the full id.
    private List<Item> filteredItems(String q) {
        // A null query is treated as empty and returns the full cache.
        String query = q == null ? "" : q.trim().toLowerCase();
        if (query.isEmpty()) return modItemsCache;
        List<Item> result = new ArrayList<>();
        for (Item item : modItemsCache) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (item.getDescription().getString().toLowerCase().contains(query)
                    || id.getPath().toLowerCase().contains(query)
                    || id.toString().toLowerCase().contains(query)) {
                result.add(item);
            }
        }
        return result;
    }

    // All registered items of this mod, sorted by display name.
    private static List<Item> buildModItems() {
        List<Item> items = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // Air is skipped even though it is registered; only ids in the mod's namespace are
            // kept.
            if (item == Items.AIR) continue;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id != null && "syvilor".equals(id.getNamespace())) items.add(item);
        }
        // The sort uses plain String order on display names, so it is case-sensitive.
        items.sort(Comparator.comparing(i -> i.getDescription().getString()));
        return items;
    }

    private static int clampScroll(int scroll, int size, int rowsVisible) {
        // With size 10 and 4 visible rows the highest allowed scroll is 6, so 9 clamps to 6; when
        // the list fits, the result is always 0.
        return Math.max(0, Math.min(scroll, Math.max(0, size - rowsVisible)));
    }

    // Scav spawn point entries ("spawn.<n>..."), without the count entry, ordered by index.
    private List<AdminDataPacket.ConfigEntry> scavSpawnRows() {
        List<AdminDataPacket.ConfigEntry> rows = new ArrayList<>();
        for (AdminDataPacket.ConfigEntry e : configs) {
            // The count entry shares the "spawn." prefix, so it is excluded explicitly.
            if (e.category().equals("scav_spawn") && e.key().startsWith("spawn.") && !e.key().equals("spawn.count")) {
                rows.add(e);
            }
        }
        // Keys whose index cannot be parsed get -1 and sort before all numbered rows.
        rows.sort(Comparator.comparingInt(e -> parseSpawnIndex(e.key())));
        return rows;
    }

    private static int parseSpawnIndex(String key) {
        // Only the text after the last dot is parsed: "spawn.12" gives 12, while a key whose last
        // segment is not a number gives -1.
        try { return Integer.parseInt(key.substring(key.lastIndexOf('.') + 1)); } catch (Exception ex) { return -1; }
    }

    private static String tabLabel(Tab t) {
        return switch (t) {
            case PLAYERS -> "ผู้เล่น";
            case RAIDS -> "Raids";
            case CONFIG -> "Config";
            case ITEMS -> "ไอเทม";
            case BANS -> "แบน";
            case TRADE -> "Trade";
            case KIT -> "Kit";
            case BARTER -> "แลกของ";
            case CRAFT -> "Craft";
            case SCAV -> "Scav";
            case LOOT -> "Loot";
            case TBL -> "Tbl";
            case SHOP -> "Shop";
        };
    }

    private static String shopLabel(String key) {
        String label = key;
        // For example, "stash_large.priceBs" becomes "stash large price BS", and other keys only
        // have underscores replaced.
        if (label.endsWith(".enabled")) {
            label = label.substring(0, label.length() - ".enabled".length()) + " enabled";
        } else if (label.endsWith(".priceBs")) {
            label = label.substring(0, label.length() - ".priceBs".length()) + " price BS";
        }
        return label.replace('_', ' ');
    }

    // Shop config rows belonging to the currently selected shop category.
    private List<ConfigRow> shopRows() {
        // An out-of-range selectedShopCategory is clamped to the nearest valid index;
        // shopCategories builds a new array on each call.
        String category = shopCategories()[Math.max(0, Math.min(selectedShopCategory, shopCategories().length - 1))];
        List<ConfigRow> all = configRows("shop");
        List<ConfigRow> rows = new ArrayList<>();
        for (ConfigRow row : all) {
            // Header rows are classified by their label and entry rows by their config key.
            String key = row.header ? row.label : row.entry.key();
            if (shopCategoryForKey(key).equals(category)) rows.add(row);
        }
        return rows;
    }

    private static String[] shopCategories() {
        return new String[]{"Editions", "Stash", "BS Coins", "Special"};
    }

    private static String shopCategoryForKey(String key) {
        // The order of checks matters: any key that contains "edition" is an edition even if it
        // starts with "stash_", and anything unmatched falls to Special.
        if (key.contains("edition")) return "Editions";
        if (key.startsWith("stash_")) return "Stash";
        if (key.startsWith("bs_coins_")) return "BS Coins";
        return "Special";
    }

    private static String formatTime(int seconds) {
        // 125 seconds gives "02:05"; minutes do not roll into hours, so 3700 gives "61:40".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    private static String formatBanDate(long millis) {
        // A new formatter is built on each call and uses the JVM's default time zone.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(millis));
    }

    private static String formatNumber(int n) {
        // Grouping follows the default locale, so 1234567 gives "1,234,567" under an English
        // locale.
        return String.format("%,d", n);
    }

    private static String priceLabel(TraderData.Offer o) {
        // Any currency other than USD or EUR shows the ruble sign, and the number is always
        // priceRubles.
        String prefix = switch (o.currency()) {
            case USD -> "$";
            case EUR -> "€";
            default -> "₽";
        };
        return prefix + formatNumber(o.priceRubles());
    }

    private static String truncate(String s, int maxChars) {
        if (s == null) return "";
        // A 12-character string with maxChars 10 keeps 9 characters plus the ellipsis, for 10 in
        // total.
        return s.length() <= maxChars ? s : s.substring(0, maxChars - 1) + "…";
    }

    private static String trim(double d) {
        // Whole values drop the decimal part: 3.0 gives "3", while 2.5 stays "2.5".
        if (d == Math.floor(d)) return String.valueOf((long) d);
        return String.valueOf(d);
    }

    private static int parseInt(String s, int def) {
        // Catching every exception also covers a null string; surrounding whitespace is ignored
        // before parsing.
        try { return Integer.parseInt(s.trim()); } catch (Exception ex) { return def; }
    }

    private static double parseDoubleSafe(String s, double def) {
        try { return Double.parseDouble(s.trim()); } catch (Exception ex) { return def; }
    }

    private void setStatus(String s, int color) {
        // Every action writes here, and the color picks red for errors and green for sent actions.
        status = s;
        statusColor = color;
    }

}
