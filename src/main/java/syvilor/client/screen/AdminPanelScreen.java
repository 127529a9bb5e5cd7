/*
 * Client-side admin screen that lets an operator inspect and act on the server's players, matches,
 * config, bans and loot tables. Opening it builds the widgets for the current tab and asks the
 * server for a snapshot; the server's reply comes back through updateData, which stores the lists,
 * clamps the player selection, updates the status line and rebuilds. Every rebuild throws away all
 * widgets and builds them again, so text typed into a box lives in a field written by the box's
 * responder and put back with setValue. Buttons hand the chosen values to helper methods or send
 * AdminActionPacket directly, as the raids tab does.
 */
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
/*
 * Builds and draws the barter tab of an admin screen, where a recipe is assembled from required
 * input items, one output item or weapon preset, a count and a level from LL1 to LL4.
 * buildBarterTab creates the widgets: trader buttons, two search boxes, level buttons, a count box
 * and add, save or cancel buttons. Their responders write into the string and scroll fields that
 * renderBarterTab reads every frame. The layout helpers are shared by both methods, so drawn rows
 * and hit areas line up. Changing the trader, the level or the editing state calls rebuild so the
 * widgets are recreated from those fields.
 */
/*
 * Holds the admin panel's client-side form state for the barter and hideout-crafting tabs. Clicks
 * and buttons only change local fields. Saving, removing and resetting send admin packets to the
 * server and do not edit any config here. The server's answer comes back through
 * onBarterConfigUpdated and onCraftingConfigUpdated, which rebuild the screen only while the
 * matching tab is open. In the barter form, editingBarterOfferId decides between adding and
 * updating an offer. In the craft form, newCraftRecipe decides whether a recipe id is generated
 * and an output item is sent.
 */
/*
 * Implements the crafting tab of an admin screen, where hideout crafting recipes are listed on the
 * left and edited on the right. The editor works in two modes: editing an existing built-in or
 * custom recipe selected by id, or composing a new custom recipe (newCraftRecipe). buildCraftTab
 * creates the widgets, which read from and write back to the craft* fields. renderCraftTab redraws
 * the recipe list, the item pickers and the chosen inputs from those same fields every frame.
 * Recipe availability, overrides and custom status come from CraftingConfigManager, and the
 * built-in recipes come from CraftingRecipes.
 */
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
/*
 * Builds and draws the admin panel's Scav, Loot and Shop tabs. Each tab has a build method that
 * adds edit boxes and buttons, and a matching render method that paints row backgrounds, labels
 * and ranges at the same coordinates. Both halves of a tab share the scroll fields and recompute
 * the same geometry (top, bottom, 24-pixel rows, 22-pixel heading), so a change to one layout
 * number must be made in both. Typed text lives in configEditValues and the spawn coordinate
 * fields rather than in the widgets, so it survives widget rebuilds. Buttons send
 * AdminActionPacket requests to the server and post a status line.
 */
/*
 * Client-side admin editor for per-container loot tables: it keeps a local draft of the selected
 * container's entries, lets the admin edit each row's counts and chance, append item, weapon,
 * currency or ammo rows, and then send the whole table to the server. Server data sits in
 * lootTables. loadLootDraft copies the selected container's entries into lootDraft as strings,
 * buildTblTab creates edit widgets bound to those draft objects, renderTblTab paints the lists
 * around them, and handleTblClick maps clicks back to container or picker rows. Build, render and
 * click handling each recompute the same layout from width and height, so a geometry change must
 * be made in all three.
 */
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
/*
 * Client-side admin panel screen that shows the player, match and ban lists it holds in tabs and
 * turns clicks, wheel input and edit boxes into packets sent to the server. Actions go out as
 * AdminActionPacket or AdminShopItemActionPacket, and the screen only sets a pending status
 * message; it does not wait for a reply. Each tab keeps its own scroll offsets, which
 * mouseScrolled nudges by one row per notch. Click handlers repeat the row geometry used when
 * drawing (top 66, 24-pixel rows starting 20 below it), so hit-testing lines up with what was
 * drawn. Typed shop edits are buffered in maps until onShopItemsUpdated discards them.
 */
/*
 * Client admin screen that edits traders' offers and acts on players; it changes nothing locally
 * and sends each change to the server as a packet. On the trade tab, buildTradeTab creates widgets
 * whose responders copy typed text into string fields. renderTradeTab draws the offer list and
 * item picker by hand every frame, clamping scroll and selection. handleTradeClick repeats the
 * same row geometry to turn a click into an offer or item index. Action methods read those fields,
 * validate them, send an AdminTradeActionPacket or AdminActionPacket and post a status line.
 */
/*
 * Player-targeted admin actions read the selected player, send the matching network packet to the
 * server with that player's UUID, then write a confirmation into the shared status and statusColor
 * fields, or an error if no player is selected. The three view actions instead send a view request
 * and replace this screen with a dedicated view screen. Typed values are kept as raw strings and
 * parsed only when an action fires, falling back to defaults. Static helpers format numbers, times
 * and labels, filter the mod's item list, and pick config rows for the scav and shop tabs.
 */
package syvilor.client.screen;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminRequestDataPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;
import syvilor.character.starter.StarterKitConfigManager;
import syvilor.gui.trade.TraderData;
import syvilor.items.firearm.preset.WeaponPreset;
import syvilor.items.firearm.preset.WeaponPresets;
import syvilor.network.admin.AdminStarterKitActionPacket;
import syvilor.trade.BarterConfigManager;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.CraftingRecipe;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutModuleType;
import syvilor.network.admin.AdminBarterActionPacket;
import syvilor.network.admin.AdminCraftingActionPacket;
import syvilor.config.LootTableConfigManager;
import syvilor.loot.LootContainerType;
import syvilor.network.admin.AdminLootTableActionPacket;
import java.util.Arrays;
import syvilor.config.ShopItemConfigManager;
import syvilor.network.admin.AdminShopItemActionPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import syvilor.network.admin.AdminTradeActionPacket;
import syvilor.network.admin.AdminViewCharacterPacket;
import syvilor.network.admin.AdminViewHideoutPacket;
import syvilor.network.admin.AdminViewStashPacket;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.function.Function;

/**
 * Admin panel screen with tabs for players, raids, config, items, bans, trade,
 * kits, barters, crafting, scavs, loot, loot tables and the shop.
 */
public class AdminPanelScreen extends Screen {

    // ── Layout constants ─────────────────────────────────────────────────
    private static final int TAB_SLOT = 40;
    private static final int TAB_W = 39;
    private static final int CONTENT_TOP = 66;
    private static final int LIST_X = 24;
    private static final int LIST_W = 236;
    private static final int ROW_H = 24;

    /**
     * Declaration order sets each tab's place in the strip: drawTabs puts tab i at x = 12 + i *
     * 40, so the thirteenth tab ends at 12 + 12 * 40 + 39 = 531 px.
     */
    private enum Tab { PLAYERS, RAIDS, CONFIG, ITEMS, BANS, TRADE, KIT, BARTER, CRAFT, SCAV, LOOT, TBL, SHOP }
    /**
     * The active tab also decides whether the config-update callbacks rebuild the screen or ignore
     * the update.
     */
    private Tab tab = Tab.PLAYERS;
    /**
     * These start as empty immutable lists, so every tab can draw before data arrives: list loops
     * stop at once and the raids tab shows its empty message.
     */
    private List<AdminDataPacket.PlayerInfo> players = List.of();
    /**
     * These start as empty immutable lists so code that runs before the first snapshot sees no
     * entries instead of null; updateData replaces them whole rather than merging.
     */
    private List<AdminDataPacket.MatchInfo> matches = List.of();

    /**
     * Starts as an empty immutable list, so the stream lookup in renderScavTab works before any
     * entries are present and then shows a spawn count of "0".
     */
    private List<AdminDataPacket.ConfigEntry> configs = List.of();
    private List<AdminDataPacket.BanInfo> bans = List.of();

    /**
     * One LootTableInfo per container, matched to a LootContainerType by containerName; while it
     * is empty, loadLootDraft leaves the draft empty.
     */
    private List<AdminDataPacket.LootTableInfo> lootTables = List.of();

    /**
     * This holds a list position, not a player, and renderPlayersTab compares it with each row's
     * idx to pick the highlight.
     */
    private int selectedPlayer = -1;                 // ผู้เล่นที่เลือกอยู่ใน tab ผู้เล่น (-1 = ไม่ได้เลือก)
    /**
     * Each scroll value is the index of the first visible row; wheel input changes it without
     * bounds, and the bans renderer clamps bansScroll with clampScroll before it is used.
     */
    private int playersScroll  = 0;
    private int itemsScroll = 0;
    private int raidsScroll = 0;
    private int bansScroll = 0;

    /**
     * Index of the first visible row in the Scav config list; it is clamped in buildScavTab before
     * any widgets are placed.
     */
    private int scavScroll = 0;
    /**
     * First visible spawn point row, shown four at a time; it is clamped in both buildScavTab and
     * renderScavTab.
     */
    private int scavSpawnScroll = 0;
    private int lootScroll = 0;
    private int shopScroll = 0;
    /**
     * Index into shopCategories(); the value 3 makes both buildShopTab and renderShopTab hand off
     * to the item tab methods instead of the settings rows.
     */
    private int selectedShopCategory = 0;
    private static final int SHOP_ITEMS_CATEGORY = 3;
    // Shop > Items panel state (search + price/count inputs + scroll)
    private int shopItemSearchScroll = 0;
    private int shopItemListScroll = 0;
    /**
     * Holds the search text and the count and price strings while the widgets are rebuilt; count
     * and price start at 1 and 100.
     */
    private String  shopItemSearchValue = "";
    private String shopItemCountValue = "1";
    private String shopItemPriceValue = "100";
    private Item shopItemSelected = null;
    /**
     * Both maps are keyed by shop item id and hold values the admin typed but has not applied;
     * rows without an entry show the stored count or price.
     */
    private final Map<String, String> shopItemPriceEdits = new HashMap<>();
    private final Map<String, String> shopItemCountEdits = new HashMap<>();
    /**
     * Spawn coordinate text is mirrored here by the edit box responders, so typed values are
     * restored when the boxes are rebuilt.
     */
    private String scavSpawnXValue = "";
    private String scavSpawnYValue = "";
    private String scavSpawnZValue = "";
    /**
     * Ordinal into LootContainerType.values(); currentLootContainer clamps it into range and
     * writes the clamped value back.
     */
    private int selectedLootContainer = 0;
    private int lootContainerScroll = 0;   // left: container list scroll
    private int lootTableScroll = 0;       // center: rows of the current table
    private int lootAddScroll = 0;         // filtered-item picker scroll
    /**
     * Search text and the default min, max and chance for new rows are kept as raw strings so they
     * survive rebuilds; they are only parsed when the table is saved.
     */
    private String lootSearchValue = "";
    private String lootAddMinValue = "1";
    private String lootAddMaxValue = "1";
    private String lootAddChanceValue = "10";
    /**
     * While this is true, updateData does not call loadLootDraft, so a new snapshot on the TBL tab
     * cannot overwrite edits held in lootDraft.
     */
    private boolean lootDirty = false;
    /**
     * Working copy of the selected container's table, edited in place by the row EditBox
     * responders. It leaves the client only through saveLootTable, and lootDirty records that it
     * differs from what was loaded or sent.
     */
    private final List<EditableEntry> lootDraft = new ArrayList<>();

    /**
     * Every field is a mutable String, so an entry can hold half-typed or non-numeric text from an
     * edit box; nothing here checks it.
     */
    private static final class EditableEntry {
        String kind;
        String item;
        String countMin;
        String countMax;
        String chance;

        EditableEntry(String kind, String item, String countMin, String countMax, String chance) {
            this.kind = kind;
            this.item = item;
            this.countMin = countMin;
            this.countMax = countMax;
            this.chance = chance;
        }
    }

    /**
     * Clamps the stored index, e.g. 7 with 5 types becomes 4, and saves it so later reads of
     * selectedLootContainer see the same container.
     */
    private LootContainerType currentLootContainer() {
        List<LootContainerType> types = Arrays.asList(LootContainerType.values());
        selectedLootContainer = Math.max(0, Math.min(selectedLootContainer, types.size() - 1));
        return types.get(selectedLootContainer);
    }

    /**
     * Fills the draft from the first table whose containerName equals the selected enum name,
     * converting counts and chance to strings; with no match the draft stays empty.
     */
    private void loadLootDraft() {
        lootDraft.clear();
        if (lootTables.isEmpty()) return;
        String want = currentLootContainer().name();
        for (AdminDataPacket.LootTableInfo t : lootTables) {
            if (t.containerName().equals(want)) {
                for (AdminDataPacket.LootEntryInfo e : t.entries()) {
                    lootDraft.add(new EditableEntry(
                        e.kind(), e.item(),
                        String.valueOf(e.countMin()), String.valueOf(e.countMax()),
                        String.valueOf(e.chance())));
                }
                return;
            }
        }
    }

    // TBL tab: loot table config
    private int tblEntryTop() { return 66 + 26; }

    /**
     * The picker spans from here to bottom - 58, which is always 34 pixels tall, so it holds 34 /
     * 20 = 1 row at any screen height.
     */
    private int tblAddListTop() { return height - 26 - 92; }

    /**
     * Only the visible draft rows get edit boxes; names, badges and chance labels for those rows
     * are drawn by renderTblTab.
     */
    private void buildTblTab() {
        int top = CONTENT_TOP, px = 278, pw = width - px - 24, bottom = height - 26;
        // An empty draft is refilled from lootTables, while a draft that still has rows is reused,
        // so unsaved edits survive a rebuild.
        if (lootDraft.isEmpty()) loadLootDraft();

        // action row: save / reset the current container's table
        addRenderableWidget(ModButton.modBuilder(Component.literal("บันทึก"),
            b -> saveLootTable()).bounds(px + pw - 108, top, 50, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("รีเซ็ต"),
            b -> resetLootTable()).bounds(px + pw - 54, top, 50, 20).build());

        // edit row widgets for the visible rows only (idx indexes the full draft)
        int rowH = 22;
        // Rows fit between the header and the search/add controls; at height 480, bottom is 454
        // and (454 - 122 - 92) / 22 = 10 rows, with a floor of 1.
        int rowsVisible = Math.max(1, (bottom - 122 - tblEntryTop()) / rowH);
        // Scroll is passed through clampScroll with the draft size before renderTblTab reads it,
        // so render and widgets use the same first row.
        lootTableScroll = clampScroll(lootTableScroll, lootDraft.size(), rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = lootTableScroll + i;
            if (idx >= lootDraft.size()) break;
            EditableEntry e = lootDraft.get(idx);
            // Effectively final copy of the draft index for the delete lambda, which needs the
            // draft position rather than the on-screen slot i.
            int rowIdx = idx;
            int y = tblEntryTop() + 2 + i * rowH;
            // min / max / % chance / delete (name and kind are drawn in render)
            EditBox minBox = new EditBox(font, px + 148, y, 30, 18, Component.literal("min"));
            // Digits only, up to 4 characters; an empty box is accepted here and resolved by
            // clampInt when saving.
            minBox.setMaxLength(4); minBox.setFilter(s -> s.matches("[0-9]*"));
            // setValue runs before setResponder, so filling the box with the stored value does not
            // mark the draft dirty.
            minBox.setValue(e.countMin);
            // The responder writes straight into the captured draft object, so saving needs no
            // separate read of the boxes.
            minBox.setResponder(v -> { e.countMin = v; lootDirty = true; });
            addRenderableWidget(minBox);
            EditBox maxBox = new EditBox(font, px + 182, y, 30, 18, Component.literal("max"));
            maxBox.setMaxLength(4); maxBox.setFilter(s -> s.matches("[0-9]*"));
            maxBox.setValue(e.countMax);
            maxBox.setResponder(v -> { e.countMax = v; lootDirty = true; });
            addRenderableWidget(maxBox);
            EditBox chanceBox = new EditBox(font, px + 216, y, 30, 18, Component.literal("chance"));
            // Three digits allow values up to 999 here; saveLootTable later clamps the chance into
            // 1..100.
            chanceBox.setMaxLength(3); chanceBox.setFilter(s -> s.matches("[0-9]*"));
            chanceBox.setValue(e.chance);
            chanceBox.setResponder(v -> { e.chance = v; lootDirty = true; });
            addRenderableWidget(chanceBox);
            addRenderableWidget(ModButton.modBuilder(Component.literal("ลบ"),
                b -> removeLootEntry(rowIdx)).bounds(px + pw - 56, y, 40, 18).build());
        }

        // bottom controls: search + min/max/% + special buttons + weapon picker
        EditBox search = new EditBox(font, px + 58, bottom - 116, Math.max(120, pw - 240), 18,
            Component.literal("ค้นหาไอเทม"));
        search.setMaxLength(64); search.setHint(Component.literal("ค้นหาไอเทม..."));
        search.setValue(lootSearchValue);
        // Only stores the text; the picker is refiltered from lootSearchValue on each render and
        // click.
        search.setResponder(v -> lootSearchValue = v);
        addRenderableWidget(search);

        // default min / max / % chance (applied to newly added rows)
        EditBox addMin = new EditBox(font, px + 60, bottom - 30, 34, 18, Component.literal("min"));
        addMin.setMaxLength(4); addMin.setFilter(s -> s.matches("[0-9]*"));
        // These defaults are copied into every row added from the picker or the currency and ammo
        // buttons.
        addMin.setValue(lootAddMinValue);
        addMin.setResponder(v -> lootAddMinValue = v);
        addRenderableWidget(addMin);
        EditBox addMax = new EditBox(font, px + 100, bottom - 30, 34, 18, Component.literal("max"));
        addMax.setMaxLength(4); addMax.setFilter(s -> s.matches("[0-9]*"));
        addMax.setValue(lootAddMaxValue);
        addMax.setResponder(v -> lootAddMaxValue = v);
        addRenderableWidget(addMax);
        EditBox addChance = new EditBox(font, px + 142, bottom - 30, 34, 18, Component.literal("chance"));
        addChance.setMaxLength(3); addChance.setFilter(s -> s.matches("[0-9]*"));
        addChance.setValue(lootAddChanceValue);
        addChance.setResponder(v -> lootAddChanceValue = v);
        addRenderableWidget(addChance);

        // special-entry buttons (currency / ammo; weapon = first search result)
        addRenderableWidget(ModButton.modBuilder(Component.literal("₽"),
            b -> addSpecialEntry("RUBLES")).bounds(px + 182, bottom - 30, 30, 18).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("$"),
            b -> addSpecialEntry("USD")).bounds(px + 216, bottom - 30, 34, 18).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("BS"),
            b -> addSpecialEntry("BSCOIN")).bounds(px + 254, bottom - 30, 34, 18).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("กระสุน"),
            b -> addSpecialEntry("AMMO")).bounds(px + 292, bottom - 30, 50, 18).build());
        // Adds a WEAPON row from the first picker match, so the search must already narrow to the
        // wanted gun.
        addRenderableWidget(ModButton.modBuilder(Component.literal("\uD83D\uDD2B+แม็ก"),
            b -> addWeaponEntry()).bounds(px + 346, bottom - 30, 60, 18).build());
    }

    private void renderTblTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = CONTENT_TOP, bottom = height - 26;
        // left: container list (choose container to edit) 
        g.fill(20, top - 4, 264, bottom, 0xFF14181F);
        g.drawString(font, "Container (" + LootContainerType.values().length + ")", 28, top + 4, 0xFFD8A700);   // aligned to entry inset (x+8)
        LootContainerType[] types = LootContainerType.values();
        // Container list rows are 24 pixels tall below a 20-pixel header; at height 480 that is
        // (454 - 66 - 20) / 24 = 15 rows.
        int rowsVisible = Math.max(1, (bottom - top - 20) / 24);
        lootContainerScroll = clampScroll(lootContainerScroll, types.length, rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = lootContainerScroll + i;
            if (idx >= types.length) break;
            LootContainerType t = types[idx];
            int y = top + 20 + i * 24;
            boolean hovered = mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 24;
            boolean selected = idx == selectedLootContainer;
            if (selected || hovered) g.fill(24, y, 260, y + 24, selected ? 0xFF2A3A2A : 0xFF1C212B);
            g.drawString(font, truncate(t.getTitle(), 22), 28, y + 7, selected ? 0xFF55FF55 : 0xFFE5E7EB);
            // The count is looked up in lootTables by the same position as the enum ordinal, and
            // shows 0 when the list is shorter.
            String n = String.valueOf(lootTables.size() > idx ? tableSize(idx) : 0);   // entry count, 0 if no table data
            g.drawString(font, n, 256 - font.width(n), y + 7, 0xFF9CA3AF);   // count right-aligned to edge
        }

        // center: current table entries (draft)
        int px = 278, pw = width - px - 24;
        g.fill(px, top, px + pw, bottom, 0xFF14181F);
        LootContainerType cur = currentLootContainer();
        String title = "ตาราง loot: " + cur.getTitle() + " (" + cur.getGridWidth() + "x" + cur.getGridHeight() + ", " + lootDraft.size() + " รายการ)";
        // The star reflects server data differing from defaults, while the warning below reflects
        // local edits not yet sent; both can appear together.
        if (isLootOverridden(cur)) title += "  ★แก้ไขแล้ว";
        if (lootDirty) title += "  ⚠ยังไม่บันทึก";
        g.drawString(font, truncate(title, 40), px + 4, top + 6, 0xFFD8A700);
        // entry rows
        int rowH = 22;
        // Must match rowsVisible in buildTblTab so these labels line up with the edit boxes
        // created there.
        int entryRows = Math.max(1, (bottom - 122 - tblEntryTop()) / rowH);   // above search+add rows
        for (int i = 0; i < entryRows; i++) {
            int idx = lootTableScroll + i;
            if (idx >= lootDraft.size()) break;
            EditableEntry e = lootDraft.get(idx);
            int y = tblEntryTop() + 2 + i * rowH;
            g.fill(px + 2, y - 1, px + pw - 2, y + rowH - 1, (idx % 2 == 0) ? 0xFF10141B : 0xFF0E1218);
            // kind badge + name (left, shortened before the min/max/%/del widgets at right)
            int badgeColor = badgeColor(e.kind);
            g.fill(px + 6, y + 4, px + 10, y + 12, badgeColor);
            g.drawString(font, truncate(lootEntryName(e), 22), px + 14, y + 4, 0xFFE5E7EB);   // shortened to leave room before the min box
            // An empty chance box shows a bare percent sign instead of a number.
            String chanceLabel = (e.chance != null && !e.chance.isEmpty()) ? e.chance + "%" : "%";
            g.drawString(font, chanceLabel, px + 250, y + 4, 0xFF55FF55);   // chance label right of the chance box
        }

        // item picker, filtered by search (click to add)
        List<Item> addItems = filteredItems(lootSearchValue);
        int addListTop = tblAddListTop();
        // Scroll for the picker is clamped against the current filtered list each frame, since the
        // search text can shrink it between frames.
        int addRows = Math.max(1, (bottom - 58 - addListTop) / 20);     // leaves room for the controls below
        lootAddScroll = clampScroll(lootAddScroll, addItems.size(), addRows);
        g.fill(px + 2, addListTop - 2, px + pw - 2, bottom - 58, 0xFF0E1218);
        for (int i = 0; i < addRows; i++) {
            int idx = lootAddScroll + i;
            if (idx >= addItems.size()) break;
            Item item = addItems.get(idx);
            int y = addListTop + i * 20;
            boolean hovered = mouseX >= px + 2 && mouseX < px + pw - 2 && mouseY >= y && mouseY < y + 20;
            if (hovered) g.fill(px + 2, y, px + pw - 2, y + 20, 0xFF1C212B);
            g.drawString(font, truncate(item.getDescription().getString(), 30), px + 6, y + 5, 0xFFE5E7EB);   // shortened: shows a namespace:id tag after it
            // dim id at right
            ResourceLocation iid = BuiltInRegistries.ITEM.getKey(item);
            // Items without a registry key get an empty tag, and its width is measured from the
            // same string so the right alignment still holds.
            g.drawString(font, iid != null ? iid.toString() : "",
                px + pw - 8 - font.width(iid != null ? iid.toString() : ""), y + 5, 0xFF6B7280);   // right-aligned id tag
        }
    }

    /**
     * Returns 0 for any index outside lootTables rather than throwing.
     */
    private int tableSize(int idx) {
        if (idx >= 0 && idx < lootTables.size()) return lootTables.get(idx).entries().size();
        return 0;
    }

    /**
     * Returns false when no table for t has been received, so a missing table is never shown as
     * edited.
     */
    private boolean isLootOverridden(LootContainerType t) {
        for (AdminDataPacket.LootTableInfo info : lootTables) {
            if (info.containerName().equals(t.name())) {
                // overridden if the current entries differ from the built-in default (field-for-field, order matters)
                List<AdminDataPacket.LootEntryInfo> current = info.entries();
                List<AdminDataPacket.LootEntryInfo> def = new ArrayList<>();
                for (LootTableConfigManager.LootEntry e : LootTableConfigManager.getDefault(t))
                    def.add(new AdminDataPacket.LootEntryInfo(e.kind().name(), e.item(), e.countMin(), e.countMax(), e.chance()));
                return !current.equals(def);
            }
        }
        return false;
    }

    private int badgeColor(String kind) {
        // A null kind is mapped to an empty string because switching on a null String throws
        // NullPointerException; unknown kinds, including ITEM, get the light grey default.
        return switch (kind == null ? "" : kind) {
            case "WEAPON" -> 0xFFD8A700;
            case "AMMO" -> 0xFFFF8844;
            case "RUBLES" -> 0xFF4ADE80;
            case "USD" -> 0xFF86EFAC;
            case "BSCOIN" -> 0xFF55AAFF;
            default -> 0xFFE5E7EB;
        };
    }

    private String lootEntryName(EditableEntry e) {
        // WEAPON and plain item rows resolve their registry id through itemName, while currency
        // and ammo rows use fixed labels and ignore item.
        return switch (e.kind == null ? "" : e.kind) {
            case "RUBLES" -> "₽ เงิน";
            case "USD" -> "$ USD";
            case "BSCOIN" -> "BS โคอิน";
            case "AMMO" -> "กระสุน 7.62x39 (สุ่ม)";
            case "WEAPON" -> itemName(e.item) + " +แม็ก";
            default -> itemName(e.item);
        };
    }

    // ---- click routing for the TBL tab ----
    private void handleTblClick(double mouseX, double mouseY) {
        // Uses the same container list geometry as renderTblTab. A hit switches container and
        // clears lootDirty, then reloads the draft, discarding unsaved edits without a prompt.
        int top = CONTENT_TOP, bottom = height - 26;
        LootContainerType[] types = LootContainerType.values();
        int rowsVisible = Math.max(1, (bottom - top - 20) / 24);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = lootContainerScroll + i;
            if (idx >= types.length) break;
            int y = top + 20 + i * 24;
            if (mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 24) {
                selectedLootContainer = idx;
                lootTableScroll = 0;
                lootDirty = false;
                loadLootDraft();
                rebuild();
                return;
            }
        }
        // item picker -> add as an ITEM entry to the draft
        int px = 278, pw = width - px - 24;
        // Picker hit test repeats the render geometry and the current filter, so the clicked row
        // maps to the same item that was drawn.
        int addListTop = tblAddListTop();
        int addRows = Math.max(1, (bottom - 58 - addListTop) / 20);
        List<Item> addItems = filteredItems(lootSearchValue);
        for (int i = 0; i < addRows; i++) {
            int idx = lootAddScroll + i;
            if (idx >= addItems.size()) break;
            int y = addListTop + i * 20;
            if (mouseX >= px + 2 && mouseX < px + pw - 2 && mouseY >= y && mouseY < y + 20) {
                addLootItem(addItems.get(idx));
                return;
            }
        }
    }

    private void addLootItem(Item item) {
        // The registry id string is stored as the entry's item; an item with no key is ignored and
        // the draft is unchanged.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return;
        lootDraft.add(new EditableEntry("ITEM", id.toString(), lootAddMinValue, lootAddMaxValue, lootAddChanceValue));
        lootDirty = true;
        // The view jumps back to the first row even though the new entry is appended at the end of
        // the draft.
        lootTableScroll = 0;
        rebuild();
    }

    // currency / ammo: no item id
    private void addSpecialEntry(String kind) {
        // Currency and ammo rows carry an empty item and take the current default min, max and
        // chance.
        lootDraft.add(new EditableEntry(kind, "", lootAddMinValue, lootAddMaxValue, lootAddChanceValue));
        lootDirty = true;
        rebuild();
    }

    // weapon entry: takes the first search result
    private void addWeaponEntry() {
        List<Item> items = filteredItems(lootSearchValue);
        // With no search matches nothing is added and a red status message asks for a gun name
        // first.
        if (items.isEmpty()) {
            setStatus("พิมพ์ชื่อปืนในช่องค้นหาแล้วคลิก \uD83D\uDD2B+แม็ก", 0xFFFF5555);
            return;
        }
        Item item = items.get(0);
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return;
        // Weapon rows always get a count of 1..1 regardless of the default min and max boxes; only
        // the chance default applies.
        lootDraft.add(new EditableEntry("WEAPON", id.toString(), "1", "1", lootAddChanceValue));
        lootDirty = true;
        rebuild();
    }

    private void removeLootEntry(int idx) {
        // Guards against an index that no longer exists, since delete buttons hold the index
        // captured at build time.
        if (idx < 0 || idx >= lootDraft.size()) return;
        lootDraft.remove(idx);
        lootDirty = true;
        rebuild();
    }

    /**
     * Serializes each row as kind|item|min|max|chance. For example, min "0", max "3", chance "250"
     * become 1, 3, 100, and min "5" with max "3" saves 5|5 because max is raised to min.
     */
    private void saveLootTable() {
        List<String> entries = new ArrayList<>();
        for (EditableEntry e : lootDraft) {
            int min = clampInt(e.countMin, 1, 999, 1);
            // The fallback for an unusable max is the already clamped min, so a blank max repeats
            // min.
            int max = clampInt(e.countMax, 1, 999, Math.max(1, min));
            if (max < min) max = min;
            int chance = clampInt(e.chance, 1, 100, 10);
            entries.add(e.kind + "|" + (e.item == null ? "" : e.item) + "|" + min + "|" + max + "|" + chance);
        }
        // An empty draft is never sent; the status explains that at least one entry is needed.
        if (entries.isEmpty()) {
            setStatus("ตารางว่าง — ลบทั้งหมดไม่ได้ (ต้องมีอย่างน้อย 1 รายการ)", 0xFFFF5555);
            return;
        }
        PacketDistributor.sendToServer(new AdminLootTableActionPacket(
            AdminLootTableActionPacket.LootTableAction.SET_TABLE, currentLootContainer().name(), entries));
        // Dirty is cleared as soon as the packet is sent, before any reply from the server.
        lootDirty = false;
        setStatus("บันทึกตาราง " + currentLootContainer().getTitle() + "...", 0xFF55FF55);
    }

    private void resetLootTable() {
        // The reset is sent with an empty entry list; the local draft is not cleared or reloaded
        // here.
        PacketDistributor.sendToServer(new AdminLootTableActionPacket(
            AdminLootTableActionPacket.LootTableAction.RESET_TABLE, currentLootContainer().name(), List.of()));
        lootDirty = false;
        setStatus("รีเซ็ตตาราง " + currentLootContainer().getTitle() + "...", 0xFF55FF55);
    }

    private static int clampInt(String s, int min, int max, int def) {
        // Parses with def as the fallback value, then clamps into min..max, e.g. 1500 with bounds
        // 1..999 becomes 999.
        int v = parseInt(s, def);
        return Math.max(min, Math.min(max, v));
    }

    private int selectedTradeTrader = 0;  // index จาก TraderData.getAll()
    private int tradeSide           = 0;   // 0 = SELL (trader sells to player), 1 = BUY (trader buys from player)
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
     * The scroll offsets index the first visible row of each list, and selectedBarterTrader
     * indexes TraderData.getAll(). Picking a trader resets every one of them to 0.
     */
    private int selectedBarterTrader=0;
    /** scroll ของรายการแลกเปลี่ยน */
    private int barterScroll = 0;

    // ──────────────  Barter add-offer state (tab BARTER) ──────────────
    /** scroll ของรายการไอเทมในคอลัมน์ซ้าย */
    private int barterInputScroll = 0;
    /**
     * First visible row of the right-hand output column in the barter add form.
     */
    private int barterAddScroll = 0;
    /**
     * First visible row of the chosen-ingredient list below the two item columns; it indexes into
     * the insertion order of barterInputs.
     */
    private int barterSelectedScroll = 0;
    /**
     * Form values are kept as strings so they survive rebuild. The EditBox responders write them,
     * and buildBarterTab puts them back with setValue.
     */
    private String barterInputSearchValue="";
    /**
     * Kept as raw text and only parsed in addBarterOffer, where the count gets a floor of 1 and
     * the level is clamped to 1..4.
     */
    private String barterOutputCountValue = "1";
    private String barterLevelValue = "1";
    private String barterSearchValue = "";
    /**
     * LinkedHashMap keeps inputs in the order they were first put, so they are listed in that
     * order; a map holds one count per key, so the same key twice never makes a second row.
     */
    private final Map<String, Integer> barterInputs = new LinkedHashMap<>();
    /** ไอเทมสิ่งของที่จะได้ (output) ที่เลือกอยู่ — คลิกจากรายการขวาเพื่อเลือก */
    private net.minecraft.world.item.Item selectedBarterOutputItem = null;
    /**
     * A non-null value puts the form into edit mode, which swaps in save and cancel buttons and
     * highlights the matching offer row.
     */
    private String editingBarterOfferId = null;
    /**
     * An empty string means a plain item; otherwise the preset id is appended after '#'.
     */
    private String selectedBarterOutputPreset = "";

    /**
     * Sums the widths of the earlier trader buttons plus a 4px gap, matching the loop in
     * buildBarterTab. For example, two earlier buttons of width 56 give 24+60+60=144. It stops at
     * the list size for an index past the end.
     */
    private int barterButtonX(int i){int tx=24;List<TraderData.Trader>t=TraderData.getAll();for(int k=0;k<i&&k<t.size();k++)tx+=Math.max(56,font.width(t.get(k).name())+14)+4;return tx;}
    /**
     * Uses the same width rule as buildBarterTab: the text width plus 14, at least 56. An index
     * out of range yields 56.
     */
    private int barterButtonW(int i){List<TraderData.Trader>t=TraderData.getAll();return(i>=0&&i<t.size())?Math.max(56,font.width(t.get(i).name())+14):56;}

    /**
     * The right panel starts at x 278 and fills to 24px from the right edge, and each column takes
     * half of it minus gaps, at least 120. For example, width 854 gives panelW 552 and colW
     * (552-16)/2=268.
     */
    private int barterPanelX(){return 278;}
 private int barterPanelW(){return Math.max(1,width-barterPanelX()-24);}
 private int barterColW(){return Math.max(120,(barterPanelW()-16)/2);}
    /**
     * With colW 268, the second column starts at 278+4+268+8=558.
     */
    private int barterCol2X(){return barterPanelX()+4+barterColW()+8;}
 private int barterListTop(){return 106;}
    /**
     * The item lists stop 132px above the bottom margin, leaving room for the chosen inputs, the
     * level row and the buttons. For example, height 480 gives bottom 322 and (322-106)/20=10
     * rows.
     */
    private int barterListBottom(){return height-26-132;}
 private int barterItemRows(){return Math.max(1,(barterListBottom()-barterListTop())/20);}

    private static String itemId(Item i){return BuiltInRegistries.ITEM.getKey(i).toString();}

    /** ไอเทมสิ่งของฝั่ง output + linked preset id ("" = ดิบ) */
    private record BarterOutputChoice(net.minecraft.world.item.Item item, String presetId, String label) {
        /**
         * Joins item and preset with "#". For example, base "minecraft:stone" with preset "a"
         * gives "minecraft:stone#a"; an empty preset gives the bare item id.
         */
        String outputId() {
            String base = itemId(item);
            return presetId.isEmpty() ? base : base + "#" + presetId;
        }
    }

    /** จัดการการคลิกในแท็บ BARTER */
    private void handleBarterClick(double mouseX, double mouseY) {
        // Click regions come from fixed pixel offsets measured against the screen height; they
        // must stay in step with where the rows are placed.
        int top = CONTENT_TOP;
        int bottom = this.height - 26;

        // ── left panel: existing offer list ─────────────────
        int listTop = top + 40;
        int rowH = 40;
        // For example, height 300 gives bottom 274, and (274 - 6 - 106) / 40 = 4 rows. The max
        // keeps at least one row testable on very short screens.
        int rowsVisible = Math.max(1, (bottom - 6 - listTop) / rowH);
        java.util.List<BarterConfigManager.BarterOffer> offers = currentBarterOffers();

        for (int i = 0; i < rowsVisible; i++) {
            int idx = barterScroll + i;
            if (idx >= offers.size()) break;
            int y = listTop + i * rowH;
            // A row spans x 24..260. The last 26 px, from x 234, act as the remove button, and
            // anywhere else loads the offer into the form. Returning ends the search, so one click
            // hits at most one region.
            if (mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + rowH) {
                int bx = 234;
                if (mouseX >= bx) removeBarterOffer(offers.get(idx).id());   // ปุ่ม "ลบ" / x
                else editBarterOffer(offers.get(idx)); // คลิกแถว = โหลดแก้ไข
                return;
            }
        }

        // ── right panel: add-form layout ─────────────
        int px = barterPanelX();
        int pw = barterPanelW();
        int colW = barterColW();
        int col2x = barterCol2X();
        int listBottom = barterListBottom();
        int itemRows = barterItemRows();

        // ── selected inputs list (below the item columns, scrollable) ───────────────────
        int selRowY = listBottom + 22;
        int selRowH = 18;
        // Rows must fit between selRowY and 58 px above the bottom. On short screens this can be
        // 0, and then no ingredient row is clickable.
        int selVisible = Math.max(0, (bottom - 58 - selRowY) / selRowH);
        java.util.List<String> keys = new java.util.ArrayList<>(barterInputs.keySet());
        for (int i = 0; i < selVisible; i++) {
            int idx = barterSelectedScroll + i;
            if (idx >= keys.size()) break;
            int y = selRowY + i * selRowH;
            if (mouseY >= y && mouseY < y + selRowH) {
                // Three right-aligned buttons: +1 at pw-88..pw-66, -1 at pw-66..pw-42, remove at
                // pw-42..pw-8. A click elsewhere in the row is still consumed by the return below.
                if (mouseX >= px + pw - 88 && mouseX < px + pw - 66) changeBarterInput(keys.get(idx), +1);
                else if (mouseX >= px + pw - 66 && mouseX < px + pw - 42) changeBarterInput(keys.get(idx), -1);
                else if (mouseX >= px + pw - 42 && mouseX < px + pw - 8) removeBarterInput(keys.get(idx));
                return;
            }
        }

        // ── ไอเทมสิ่งของ (ดิบ) — คลิก = เพิ่มเป็นส่วนผสม (คอลัมน์ซ้าย) ─────────────
        java.util.List<net.minecraft.world.item.Item> inItems = filteredItems(barterInputSearchValue);
        for (int i = 0; i < itemRows; i++) {
            int idx = barterInputScroll + i;
            if (idx >= inItems.size()) break;
            int y = listTop + i * 20;
            if (mouseX >= px + 4 && mouseX < px + 4 + colW && mouseY >= y && mouseY < y + 20) {
                addBarterInput(inItems.get(idx));
                return;
            }
        }

        // ── ไอเทมสิ่งของ (output) + preset — คลิก = เลือกเป็น output (คอลัมน์ขวา) ────────
        java.util.List<BarterOutputChoice> outItems = barterOutputChoices();
        for (int i = 0; i < itemRows; i++) {
            int idx = barterAddScroll + i;
            if (idx >= outItems.size()) break;
            int y = listTop + i * 20;
            if (mouseX >= col2x && mouseX < col2x + colW && mouseY >= y && mouseY < y + 20) {
                BarterOutputChoice choice = outItems.get(idx);
                selectedBarterOutputItem = choice.item();
                selectedBarterOutputPreset = choice.presetId();
                return;
            }
        }
    }

    /** สร้าง/อัปเดตเทมเพลต จากฟอร์ม "เพิ่ม" ของ tab BARTER. */
    private void addBarterOffer() {
        // Checks run in order: trader, then ingredients, then output. The first failure shows a
        // red status and returns with the form unchanged.
        TraderData.Trader t = currentBarterTrader();
        if (t == null) { setStatus("ไม่พบเทรดเดอร์", 0xFFFF5555); return; }
        if (barterInputs.isEmpty()) { setStatus("เพิ่มของที่ต้องให้ก่อน (คลิกไอเทมในคอลัมน์ซ้าย)", 0xFFFF5555); return; }
        if (selectedBarterOutputItem == null) { setStatus("เลือกไอเทมที่จะได้ (output) จากคอลัมน์ขวาก่อน", 0xFFFF5555); return; }

        java.util.List<String> inputs = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, Integer> e : barterInputs.entrySet())
            inputs.add(e.getKey() + ":" + Math.max(1, e.getValue()));
        int outCount = Math.max(1, parseInt(barterOutputCountValue, 1));
        // Examples: "0" becomes 1 and "7" becomes 4.
        int minLevel = Math.max(1, Math.min(4, parseInt(barterLevelValue, 1)));

        String outItemId = selectedBarterOutputId();

        // A non-null editing id turns the request into UPDATE_OFFER carrying that id; ADD_OFFER
        // sends an empty id.
        boolean update = editingBarterOfferId != null;
        PacketDistributor.sendToServer(new AdminBarterActionPacket(
                update ? AdminBarterActionPacket.BarterAction.UPDATE_OFFER
                       : AdminBarterActionPacket.BarterAction.ADD_OFFER,
                t.id(), update ? editingBarterOfferId : "", inputs, outItemId, outCount, minLevel));
        // The status only reports that the request was sent. The offer list changes when
        // onBarterConfigUpdated fires.
        setStatus(update ? "บันทึกการแก้ไข recipe..." : "เพิ่ม recipe แลกของ...", 0xFF55FF55);
        // The form clears as soon as the packet goes out, so edit mode ends before the server
        // replies.
        resetBarterForm();
    }

    // ──────────────  Barter form helpers ──────────────

    /** โหลด offer เข้าสู่ฟอร์มเพื่อแก้ไข (เติมของต้องให้ เลือก output เดิม set count/level). */
    private void editBarterOffer(BarterConfigManager.BarterOffer offer) {
        editingBarterOfferId = offer.id();
        barterInputs.clear();
        for (BarterConfigManager.BarterInput in : offer.inputs())
            barterInputs.merge(in.itemId(), in.count(), Integer::sum);
        barterSelectedScroll = 0;
        // The stored output id may carry a preset; it is split into base item and preset. An id
        // that does not parse leaves the output null, and addBarterOffer then refuses to send
        // until a new output is picked.
        String baseId = BarterConfigManager.baseItemId(offer.outputItemId());
        var rl = ResourceLocation.tryParse(baseId);
        selectedBarterOutputItem = rl == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
        String preset = BarterConfigManager.presetId(offer.outputItemId());
        selectedBarterOutputPreset = preset == null ? "" : preset;
        barterOutputCountValue = String.valueOf(offer.outputCount());
        barterLevelValue = String.valueOf(offer.minLevel());
        setStatus("กำลังแก้ไข recipe " + offer.id(), 0xFFD8A700);
        rebuild();
    }

    /** ยกเลิกการแก้ไข → ล้างฟอร์มกลับสู่โหมดเพิ่มสำหรับ recipe ใหม่. */
    private void resetBarterForm() {
        // The count and level text are kept, so they carry over into the next new offer.
        editingBarterOfferId = null;
        barterInputs.clear();
        barterSelectedScroll = 0;
        selectedBarterOutputItem = null;
        selectedBarterOutputPreset = "";
        rebuild();
    }

    /** ลบเทมเพลต. */
    private void removeBarterOffer(String offerId) {
        // Removal needs only the offer id. The trader id, inputs, output and numbers are
        // placeholders.
        PacketDistributor.sendToServer(new AdminBarterActionPacket(
                AdminBarterActionPacket.BarterAction.REMOVE_OFFER, "", offerId,
                java.util.List.of(), "", 0, 0));
        setStatus("ลบ recipe " + offerId + "...", 0xFF55FF55);
    }

    /** รีเฟรช UI เมื่อ config barter ถูกอัปเดต. */
    public void onBarterConfigUpdated() {
        // On other tabs the update is ignored and the barter form state is kept as it is.
        if (tab == Tab.BARTER) rebuild();
    }

    /** สรุปส่วนผสมของ recipe สำหรับ display ("2× Steel + 3× Bullet"). */
    private String barterInputSummary(BarterConfigManager.BarterOffer offer) {
        StringBuilder sb = new StringBuilder();
        for (BarterConfigManager.BarterInput in : offer.inputs()) {
            if (sb.length() > 0) sb.append(" + ");
            // For example, inputs (Steel, 2) and (Bullet, 3) give "2× Steel + 3× Bullet", with
            // each name cut to 10 characters.
            sb.append(in.count()).append("× ").append(truncate(itemName(in.itemId()), 10));
        }
        return sb.toString();
    }

    /**
     * Row positions in the craft list refer to this order, so flipping showDeletedCraftRecipes
     * shifts which recipe each row means.
     */
    private java.util.List<CraftingRecipe> currentCraftRecipes() {
        // Built-in recipes first (disabled ones hidden unless showDeletedCraftRecipes is on), then custom recipes.
        java.util.List<CraftingRecipe> all = new java.util.ArrayList<>();
        for (var base : CraftingRecipes.getAll()) {
            // Only built-in recipes are filtered by enabled state; custom recipes are always
            // listed.
            if (!showDeletedCraftRecipes && !CraftingConfigManager.isEnabled(base.id())) continue;
            all.add(base);
        }
        all.addAll(CraftingConfigManager.getAllCustomRecipes());
        return all;
    }

    private int craftListTop() { return 106; }
    private int craftListBottom() { return this.height - 60; }
    /**
     * Rows are 34 px tall. For example, height 300 gives (240 - 6 - 106) / 34 = 3 rows.
     */
    private int craftListRowsVisible() { return Math.max(1, (craftListBottom() - 6 - craftListTop()) / 34); }
    private int craftOutputListTop() { return 184; }
    private int craftInputListTop() { return newCraftRecipe ? 332 : 210; }
    /**
     * The selected list starts below the input rows: 5 rows in new mode (332 + 100 + 24 = 456) and
     * 8 otherwise (210 + 160 + 24 = 394).
     */
    private int craftSelectedListTop() { return craftInputListTop() + (newCraftRecipe ? 5 : 8) * 20 + 24; }

    /** เลือก recipe จากรายการ แล้วโหลดค่าปัจจุบันเข้าฟอร์มแก้ไข. */
    private void selectCraftRecipe(String recipeId) {
        // Custom recipe: load directly from custom store (not from registry)
        CraftingRecipe display;
        // A custom recipe comes from the custom store and also leaves new-recipe mode. A built-in
        // recipe shows its resolved override, falling back to the base recipe when there is none.
        // An unknown id returns without changing any state.
        if (CraftingConfigManager.isCustom(recipeId)) {
            display = CraftingConfigManager.getCustomRecipe(recipeId);
            if (display == null) return;
            newCraftRecipe = false; selectedCraftOutputItem = null;
        } else {
            var base = CraftingRecipes.byId(recipeId);
            if (base == null) return;
            newCraftRecipe = false; selectedCraftOutputItem = null;
            var resolved = CraftingConfigManager.resolve(base);
            display = resolved != null ? resolved : base;
        }
        selectedCraftRecipeId = recipeId;
        craftModuleIndex = display.module().ordinal();
        craftLevelValue = String.valueOf(display.moduleLevel());
        // Seconds become minutes with a minimum of 1; for example, 150 s shows "2".
        craftDurationValue = String.valueOf(Math.max(1, display.durationSeconds() / 60));
        craftOutputCountValue = String.valueOf(display.getOutputCount());
        // Custom recipes always load as enabled; built-in ones take their stored enabled flag.
        craftEnabledValue = CraftingConfigManager.isCustom(recipeId) || CraftingConfigManager.isEnabled(recipeId);
        craftInputs.clear();
        for (var in : display.inputs()) {
            craftInputs.merge(itemId(in.getItem()), Math.max(1, in.getCount()), Integer::sum);
        }
        // Searches and scrolls reset so every list starts at the top for the newly loaded recipe.
        craftSearchValue = "";
        craftOutputSearchValue = "";
        craftAddScroll = 0;
        craftInputScroll = 0;
        craftOutputScroll = 0;
    }

    /** start a fresh custom-recipe creation form. */
    private void startNewCraftRecipe() {
        newCraftRecipe = true;
        selectedCraftRecipeId = null;
        selectedCraftOutputItem = null;
        craftModuleIndex = 0;
        craftLevelValue = "1";
        craftDurationValue = "1";
        craftOutputCountValue = "1";
        craftEnabledValue = true;
        craftInputs.clear();
        craftSearchValue = "";
        craftOutputSearchValue = "";
        craftAddScroll = 0;
        craftInputScroll = 0;
        craftOutputScroll = 0;
        // selectCraftRecipe does not rebuild, so callers that need a refresh must rebuild
        // themselves, as onCraftingConfigUpdated does.
        rebuild();
    }

    /** บันทึก recipe. new recipe → custom_&lt;ts&gt;; existing → บันทึกด้วย id เดิม. */
    private void saveCraftRecipe() {
        HideoutModuleType[] committedModules = HideoutModuleType.values();
        // The module index is clamped into the enum range, and the level is capped at that
        // module's max. For example, level "9" on a module whose max is 3 saves as 3.
        int committedModuleIndex = Math.max(0, Math.min(craftModuleIndex, committedModules.length - 1));
        HideoutModuleType committedModule = committedModules[committedModuleIndex];
        int level = Math.max(1, Math.min(parseInt(craftLevelValue, 1), committedModule.getMaxLevel()));
        // Minutes become seconds, so "5" is sent as 300.
        int duration = Math.max(1, parseInt(craftDurationValue, 1)) * 60;
        int outCount = Math.max(1, parseInt(craftOutputCountValue, 1));
        java.util.List<String> inputs = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, Integer> e : craftInputs.entrySet())
            inputs.add(e.getKey() + ":" + Math.max(1, e.getValue()));

        // Determine recipeId and output item
        String recipeId; String outItemId = "";
        if (newCraftRecipe) {
            if (selectedCraftOutputItem == null) { setStatus("เลือกไอเทมที่จะได้ (output) ก่อน", 0xFFFF5555); return; }
            // The id is "custom_" plus the current time in milliseconds. The mode stays on after
            // saving, so saving again creates another custom recipe.
            recipeId = "custom_" + System.currentTimeMillis();
            outItemId = itemId(selectedCraftOutputItem);
        } else {
            if (selectedCraftRecipeId == null) { setStatus("เลือก recipe จากรายการซ้ายก่อน", 0xFFFF5555); return; }
            recipeId = selectedCraftRecipeId;
        }
        // The form is not cleared after saving, unlike in the barter tab.
        PacketDistributor.sendToServer(new AdminCraftingActionPacket(
                AdminCraftingActionPacket.CraftingAction.SET_RECIPE,
                recipeId, craftEnabledValue, committedModule.getSerializedName(), level, duration, inputs, outCount, outItemId));
        setStatus("บันทึก recipe " + recipeId + "...", 0xFF55FF55);
    }

    /** ลบ recipe ที่เลือก. */
    private void deleteCraftRecipe() {
        if (selectedCraftRecipeId == null) { setStatus("เลือก recipe จากรายการซ้ายก่อน", 0xFFFF5555); return; }
        String deletedId = selectedCraftRecipeId;
        // Deleting needs only the id; the enabled flag, module, level, duration, inputs and count
        // are placeholders.
        PacketDistributor.sendToServer(new AdminCraftingActionPacket(
                AdminCraftingActionPacket.CraftingAction.DELETE_RECIPE, deletedId, true, "", 1, 60,
                java.util.List.of(), 1, ""));

        // ล้างการเลือก
        selectedCraftRecipeId = null;
        // Only the selection and mode are cleared here; the other form fields keep the deleted
        // recipe's values.
        newCraftRecipe = false;
        setStatus("ลบ recipe " + deletedId + "...", 0xFF55FF55);
    }

    /** รีเซ็ต recipe ที่เลือก. */
    private void resetCraftRecipe() {
        if (selectedCraftRecipeId == null) { setStatus("เลือก recipe จากรายการซ้ายก่อน", 0xFFFF5555); return; }
        // The selection is kept, so onCraftingConfigUpdated reloads the reset values into the form
        // when the server's update arrives.
        PacketDistributor.sendToServer(new AdminCraftingActionPacket(
                AdminCraftingActionPacket.CraftingAction.RESET_RECIPE, selectedCraftRecipeId,
                true, "", 1, 60, java.util.List.of(), 1, ""));
        setStatus("รีเซ็ต recipe " + selectedCraftRecipeId + "...", 0xFF55FF55);
    }

    private void toggleCraftRecipe(String recipeId) {
        // Reloading first means the save carries the recipe's stored settings with only the
        // enabled flag flipped, and any unsaved edits in the form are lost.
        selectCraftRecipe(recipeId);
        craftEnabledValue = !craftEnabledValue;
        saveCraftRecipe();
    }

    /** รีเฟรช UI เมื่อ config crafting ถูกอัปเดต. */
    public void onCraftingConfigUpdated() {
        if (tab == Tab.CRAFT) {
            // Reloading pulls the server's values into the form and overwrites unsaved edits. If
            // the recipe no longer exists, selectCraftRecipe returns early and the selection
            // stays.
            if (selectedCraftRecipeId != null) selectCraftRecipe(selectedCraftRecipeId);
            rebuild();
        }
    }

    /**
     * Lists presets first, then plain items from filteredItems. The query is trimmed and
     * lowercased, and a preset matches on its display name, preset id or base item id.
     */
    private List<BarterOutputChoice> barterOutputChoices(){
        List<BarterOutputChoice> choices=new ArrayList<>();
        String q=barterSearchValue==null?"":barterSearchValue.trim().toLowerCase();
        for(WeaponPreset p:WeaponPresets.all()){
            ResourceLocation id=ResourceLocation.tryParse(p.baseItemId());
            // A preset whose base id does not parse, or resolves to air, is skipped so it never
            // appears as a choice.
            Item item=id==null?null:BuiltInRegistries.ITEM.get(id);
            if(item==null||item==Items.AIR)continue;
            if(!q.isEmpty()&&!p.displayName().toLowerCase().contains(q)&&!p.id().toLowerCase().contains(q)&&!p.baseItemId().toLowerCase().contains(q))continue;
            choices.add(new BarterOutputChoice(item,p.id(),p.displayName()));
        }
        for(Item item:filteredItems(barterSearchValue)){
            choices.add(new BarterOutputChoice(item,"",item.getDescription().getString()));
        }
        return choices;
    }

    private String selectedBarterOutputId(){
        if(selectedBarterOutputItem==null)return "";
        String base=itemId(selectedBarterOutputItem);
        return selectedBarterOutputPreset.isEmpty()?base:base+"#"+selectedBarterOutputPreset;
    }

    /**
     * Clicking the same item again adds 1 to its count instead of creating a second entry.
     */
    private void addBarterInput(Item item){barterInputs.merge(itemId(item),1,Integer::sum);setStatus("เพิ่ม "+item.getDescription().getString()+" เป็นของที่ต้องให้",-11141291);}
    /**
     * Clamps the count to 1..999, so "-" on a count of 1 leaves it at 1; only removeBarterInput
     * drops an entry. Unknown ids are ignored.
     */
    private void changeBarterInput(String itemId,int delta){barterInputs.computeIfPresent(itemId,(k,v)->Math.max(1,Math.min(999,v+delta)));}
    /**
     * Pulls the scroll offset back into 0..size-1 so the list does not start past its end after
     * the removal.
     */
    private void removeBarterInput(String itemId){barterInputs.remove(itemId);barterSelectedScroll=Math.max(0,Math.min(barterSelectedScroll,Math.max(0,barterInputs.size()-1)));}

    /**
     * The button height is fixed at 18, and the hover color replaces bg.
     */
    private void drawMiniBtn(GuiGraphics g,int x,int y,int w,String label,int bg,int mx,int my){boolean hover=mx>=x&&mx<x+w&&my>=y&&my<y+18;g.fill(x,y,x+w,y+18,hover?-12303292:bg);g.drawCenteredString(font,label,x+w/2,y+4,-1118482);}

    /**
     * Widget positions here must match the drawing math in renderBarterTab.
     */
    private void buildBarterTab(){
        int top=66, px=278, pw=width-px-24; int bottom=height-26;
        List<TraderData.Trader> traders=TraderData.getAll(); int tx=24;
        for(int i=0;i<traders.size();i++){int idx=i;int bw=Math.max(56,font.width(traders.get(i).name())+14);
            // Switching trader clears the whole form, including edit mode, before rebuilding.
            addRenderableWidget(ModButton.modBuilder(Component.literal(traders.get(i).name()),b->{selectedBarterTrader=idx;barterScroll=0;barterInputScroll=0;barterAddScroll=0;barterSelectedScroll=0;barterInputs.clear();selectedBarterOutputItem=null;selectedBarterOutputPreset="";editingBarterOfferId=null;rebuild();}).bounds(tx,top,bw,20).build()); tx+=bw+4;}
        int colW=barterColW(); int col2x=barterCol2X();
        EditBox inSearch=new EditBox(font,px+4,top+16,colW-4,20,Component.literal("ค้นหา input")); inSearch.setMaxLength(64); inSearch.setHint(Component.literal("ค้นหาไอเทมที่จะต้องให้...")); inSearch.setValue(barterInputSearchValue); inSearch.setResponder(v->barterInputSearchValue=v); addRenderableWidget(inSearch);
        EditBox outSearch=new EditBox(font,col2x,top+16,colW-4,20,Component.literal("ค้นหา output")); outSearch.setMaxLength(64); outSearch.setHint(Component.literal("ค้นหาไอเทมที่จะได้...")); outSearch.setValue(barterSearchValue); outSearch.setResponder(v->barterSearchValue=v); addRenderableWidget(outSearch);
        int llRowY=bottom-54; int llStartX=px+34;
        // Level buttons are spaced 38px apart. The chosen level is stored as a string and
        // underlined by renderBarterTab.
        for(int lv=1;lv<=4;lv++){int level=lv;
            addRenderableWidget(ModButton.modBuilder(Component.literal("LL"+lv),b->{barterLevelValue=String.valueOf(level);rebuild();}).bounds(llStartX+(lv-1)*38,llRowY,36,20).build());}
        // The filter accepts digits only, including the empty string, up to 6 characters.
        EditBox outCount=new EditBox(font,llStartX+152+10,llRowY,44,20,Component.literal("x")); outCount.setMaxLength(6); outCount.setFilter(s->s.matches("[0-9]*")); outCount.setValue(barterOutputCountValue); outCount.setResponder(v->barterOutputCountValue=v); addRenderableWidget(outCount);
        if(editingBarterOfferId!=null){
            addRenderableWidget(ModButton.modBuilder(Component.literal("บันทึกแก้ไข"),b->addBarterOffer()).bounds(px+pw-116,bottom-30,112,20).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("ยกเลิก"),b->resetBarterForm()).bounds(px+pw-180,bottom-30,60,20).build());
        } else {
            addRenderableWidget(ModButton.modBuilder(Component.literal("เพิ่ม Recipe"),b->addBarterOffer()).bounds(px+pw-116,bottom-30,112,20).build());
        }
    }

    private void renderBarterTab(GuiGraphics g, int mouseX, int mouseY){
        int top=66; int bottom=height-26; int px=278; int pw=width-px-24;
        int ax=barterButtonX(selectedBarterTrader); int aw=barterButtonW(selectedBarterTrader);
        g.fill(ax,top+20,ax+aw,top+21,-4684277);
        g.fill(20,top+24,264,bottom,-15460321);
        g.drawString(font,"Recipes แลกของ",28,top+26,-2578688);
        List<BarterConfigManager.BarterOffer> offers=currentBarterOffers(); int listTop=top+40;
        int rowH=40;
        // The scroll is clamped every frame because the offer list can shrink between frames.
        int rowsVisible=Math.max(1,(bottom-6-listTop)/rowH); barterScroll=clampScroll(barterScroll,offers.size(),rowsVisible);
        for(int i=0;i<rowsVisible;i++){int idx=barterScroll+i;if(idx>=offers.size())break;BarterConfigManager.BarterOffer o=offers.get(idx);int y=listTop+i*rowH;
            // The offer being edited keeps its highlight whether or not it is hovered.
            boolean hovered=mouseX>=24&&mouseX<260&&mouseY>=y&&mouseY<y+rowH; boolean editing=o.id().equals(editingBarterOfferId);
            g.fill(24,y,260,y+rowH,editing?-12965350:hovered?-14933717:-15723493);
            g.drawString(font,truncate(barterInputSummary(o),26),28,y+6,-1710101);
            g.drawString(font,"→ "+truncate(itemName(o.outputItemId()),14)+" x"+o.outputCount(),28,y+19,-11870592);
            String llBadge="LL"+o.minLevel(); g.drawString(font,llBadge,256-font.width(llBadge),y+19,-2578688);
            // Each row's delete button sits at x 234, 22 wide, in the top 16px of the row.
            int bx=234; boolean btnHover=mouseX>=bx&&mouseX<bx+22&&mouseY>=y+2&&mouseY<y+18;
            g.fill(bx,y+2,bx+22,y+18,btnHover?-8766661:-10867925); g.drawCenteredString(font,"ลบ",bx+11,y+5,-21846);}
        if(offers.isEmpty()) g.drawString(font,"ยังไม่มี recipe — เพิ่มทางขวา",28,listTop+6,-9735552);
        else g.drawString(font,"คลิก recipe เพื่อแก้ไข",256-font.width("คลิก recipe เพื่อแก้ไข"),top+26,-9735552);

        int colW=barterColW(); int col2x=barterCol2X(); int listBottom=barterListBottom(); int itemRows=barterItemRows();
        g.fill(px,top,px+pw,bottom,-15460321);
        g.drawString(font,editingBarterOfferId!=null?"แก้ไข recipe — ของที่ต้องให้":"ของที่ต้องให้ (คลิกเพิ่ม)",px+4,top+2,-2578688);
        g.drawString(font,"จะได้ (คลิกเลือก)",col2x,top+2,-2578688);
        // The input column uses the same top, row height and row count as the output column, so
        // the two stay aligned.
        List<Item> inItems=filteredItems(barterInputSearchValue); barterInputScroll=clampScroll(barterInputScroll,inItems.size(),itemRows);
        for(int i=0;i<itemRows;i++){int idx=barterInputScroll+i;if(idx>=inItems.size())break;Item item=inItems.get(idx);int y=listTop+i*20;String id=itemId(item);boolean added=barterInputs.containsKey(id);boolean hovered=mouseX>=px+4&&mouseX<px+4+colW&&mouseY>=y&&mouseY<y+20;
            g.fill(px+4,y,px+4+colW,y+20,added?-14730710:hovered?-14933717:-15855080);
            g.drawString(font,truncate(item.getDescription().getString(),16),px+8,y+5,added?-11870592:-1710101); if(added){String cnt="x"+String.valueOf(barterInputs.get(id));g.drawString(font,cnt,px+4+colW-8-font.width(cnt),y+5,-11870592);}}
        if(inItems.isEmpty())g.drawString(font,"ไม่พบไอเทม",px+8,listTop+6,-9735552);
        // The selected id is computed once per frame and compared with each choice's outputId.
        List<BarterOutputChoice> outItems=barterOutputChoices(); barterAddScroll=clampScroll(barterAddScroll,outItems.size(),itemRows); String selectedOutId=selectedBarterOutputId();
        for(int i=0;i<itemRows;i++){int idx=barterAddScroll+i;if(idx>=outItems.size())break;BarterOutputChoice choice=outItems.get(idx);int y=listTop+i*20;boolean selItem=choice.outputId().equals(selectedOutId);boolean hovered=mouseX>=col2x&&mouseX<col2x+colW&&mouseY>=y&&mouseY<y+20;
            g.fill(col2x,y,col2x+colW,y+20,selItem?-12965350:hovered?-14933717:-15855080);
            boolean isPreset=!choice.presetId().isEmpty();
            g.drawString(font,truncate(choice.label(),16),col2x+4,y+5,selItem?-2578688:isPreset?-7686920:-1710101);
            String id=choice.outputId(); g.drawString(font,id,col2x+colW-6-font.width(id),y+5,-9735552);}
        if(outItems.isEmpty())g.drawString(font,"ไม่พบไอเทม",col2x+4,listTop+6,-9735552);

        int selLabelY=listBottom+2; g.drawString(font,"ของที่ต้องให้ใน recipe ("+barterInputs.size()+"):",px+4,selLabelY,-6511697);
        if(!barterInputs.isEmpty()) g.drawString(font,"+/- ปรับจำนวน, ลบ = เอาออก",px+4,selLabelY+10,-9735552);
        int selRowY=listBottom+22; int selRowH=18;
        // Fits 18px rows between listBottom+22 and 58px above the bottom. On short screens this
        // can be 0, and then no rows are drawn.
        int selVisible=Math.max(0,(bottom-58-selRowY)/selRowH);
        List<String> keys=new ArrayList<>(barterInputs.keySet()); barterSelectedScroll=clampScroll(barterSelectedScroll,keys.size(),selVisible);
        for(int i=0;i<selVisible;i++){int idx=barterSelectedScroll+i;if(idx>=keys.size())break;String key=keys.get(idx);int y=selRowY+i*selRowH;
            g.fill(px+4,y,px+pw-4,y+selRowH,-15855080); String name=truncate(itemName(key),18); g.drawString(font,name,px+8,y+5,-1710101);
            g.drawString(font,"x"+String.valueOf(barterInputs.get(key)),px+8+font.width(name)+6,y+5,-11870592);
            // The "+", "-" and delete buttons sit 88, 66 and 42px left of the panel's right edge.
            drawMiniBtn(g,px+pw-88,y,20,"+",-14005718,mouseX,mouseY);
            drawMiniBtn(g,px+pw-66,y,20,"-",-11912662,mouseX,mouseY);
            drawMiniBtn(g,px+pw-42,y,34,"ลบ",-9819606,mouseX,mouseY);}
        if(barterInputs.isEmpty()) g.drawString(font,"ยังไม่มีของที่ต้องให้ — คลิกไอเทมในคอลัมน์ซ้ายเพื่อเพิ่ม",px+8,selRowY,-9735552);
        int llRowY=bottom-54; int llStartX=px+34;
        g.drawString(font,"LL:",px+4,llRowY+5,-6511697);
        // The level is clamped to 1..4, so the underline always falls under one of the four
        // buttons.
        int curLL=Math.max(1,Math.min(4,parseInt(barterLevelValue,1))); int llBtnX=llStartX+(curLL-1)*38;
        g.fill(llBtnX,llRowY+20,llBtnX+36,llRowY+21,-4684277);
        // The "x" label sits in the gap between the last level button, which ends at llStartX+150,
        // and the count box at llStartX+162.
        g.drawString(font,"x",llStartX+152+2,llRowY+5,-6511697);
        // The hint shows the count text exactly as typed, which may be empty.
        String addHint=selectedBarterOutputItem!=null?"จะได้: "+truncate(itemName(selectedBarterOutputId()),20)+" x"+barterOutputCountValue:"เลือกของที่จะได้จากคอลัมน์ขวา";
        g.drawString(font,addHint,px+4,bottom-26,selectedBarterOutputItem!=null?-11870592:-6511697);
    }

    // ===== Crafting tab state =====
    private int craftScroll = 0;
    /**
     * Scroll offset of the input-item picker; craftScroll belongs to the left recipe list and
     * craftInputScroll to the list of chosen inputs.
     */
    private int craftAddScroll = 0;
    /**
     * Every scroll offset is re-clamped on each render, so a stale value left after a list shrinks
     * or a search changes is corrected before use.
     */
    private int craftInputScroll = 0;
    /**
     * Filter text passed to filteredItems for the ingredient picker.
     */
    private String craftSearchValue = "";
    private String selectedCraftRecipeId = null;    // builtin id OR custom id being edited

    /**
     * Index into HideoutModuleType.values(). It is set from the module's ordinal when a recipe
     * loads and clamped into range again on save.
     */
    private int craftModuleIndex = 0;
    /**
     * The level, duration and output-count fields stay strings because their edit boxes accept an
     * empty value; each box only admits digits.
     */
    private String craftLevelValue = "1";
    /**
     * Holds minutes. Loading divides stored seconds by 60 with a minimum of 1, and saving
     * multiplies by 60, so a 90-second recipe shows "1" and saves back as 60 seconds.
     */
    private String craftDurationValue = "60";
    private String craftOutputCountValue = "1";
    private boolean craftEnabledValue = true;
    /**
     * Maps item id to quantity. LinkedHashMap keeps insertion order, which lets handleCraftClick
     * copy the keys into a list and map a clicked row to a key by position.
     */
    private final Map<String, Integer> craftInputs = new LinkedHashMap<>();

    /**
     * Besides the save behaviour, this flag moves the input list down from y 210 to 332 to make
     * room for the output picker.
     */
    private boolean newCraftRecipe = false; // mode: true = create from scratch
    private int craftOutputScroll = 0;
    private String craftOutputSearchValue = "";
    /**
     * Read only when newCraftRecipe is set; saving an existing recipe sends an empty output id
     * instead.
     */
    private net.minecraft.world.item.Item selectedCraftOutputItem = null;
    private boolean showDeletedCraftRecipes = false; // toggle: show/hide disabled built-in recipes in left panel

    private void buildCraftTab() {
        // The right editor panel starts at x=278 and takes the remaining width less a 24px margin;
        // at a width of 854, pw = 854 - 278 - 24 = 552.
        int top = CONTENT_TOP, px = 278, pw = width - px - 24, bottom = height - 26;
        // Module / level / duration / output row
        addRenderableWidget(ModButton.modBuilder(Component.literal("◀"), b -> cycleCraftModule(-1))
                .bounds(px + 52, top + 24, 20, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("▶"), b -> cycleCraftModule(1))
                .bounds(px + 240, top + 24, 20, 20).build());
        // Each edit box is seeded from its field and its responder writes back, so the typed text
        // lives in the field and survives a rebuild that recreates the widgets.
        EditBox level = new EditBox(font, px + 44, top + 50, 36, 20, Component.literal("level"));
        // The digit-only filter also admits the empty string, and the max length of 3 caps the
        // level text at 999.
        level.setMaxLength(3); level.setFilter(s -> s.matches("[0-9]*")); level.setValue(craftLevelValue);
        level.setResponder(v -> craftLevelValue = v);
        addRenderableWidget(level);
        EditBox duration = new EditBox(font, px + 148, top + 50, 52, 20, Component.literal("duration"));
        duration.setMaxLength(6); duration.setFilter(s -> s.matches("[0-9]*")); duration.setValue(craftDurationValue);
        duration.setResponder(v -> craftDurationValue = v);
        addRenderableWidget(duration);
        EditBox outCount = new EditBox(font, px + 252, top + 50, 40, 20, Component.literal("count"));
        outCount.setMaxLength(4); outCount.setFilter(s -> s.matches("[0-9]*")); outCount.setValue(craftOutputCountValue);
        outCount.setResponder(v -> craftOutputCountValue = v);
        addRenderableWidget(outCount);

        // The enable toggle exists only when editing an existing recipe; it flips the flag and
        // rebuilds so the button label follows the new state.
        if (!newCraftRecipe) {
            addRenderableWidget(ModButton.modBuilder(Component.literal(craftEnabledValue ? "เปิดใช้งาน" : "ปิดใช้งาน"), b -> { craftEnabledValue = !craftEnabledValue; rebuild(); })
                    .bounds(px + 4, top + 76, 110, 20).build());
        }

        // New-recipe output picker search (the chosen output is picked from the list below)
        if (newCraftRecipe) {
            // The output search box is added only while composing a new recipe; its matches are
            // listed by renderCraftTab and picked from there.
            EditBox outSearch = new EditBox(font, px + 4, top + 94, pw - 16, 20, Component.literal("ค้นหา output"));
            outSearch.setMaxLength(64); outSearch.setHint(Component.literal("ค้นหาไอเทมที่จะได้...")); outSearch.setValue(craftOutputSearchValue);
            outSearch.setResponder(v -> craftOutputSearchValue = v);
            addRenderableWidget(outSearch);
        }
        // Input-item picker search
        int inputSearchY = newCraftRecipe ? top + 242 : top + 120;
        // In compose mode the output picker sits above, so the input search moves down from
        // top+120 to top+242, matching the label and row offsets used in renderCraftTab.
        EditBox inSearch = new EditBox(font, px + 4, inputSearchY, pw - 16, 20, Component.literal("ค้นหา input"));
        inSearch.setMaxLength(64); inSearch.setHint(Component.literal("ค้นหาไอเทมวัตถุดิบ...")); inSearch.setValue(craftSearchValue);
        inSearch.setResponder(v -> craftSearchValue = v);
        addRenderableWidget(inSearch);

        // The clear-all button is added only when there are inputs, and it resets the chosen-list
        // scroll together with the map.
        if (!craftInputs.isEmpty()) {
            int colW = pw - 16;
            // The button is placed 18px above the chosen-inputs list and right-aligned in the
            // column: x = px + 4 + colW - 66.
            addRenderableWidget(ModButton.modBuilder(Component.literal("ลบทั้งหมด"), b -> { craftInputs.clear(); craftInputScroll = 0; rebuild(); })
                    .bounds(px + 4 + colW - 66, craftSelectedListTop() - 18, 62, 16).build());
        }

        // Add new custom recipe (left list header)
        addRenderableWidget(ModButton.modBuilder(Component.literal("+ เพิ่ม Recipe ใหม่"), b -> startNewCraftRecipe())
                .bounds(24, height - 54, 236, 20).build());

        // Toggle showing deleted built-in recipes so they can be re-enabled
        addRenderableWidget(ModButton.modBuilder(
                Component.literal(showDeletedCraftRecipes ? "แสดงที่ถูกลบ: เปิด" : "แสดงที่ถูกลบ: ปิด"),
                b -> { showDeletedCraftRecipes = !showDeletedCraftRecipes; rebuild(); })
                .bounds(24, height - 30, 236, 20).build());

        // Save / cancel or reset / delete
        addRenderableWidget(ModButton.modBuilder(Component.literal("บันทึก Recipe"), b -> saveCraftRecipe())
                .bounds(px + pw - 316, bottom - 30, 104, 20).build());
        // The bottom-right row depends on the mode: compose mode gets save plus a cancel that only
        // clears newCraftRecipe, and edit mode gets save, reset and delete.
        if (newCraftRecipe) {
            addRenderableWidget(ModButton.modBuilder(Component.literal("ยกเลิก"), b -> { newCraftRecipe = false; rebuild(); })
                    .bounds(px + pw - 104, bottom - 30, 104, 20).build());
        } else {
            addRenderableWidget(ModButton.modBuilder(Component.literal("รีเซ็ตค่าเริ่มต้น"), b -> resetCraftRecipe())
                    .bounds(px + pw - 210, bottom - 30, 104, 20).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("ลบ Recipe"), b -> deleteCraftRecipe())
                    .bounds(px + pw - 104, bottom - 30, 104, 20).build());
        }
    }

    private void cycleCraftModule(int delta) {
        HideoutModuleType[] modules = HideoutModuleType.values();
        // Adding the length before the second modulo keeps a negative step in range: with 4
        // modules, index 0 and delta -1 give ((-1 % 4) + 4) % 4 = 3.
        craftModuleIndex = ((craftModuleIndex + delta) % modules.length + modules.length) % modules.length;
        int max = modules[craftModuleIndex].getMaxLevel();
        // The level is clamped to 1..max of the new module, so with a level of 7 and a max of 3 it
        // becomes max(1, min(7, 3)) = 3.
        craftLevelValue = String.valueOf(Math.max(1, Math.min(parseInt(craftLevelValue, 1), max)));
        rebuild();
    }

    private void renderCraftTab(GuiGraphics g, int mouseX, int mouseY) {
        // Left: scrollable recipe list (built-ins with availability state + custom ones)
        int top = CONTENT_TOP, bottom = height - 26;
        int px = 278, pw = width - px - 24;
        g.fill(20, top + 24, 264, bottom, -15460321);
        g.drawString(font, "Recipes (Hideout crafting)", 28, top + 26, -2578688);
        List<CraftingRecipe> recipes = currentCraftRecipes();
        int listTop = craftListTop(), rowsVisible = craftListRowsVisible();
        // The scroll is clamped against the current list size before indexing, so rows past the
        // end are never read.
        craftScroll = clampScroll(craftScroll, recipes.size(), rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = craftScroll + i;
            if (idx >= recipes.size()) break;
            CraftingRecipe base = recipes.get(idx);
            CraftingRecipe resolved = CraftingConfigManager.resolve(base); // null == disabled
            boolean enabled = resolved != null;
            boolean overridden = CraftingConfigManager.getOverride(base.id()) != null;
            boolean isCustom = CraftingConfigManager.isCustom(base.id());
            boolean selected = base.id().equals(selectedCraftRecipeId);
            // Recipe rows are 34px tall; the hover test below uses the same span so the highlight
            // matches the row.
            int y = listTop + i * 34;
            boolean hovered = mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 34;
            g.fill(24, y, 260, y + 34, selected ? -14274497 : hovered ? -14933717 : -15723493);
            if (selected) g.fill(24, y, 260, y + 1, -4684277);
            // A disabled recipe has a null resolved value, so its row falls back to the base
            // recipe's data and uses the dimmed text colour.
            CraftingRecipe display = enabled ? resolved : base;
            g.drawString(font, truncate(display.output().getHoverName().getString(), 22), 28, y + 4, enabled ? -1710101 : -9735552);
            String info = truncate(display.module().getDisplayName(), 10) + " Lv." + display.moduleLevel() + " • " + CraftingRecipes.formatMinutes(display.durationSeconds());
            g.drawString(font, info, 28, y + 17, -6511697);
            // Badge priority is disabled, then overridden, then custom; a disabled custom recipe
            // therefore shows only the disabled badge.
            String badge = !enabled ? "ปิด" : overridden ? "แก้ไข" : isCustom ? "custom" : "";
            // The colour is chosen by a different order than the text: an enabled custom recipe
            // that is also overridden shows the overridden label in the custom colour.
            int badgeColor = !enabled ? -38037 : isCustom ? -6572076 : -11870592;
            if (!badge.isEmpty()) g.drawString(font, badge, 256 - font.width(badge), y + 4, badgeColor);
        }
        if (recipes.isEmpty()) g.drawString(font, "ไม่มี recipe", 28, listTop + 6, -9735552);

        // Right: editor
        g.fill(px, top, px + pw, bottom, -15460321);
        int colW = pw - 16;
        // display is assigned only in the edit branch, and the header draw that uses it is inside
        // that branch too.
        CraftingRecipe display;
        if (newCraftRecipe) {
            g.drawString(font, "เพิ่ม Recipe ใหม่", px + 4, top + 4, -1710101);
            g.drawString(font, "§7Output: §f" + (selectedCraftOutputItem == null ? "— ยังไม่ได้เลือก —"
                    : truncate(selectedCraftOutputItem.getDescription().getString(), 24)), px + 4, top + 16, -1710101);
        } else {
        // With nothing selected, rendering ends here, so neither the module/level rows nor the
        // item pickers are drawn in edit mode.
        if (selectedCraftRecipeId == null) {
            g.drawString(font, "คลิกเลือก recipe จากรายการซ้ายเพื่อแก้ไข", px + 8, top + 40, -6511697);
            return;
        }
        // Resolve the recipe being edited (custom first, otherwise the resolved or plain builtin)
        if (CraftingConfigManager.isCustom(selectedCraftRecipeId)) {
            display = CraftingConfigManager.getCustomRecipe(selectedCraftRecipeId);
        } else {
            CraftingRecipe base = CraftingRecipes.byId(selectedCraftRecipeId);
            if (base != null) { CraftingRecipe r = CraftingConfigManager.resolve(base); display = (r != null) ? r : base; }
            else display = null;
        }
        // An id that matches neither a custom recipe nor a built-in is treated the same as no
        // selection.
        if (display == null) { g.drawString(font, "คลิกเลือก recipe จากรายการซ้ายเพื่อแก้ไข", px + 8, top + 40, -6511697); return; }
        g.drawString(font, "แก้ไข: §e" + truncate(display.output().getHoverName().getString(), 26), px + 4, top + 4, -1710101);
        } // end else (editing an existing recipe)
        g.drawString(font, "โมดูล:", px + 4, top + 28, -6511697);
        // The module shown comes from craftModuleIndex, not from the recipe, so it reflects the
        // editor state the user has cycled to.
        String moduleName = HideoutModuleType.values()[craftModuleIndex].getDisplayName();
        g.drawString(font, moduleName, px + 76, top + 28, -1710101);
        g.drawString(font, "Level:", px + 4, top + 54, -6511697);
        g.drawString(font, "เวลา(นาที):", px + 90, top + 54, -6511697);
        g.drawString(font, "จำนวน:", px + 210, top + 54, -6511697);
        if (newCraftRecipe) {
            g.drawString(font, "ไอเทมที่จะได้ (คลิกเลือก):", px + 4, top + 80, -2578688);
            // The output picker shows 5 rows of 20px and marks the picked item by reference
            // equality.
            List<Item> items = filteredItems(craftOutputSearchValue);
            craftOutputScroll = clampScroll(craftOutputScroll, items.size(), 5);
            for (int i = 0; i < 5; i++) {
                int idx = craftOutputScroll + i;
                if (idx >= items.size()) break;
                Item item = items.get(idx);
                int y = craftOutputListTop() + i * 20;
                boolean selectedOut = selectedCraftOutputItem == item;
                boolean hovered = mouseX >= px + 4 && mouseX < px + 4 + colW && mouseY >= y && mouseY < y + 20;
                g.fill(px + 4, y, px + 4 + colW, y + 20,
                    selectedOut ? -14730710 : hovered ? -14933717 : -15855080);
                g.drawString(font, truncate(item.getDescription().getString(), 20), px + 8, y + 5, selectedOut ? -11870592 : -1710101);
                if (selectedOut) g.drawString(font, "✓", px + 4 + colW - 8 - font.width("✓"), y + 5, -11870592);
            }
        } else {
            String statusText = craftEnabledValue ? "§aเปิดใช้งาน" : "§cปิดใช้งาน";
            g.drawString(font, statusText, px + 120, top + 80, -1710101);
        }
        // The label offset matches inputSearchY in buildCraftTab: top+228 sits above a search box
        // at top+242, and top+106 sits above one at top+120.
        int inputLabelY = newCraftRecipe ? top + 228 : top + 106;
        g.drawString(font, "วัตถุดิบ (คลิกเพิ่ม):", px + 4, inputLabelY, -2578688);

        // Input-item picker (filtered) — scrolls when the matching items outnumber
        // the visible rows
        List<Item> items = filteredItems(craftSearchValue);
        // Compose mode shows fewer picker rows (5 against 8) and fewer chosen rows (4 against 7)
        // to leave room for the output picker.
        int inputRows = newCraftRecipe ? 5 : 8;
        craftAddScroll = clampScroll(craftAddScroll, items.size(), inputRows);
        for (int i = 0; i < inputRows; i++) {
            int idx = craftAddScroll + i;
            if (idx >= items.size()) break;
            Item item = items.get(idx);
            int y = craftInputListTop() + i * 20;
            // Items are matched to the inputs map by their id string, so an item already in the
            // recipe is shaded and shows its count.
            String id = itemId(item);
            boolean added = craftInputs.containsKey(id);
            boolean hovered = mouseX >= px + 4 && mouseX < px + 4 + colW && mouseY >= y && mouseY < y + 20;
            // Items already in the recipe get a distinct fill and their count on the right
            g.fill(px + 4, y, px + 4 + colW, y + 20,
                added ? -14730710 : hovered ? -14933717 : -15855080);
            g.drawString(font, truncate(item.getDescription().getString(), 20), px + 8, y + 5, added ? -11870592 : -1710101);
            if (added) {
                String cnt = "x" + craftInputs.get(id);
                g.drawString(font, cnt, px + 4 + colW - 8 - font.width(cnt), y + 5, -11870592);
            }
        }

        // Selected inputs (with count controls) — visible window of the list
        int selTop = craftSelectedListTop();
        g.drawString(font, "ใน recipe (" + craftInputs.size() + "):", px + 4, selTop - 10, -6511697);
        // The keys are copied to a list for index access; they keep the map's insertion order.
        List<String> keys = new ArrayList<>(craftInputs.keySet());
        int selRows = newCraftRecipe ? 4 : 7;
        craftInputScroll = clampScroll(craftInputScroll, keys.size(), selRows);
        for (int i = 0; i < selRows; i++) {
            int idx = craftInputScroll + i;
            if (idx >= keys.size()) break;
            String key = keys.get(idx);
            int y = selTop + i * 20;
            g.fill(px + 4, y, px + 4 + colW, y + 20, -15394270);
            g.drawString(font, truncate(itemName(key), 18), px + 8, y + 5, -1710101);
            String cnt = "x" + craftInputs.get(key);
            g.drawString(font, cnt, px + 8 + font.width(truncate(itemName(key), 18)) + 8, y + 5, -11870592);
            // The three mini buttons are 20px wide at 22px steps from the right side of the
            // column: px + colW - 66, -44 and -22.
            drawMiniBtn(g, px + colW - 66, y + 1, 20, "−", -12895398, mouseX, mouseY);
            drawMiniBtn(g, px + colW - 44, y + 1, 20, "+", -12887493, mouseX, mouseY);
            drawMiniBtn(g, px + colW - 22, y + 1, 20, "ลบ", -10867925, mouseX, mouseY);
        }
        // An empty inputs map is allowed; the note says the recipe then costs no items.
        if (craftInputs.isEmpty()) {
            g.drawString(font, "ยังไม่มีวัตถุดิบ — recipe นี้ฟรี (ไม่ต้องเสียไอเทม)", px + 8, selTop + 4, -11870592);
        }
    }
    /**
     * Static, so it is filled by the first screen constructed and reused by every later instance;
     * nothing shown ever clears it.
     */
    private static List<Item> modItemsCache = null;
    private Item selectedItem = null;

    // ── Input state (persisted across rebuild so typed text isn't lost) ──
    private String moneyValue = "10000";
    /**
     * Has its own cycle, RUB, USD, BSCOIN, separate from the offer currency, which uses EUR
     * instead of BSCOIN.
     */
    private String moneyCurrency = "RUB";  // สกุลเงินที่ใช้ตอนให้เงินผู้เล่น (RUB/USD/BSCOIN)

    // ─── Trade tab (UI สำหรับเพิ่ม/ลบ/ตั้งราคา per-item ของเทรดเดอร์) ─────────────
    private void buildTradeTab() {
        // These layout numbers are repeated in renderTradeTab and handleTradeClick; all three must
        // change together or clicks will land on the wrong rows.
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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
     * Items-tab search and count text, kept across rebuilds and restored into the new boxes.
     */
    private String searchValue = "";
    /**
     * Count text is parsed at send time; blank, non-numeric or non-positive input becomes 1.
     */
    private String countValue = "1";
    private String banReasonValue = "";
    /**
     * These equal the literal offsets 150, 240 and 330 that buildPlayersTab and
     * buildPlayersRightColumn add to top; the widget code uses the literals, so moving a section
     * means changing both places.
     */
    private static final int PLAYERS_MONEY_Y = 150;
    private static final int PLAYERS_PROG_Y = 240;
    private static final int PLAYERS_MANAGE_Y = 330;
    private static final int DETAIL_ROW_H = 11;
    private String giveItemIdValue = "";
    private String giveItemCountValue = "1";
    private String messageValue = "";
    /**
     * Text of the level box, seeded from the clicked player's level in handlePlayersClick.
     */
    private String levelValue = "1";
    private String xpValue = "1000";
    private String repValue = "1.0";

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
        int top = CONTENT_TOP, bottom = height - 26, rowH = 24;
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
        int top = CONTENT_TOP, bottom = height - 26, rowH = 24;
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
        int top = CONTENT_TOP, bottom = height - 26, rowH = 24;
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
        int top = CONTENT_TOP, bottom = height - 26, rowH = 24;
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
        int top = CONTENT_TOP, bottom = height - 26, rowH = 24;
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
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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
        // Reads the money buffer; blank text falls back to 0 and text that does not fit an int
        // falls back to -1, so the check below stops it from being sent.
        int amount = parseInt(kitMoneyValue, kitMoneyValue.isBlank() ? 0 : -1);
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

    /**
     * The initial status is shown in grey (ARGB 0xFFAAAAAA) until an action or data update
     * overwrites it.
     */
    private String status = "กำลังโหลดข้อมูล...";
    /**
     * ARGB with alpha 0xFF, so the text is fully opaque grey.
     */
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
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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

    /**
     * One row of a config list: header rows carry only a label and take a 24-pixel slot with no
     * widgets, while other rows use entry for the key, value, range and floating flag.
     */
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

    /**
     * Draws the online-player list in the left pane, plus an item list in the right pane that
     * shows the selected player as the target.
     */
    private void renderItemsTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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
        int top = CONTENT_TOP;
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

    /**
     * Lays out the Scav tab: coordinate boxes and spawn buttons in a strip at y 94, one delete
     * button for each visible spawn row, and one editor row for each visible config entry below
     * top.
     */
    private void buildScavTab() {
        List<ConfigRow> rows = configRows("scav");
        // The config list starts 118 pixels below the tab top of 66 to leave room for the spawn
        // section; renderScavTab uses the same value.
        int top = CONTENT_TOP + 118;
        int bottom = this.height - 26;
        // Counts the rows that fit under the 22-pixel heading, with a minimum of one. With a
        // height of 300, bottom is 274 and (274 - 184 - 22) / 24 gives 2 rows.
        int rowsVisible = Math.max(1, (bottom - top - 22) / 24);
        this.scavScroll = clampScroll(this.scavScroll, rows.size(), rowsVisible);

        EditBox spawnX = new EditBox(this.font, 28, 94, 54, 20, Component.literal("X"));
        spawnX.setMaxLength(8);
        // The filter only accepts an optional leading minus followed by digits, and any edit that
        // would break that shape is rejected.
        spawnX.setFilter(s -> s.matches("-?[0-9]*"));
        spawnX.setHint(Component.literal("X"));
        // The saved text is restored before the responder is attached, and every later edit is
        // copied back to the field.
        spawnX.setValue(this.scavSpawnXValue);
        spawnX.setResponder(v -> this.scavSpawnXValue = v);
        this.addRenderableWidget(spawnX);

        EditBox spawnY = new EditBox(this.font, 86, 94, 44, 20, Component.literal("Y"));
        spawnY.setMaxLength(5);
        spawnY.setFilter(s -> s.matches("-?[0-9]*"));
        spawnY.setHint(Component.literal("Y"));
        spawnY.setValue(this.scavSpawnYValue);
        spawnY.setResponder(v -> this.scavSpawnYValue = v);
        this.addRenderableWidget(spawnY);

        EditBox spawnZ = new EditBox(this.font, 134, 94, 54, 20, Component.literal("Z"));
        spawnZ.setMaxLength(8);
        spawnZ.setFilter(s -> s.matches("-?[0-9]*"));
        spawnZ.setHint(Component.literal("Z"));
        spawnZ.setValue(this.scavSpawnZValue);
        spawnZ.setResponder(v -> this.scavSpawnZValue = v);
        this.addRenderableWidget(spawnZ);

        this.addRenderableWidget(ModButton.modBuilder(Component.literal("+ เพิ่ม"), b -> {
            // Empty coordinates make the server use the admin's current position
            String xyz = !this.scavSpawnXValue.isBlank() && !this.scavSpawnYValue.isBlank() && !this.scavSpawnZValue.isBlank()
                ? this.scavSpawnXValue + "," + this.scavSpawnYValue + "," + this.scavSpawnZValue
                : "";
            // The coordinates go as the third constructor argument, with 0 as the int argument. If
            // any of the three fields is blank, the whole string is dropped, so X 10 and Z 5 with
            // an empty Y sends the same request as no input.
            PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.ADD_SCAV_SPAWN, null, xyz, "", 0));
            // The status text shows which branch was taken: green marks additions, and yellow
            // marks removals and resets.
            setStatus(xyz.isEmpty() ? "เพิ่มจุดเกิด Scav จากตำแหน่งปัจจุบัน..." : "เพิ่มจุดเกิด Scav " + xyz + "...", 0xFF55FF55);
        }).bounds(194, 94, 64, 20).build());

        this.addRenderableWidget(ModButton.modBuilder(Component.literal("- ลบใกล้สุด"), b -> {
            // Sends only the action type, with empty strings and 0 for the other arguments.
            PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.REMOVE_NEAREST_SCAV_SPAWN, null, "", "", 0));
            setStatus("ลบจุดเกิด Scav ที่ใกล้ที่สุด...", 0xFFFFDD55);
        }).bounds(264, 94, 104, 20).build());

        this.addRenderableWidget(ModButton.modBuilder(Component.literal("รีเซ็ตจุดเกิด"), b -> {
            PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.RESET_SCAV_SPAWNS, null, "", "", 0));
            setStatus("รีเซ็ตจุดเกิด Scav เป็นค่าเริ่มต้น...", 0xFFFFDD55);
        }).bounds(374, 94, 112, 20).build());

        // Spawn points are shown four at a time starting at scavSpawnScroll, and the loop stops
        // early when fewer rows remain; for example, 6 points at scroll 4 show only rows 4 and 5.
        List<AdminDataPacket.ConfigEntry> spawnRows = this.scavSpawnRows();
        int spawnVisible = 4;
        this.scavSpawnScroll = clampScroll(this.scavSpawnScroll, spawnRows.size(), spawnVisible);
        int sy = 120;
        for (int i = this.scavSpawnScroll; i < Math.min(spawnRows.size(), this.scavSpawnScroll + spawnVisible); i++) {
            AdminDataPacket.ConfigEntry entry = spawnRows.get(i);
            // The index is parsed from the entry key rather than taken from the list position. It
            // is captured per iteration, so each delete button sends its own row's index.
            int index = parseSpawnIndex(entry.key());
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("ลบ"), b -> {
                PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.REMOVE_SCAV_SPAWN_INDEX, null, "", "", index));
                setStatus("ลบจุดเกิด Scav #" + index + "...", 0xFFFFDD55);
            }).bounds(this.width - 80, sy + 1, 52, 18).build());
            // Rows are 15 pixels apart starting at 120, the same spacing renderScavTab uses for
            // the spawn text.
            sy += 15;
        }

        // Editor rows start below the 22-pixel heading that renderScavTab draws.
        int y = top + 22;
        for (int i = this.scavScroll; i < Math.min(rows.size(), this.scavScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            // Header rows still advance y, so the widgets stay aligned with the labels
            // renderScavTab draws in the same slots.
            if (row.header) { y += 24; continue; }
            AdminDataPacket.ConfigEntry entry = row.entry;
            String key = entry.key();
            // putIfAbsent seeds the map with the server value only the first time a key is seen,
            // so text that was edited but not applied survives a rebuild. The displayed value is
            // then read back from the map.
            this.configEditValues.putIfAbsent(key, entry.value());
            String val = this.configEditValues.getOrDefault(key, entry.value());

            EditBox box = new EditBox(this.font, this.width - 334, y + 3, 120, 20, Component.literal(key));
            box.setMaxLength(12);
            // Only digits and dots are accepted, so a minus sign cannot be typed in these boxes.
            box.setFilter(s -> s.matches("[0-9.]*"));
            box.setValue(val);
            // Each keystroke updates the map entry, and that entry is what the next rebuild shows.
            box.setResponder(v -> this.configEditValues.put(key, v));
            this.addRenderableWidget(box);

            // The range and floating flag are copied into locals, so the step button lambdas
            // capture fixed values for this row.
            boolean floating = entry.floating();
            double min = entry.min();
            double max = entry.max();
            // The minus and plus buttons pass the box itself, the range and the direction -1 or 1
            // to stepConfig.
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("-"), b -> stepConfig(box, floating, min, max, -1))
                .bounds(this.width - 390, y + 3, 24, 20).build());
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("+"), b -> stepConfig(box, floating, min, max, 1))
                .bounds(this.width - 362, y + 3, 24, 20).build());

            this.addRenderableWidget(ModButton.modBuilder(Component.literal("ใช้"), b -> {
                // Reads the box text at click time, so whatever was typed or stepped is what goes
                // out with the key.
                PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.SET_CONFIG, null, key, box.getValue(), 0));
                setStatus("อัปเดต config " + key + " = " + box.getValue() + "...", 0xFF55FF55);
            }).bounds(this.width - 210, y + 3, 56, 20).build());

            y += 24;
        }
    }

    /**
     * Paints the Scav tab behind the widgets from buildScavTab: the panel background, the spawn
     * heading with its count, the visible spawn rows, and then the config rows with their key and
     * range.
     */
    private void renderScavTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = CONTENT_TOP + 118;
        int bottom = this.height - 26;
        int headerH = 22;

        // The background reaches 4 pixels outside the 24-pixel side margins and the 66 top, and
        // runs down to bottom.
        g.fill(24 - 4, 66 - 4, this.width - 24 + 4, bottom, 0xFF14181F);
        List<AdminDataPacket.ConfigEntry> spawnRows = this.scavSpawnRows();
        g.drawString(this.font, "Scav Spawn Points", 28, 70, 0xFFD8A700);
        // The count is the value of the spawn.count entry in configs, or "0" when no such entry
        // exists.
        String count = configs.stream().filter(e -> e.key().equals("spawn.count")).findFirst().map(AdminDataPacket.ConfigEntry::value).orElse("0");
        g.drawString(this.font, "ทั้งหมด " + count + " จุด | เพิ่มจากตำแหน่ง admin ปัจจุบัน / ลบจากรายการ", 156, 70, 0xFF9CA3AF);
        int spawnVisible = 4;
        // Clamped again with the same visible count of 4, so the drawn rows match the delete
        // buttons.
        this.scavSpawnScroll = clampScroll(this.scavSpawnScroll, spawnRows.size(), spawnVisible);
        int sy = 120;
        for (int i = this.scavSpawnScroll; i < Math.min(spawnRows.size(), this.scavSpawnScroll + spawnVisible); i++) {
            AdminDataPacket.ConfigEntry e = spawnRows.get(i);
            g.fill(24, sy, this.width - 24, sy + 14, 0xFF10141B);
            // Shows the index parsed from the key, which is the same number the matching delete
            // button sends, followed by the entry value.
            g.drawString(this.font, "#" + parseSpawnIndex(e.key()) + "  " + e.value(), 30, sy + 3, 0xFFCBD5E1);
            sy += 15;
        }

        g.drawString(this.font, "Scav AI Config — แก้ไขได้ทันที (กด ใช้ เพื่อบันทึกถาวร)", 28, top + 4, 0xFFD8A700);

        List<ConfigRow> rows = configRows("scav");
        // Uses the same formula as buildScavTab so each drawn row lines up with its widgets;
        // scavScroll is used as buildScavTab left it.
        int rowsVisible = Math.max(1, (bottom - top - headerH) / 24);
        int y = top + headerH;
        for (int i = this.scavScroll; i < Math.min(rows.size(), this.scavScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) {
                // Header rows draw only the label. Other rows get a 22-pixel background, which
                // leaves a 2-pixel gap before the next 24-pixel row.
                g.drawString(this.font, "── " + row.label + " ──", 30, y + 6, 0xFFB8860B);
            } else {
                AdminDataPacket.ConfigEntry entry = row.entry;
                g.fill(24, y, this.width - 24, y + 24 - 2, 0xFF10141B);
                g.drawString(this.font, entry.key(), 30, y + 7, 0xFFE5E7EB);
                String range = "(" + trim(entry.min()) + " - " + trim(entry.max()) + ")";
                g.drawString(this.font, range, this.width - 150, y + 7, 0xFF6B7280);
            }
            y += 24;
        }
    }

    /**
     * Uses the same row layout as the Scav config list but starts at top 66, because the loot tab
     * has no spawn section.
     */
    private void buildLootTab() {
        List<ConfigRow> rows = configRows("loot");
        int top = CONTENT_TOP;
        int bottom = this.height - 26;
        // With a height of 300, this gives (274 - 66 - 22) / 24 = 7 visible rows.
        int rowsVisible = Math.max(1, (bottom - top - 22) / 24);
        this.lootScroll = clampScroll(this.lootScroll, rows.size(), rowsVisible);

        int y = top + 22;
        for (int i = this.lootScroll; i < Math.min(rows.size(), this.lootScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) { y += 24; continue; }
            AdminDataPacket.ConfigEntry entry = row.entry;
            String key = entry.key();
            // configEditValues is shared by all tabs, so edits are keyed by the config key alone.
            this.configEditValues.putIfAbsent(key, entry.value());
            String val = this.configEditValues.getOrDefault(key, entry.value());

            EditBox box = new EditBox(this.font, this.width - 334, y + 3, 120, 20, Component.literal(key));
            box.setMaxLength(12);
            box.setFilter(s -> s.matches("[0-9.]*"));
            box.setValue(val);
            box.setResponder(v -> this.configEditValues.put(key, v));
            this.addRenderableWidget(box);

            boolean floating = entry.floating();
            double min = entry.min();
            double max = entry.max();
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("-"), b -> stepConfig(box, floating, min, max, -1))
                .bounds(this.width - 390, y + 3, 24, 20).build());
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("+"), b -> stepConfig(box, floating, min, max, 1))
                .bounds(this.width - 362, y + 3, 24, 20).build());

            this.addRenderableWidget(ModButton.modBuilder(Component.literal("ใช้"), b -> {
                PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.SET_CONFIG, null, key, box.getValue(), 0));
                setStatus("อัปเดต config " + key + " = " + box.getValue() + "...", 0xFF55FF55);
            }).bounds(this.width - 210, y + 3, 56, 20).build());

            y += 24;
        }
    }

    /**
     * Draws the loot heading and rows in the same slots buildLootTab used, reading lootScroll as
     * buildLootTab clamped it.
     */
    private void renderLootTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = CONTENT_TOP;
        int bottom = this.height - 26;
        int headerH = 22;

        g.fill(24 - 4, top - 4, this.width - 24 + 4, bottom, 0xFF14181F);
        g.drawString(this.font, "Loot Container Config — คูณโอกาสเกิดไอเทมต่อ container (1.0 = ปกติ, 0.5 = ครึ่งหนึ่ง)", 28, top + 4, 0xFFD8A700);

        List<ConfigRow> rows = configRows("loot");
        int rowsVisible = Math.max(1, (bottom - top - headerH) / 24);
        int y = top + headerH;
        for (int i = this.lootScroll; i < Math.min(rows.size(), this.lootScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) {
                g.drawString(this.font, "── " + row.label + " ──", 30, y + 6, 0xFFB8860B);
            } else {
                AdminDataPacket.ConfigEntry entry = row.entry;
                g.fill(24, y, this.width - 24, y + 24 - 2, 0xFF10141B);
                g.drawString(this.font, entry.key(), 30, y + 7, 0xFFE5E7EB);
                String range = "(" + trim(entry.min()) + " - " + trim(entry.max()) + ")";
                g.drawString(this.font, range, this.width - 150, y + 7, 0xFF6B7280);
            }
            y += 24;
        }
    }

    private void buildShopTab() {
        // Category 3 hands the whole tab to buildShopItemsTab. Other categories edit the rows from
        // shopRows, using the same layout as the loot tab.
        if (this.selectedShopCategory == 3) {
            buildShopItemsTab();
            return;
        }
        List<ConfigRow> rows = shopRows();
        int top = CONTENT_TOP;
        int bottom = this.height - 26;
        int rowsVisible = Math.max(1, (bottom - top - 22) / 24);
        this.shopScroll = clampScroll(this.shopScroll, rows.size(), rowsVisible);

        int y = top + 22;
        for (int i = this.shopScroll; i < Math.min(rows.size(), this.shopScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) { y += 24; continue; }
            AdminDataPacket.ConfigEntry entry = row.entry;
            String key = entry.key();
            this.configEditValues.putIfAbsent(key, entry.value());
            String val = this.configEditValues.getOrDefault(key, entry.value());

            EditBox box = new EditBox(this.font, this.width - 334, y + 3, 120, 20, Component.literal(key));
            // Nine digits with no dot or sign, so an entered value is a whole number no larger
            // than 999999999.
            box.setMaxLength(9);
            box.setFilter(s -> s.matches("[0-9]*"));
            box.setValue(val);
            box.setResponder(v -> this.configEditValues.put(key, v));
            this.addRenderableWidget(box);

            boolean floating = entry.floating();
            double min = entry.min();
            double max = entry.max();
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("-"), b -> stepConfig(box, floating, min, max, -1))
                .bounds(this.width - 390, y + 3, 24, 20).build());
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("+"), b -> stepConfig(box, floating, min, max, 1))
                .bounds(this.width - 362, y + 3, 24, 20).build());

            this.addRenderableWidget(ModButton.modBuilder(Component.literal("ใช้"), b -> {
                PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.SET_CONFIG, null, key, box.getValue(), 0));
                // The status text says shop instead of config, but the packet is the same
                // SET_CONFIG action.
                setStatus("อัปเดต shop " + key + " = " + box.getValue() + "...", 0xFF55FF55);
            }).bounds(this.width - 210, y + 3, 56, 20).build());

            y += 24;
        }
    }

    /**
     * Draws a category column on the left and the settings list to its right. The column is drawn
     * for every category, including 3, before any hand-off.
     */
    private void renderShopTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = CONTENT_TOP;
        int bottom = this.height - 26;
        int catW = 132;
        // The list area starts 12 pixels to the right of the 132-pixel category column, at x 168.
        int listX = 24 + catW + 12;
        g.fill(24 - 4, top - 4, 24 + catW, bottom, 0xFF14181F);
        g.fill(listX - 4, top - 4, this.width - 24 + 4, bottom, 0xFF14181F);
        g.drawString(this.font, "Categories", 28, top + 4, 0xFFD8A700);
        String[] categories = shopCategories();
        for (int i = 0; i < categories.length; i++) {
            // Category buttons are 22 pixels tall on a 28-pixel pitch starting at y 90, so
            // category 1 starts at y 118.
            int y = top + 24 + i * 28;
            boolean selected = i == this.selectedShopCategory;
            // The hover test uses the same 124-pixel-wide box that is filled, so the highlight
            // matches the drawn area.
            boolean hover = mouseX >= 24 && mouseX < 24 + catW - 8 && mouseY >= y && mouseY < y + 22;
            // Selection takes precedence over hover: the selected row gets the green tint, and a
            // hovered row a lighter grey.
            g.fill(24, y, 24 + catW - 8, y + 22, selected ? 0xFF2A3A2A : hover ? 0xFF1C212B : 0xFF10141B);
            g.drawString(this.font, categories[i], 32, y + 7, selected ? 0xFF55FF55 : 0xFFE5E7EB);
        }
        // Checked only after the categories are drawn, so the item tab still shows the column.
        if (this.selectedShopCategory == 3) {
            renderShopItemsTab(g, mouseX, mouseY);
            return;
        }
        g.drawString(this.font, "Shop Settings — .enabled ใช้ 1=เปิดขาย / 0=ปิดขาย, .priceBs คือราคา BS coin", listX + 4, top + 4, 0xFFD8A700);
        List<ConfigRow> rows = shopRows();
        int rowsVisible = Math.max(1, (bottom - top - 22) / 24);
        int y = top + 22;
        for (int i = this.shopScroll; i < Math.min(rows.size(), this.shopScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) {
                // Header labels and entry keys both pass through shopLabel before they are drawn.
                g.drawString(this.font, "── " + shopLabel(row.label) + " ──", listX + 6, y + 6, 0xFFB8860B);
            } else {
                AdminDataPacket.ConfigEntry entry = row.entry;
                g.fill(listX, y, this.width - 24, y + 24 - 2, 0xFF10141B);
                g.drawString(this.font, shopLabel(entry.key()), listX + 6, y + 7, 0xFFE5E7EB);
                // Keys ending in .enabled show "(0 / 1)"; all other keys show 0 up to the entry
                // max and ignore the entry min.
                String range = entry.key().endsWith(".enabled") ? "(0 / 1)" : "(0 - " + trim(entry.max()) + ")";
                g.drawString(this.font, range, this.width - 150, y + 7, 0xFF6B7280);
            }
            y += 24;
        }
    }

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
    private static final int CRAFT_LIST_ROW_H = 34;
    private static final int SHOP_ITEM_ROW_H = 24;

    /**
     * The item cache is built lazily here, once per client session, not once per screen.
     */
    public AdminPanelScreen() {
        super(Component.literal("Admin Panel"));
        if (modItemsCache == null) {
            modItemsCache = buildModItems();
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // LIFECYCLE
    // ═══════════════════════════════════════════════════════════════════════

    @Override
    protected void init() {
        // Widgets are built before the request goes out, so the screen is usable while the reply
        // is pending. Minecraft calls init on open and on every resize, so a resize also
        // re-requests data.
        rebuild();
        // Immediately request fresh data
        PacketDistributor.sendToServer(new AdminRequestDataPacket());
    }

    /** No blurred background behind this screen. */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    /**
     * Returning false keeps a single-player world ticking while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Applies a data snapshot received from the server.
     */
    public void updateData(AdminDataPacket packet) {
        // Order matters: all five lists are stored before loadLootDraft runs and before the clamp
        // below. For the clamp, with selectedPlayer 5 and 3 players it becomes 0; with no players
        // it becomes -1, meaning none selected.
        this.players         = packet.players();
        this.matches         = packet.matches();
        this.configs         = packet.configs();
        this.bans            = packet.bans();
        this.lootTables      = packet.lootTables();
        if (tab == Tab.TBL && !lootDirty) loadLootDraft();
        // clamp selection
        if (selectedPlayer >= players.size() || selectedPlayer < 0)
            selectedPlayer = players.isEmpty() ? -1 : 0;

        // Counts come from the snapshot just stored, e.g. 3 players and 1 match give "3 … 1 active
        // matches", shown in green.
        setStatus("พร้อมใช้งาน — " + players.size() + " ผู้เล่นออนไลน์, "
                  + matches.size() + " active matches", 0xFF55FF55);
        // Rebuilding lets widget labels that depend on the new data catch up; typed text is
        // restored from the input fields.
        rebuild();
    }

    // ═══════════════════════════════════════════════════════════════════════
    // BUILD WIDGETS
    // ═══════════════════════════════════════════════════════════════════════

    private void rebuild() {
        // Removes every widget from the previous build, so each builder must add all of its
        // widgets again; the edit boxes are new objects and start unfocused.
        clearWidgets();

        // ── Refresh button (always visible) ──────────────────────────────
        addRenderableWidget(ModButton.modBuilder(Component.literal("⟳ รีเฟรช"), b -> {
                    setStatus("กำลังโหลดข้อมูล...", 0xFFAAAAAA);
                    PacketDistributor.sendToServer(new AdminRequestDataPacket());
                })
                .bounds(width - 100, 34, 76, 22)
                .build());

        // ── Tab-specific widgets ──────────────────────────────────────────
        switch (tab) {
            case PLAYERS -> buildPlayersTab();
            case RAIDS   -> buildRaidsTab();
            case CONFIG  -> buildConfigTab();
            case ITEMS   -> buildItemsTab();
            case TRADE   -> buildTradeTab();
            case KIT     -> buildKitTab();
            case BARTER  -> buildBarterTab();
            case CRAFT   -> buildCraftTab();
            case SCAV    -> buildScavTab();
            case LOOT    -> buildLootTab();
            case TBL     -> buildTblTab();
            case SHOP    -> buildShopTab();
            // Any tab without a builder, BANS among them, gets only the refresh button.
            default      -> { }
        }
    }

    // ── PLAYERS TAB ───────────────────────────────────────────────────────

    private void buildPlayersTab() {
        // Left edge of the detail column, past the player list, which spans LIST_X 24 to 24 + 236
        // = 260.
        int px = 278;
        int top = CONTENT_TOP;

        // money row: amount + shared currency cycle + give
        var moneyBox = new EditBox(font, px + 70, top + 150, 110, 20, Component.literal("จำนวน"));
        moneyBox.setMaxLength(9);
        moneyBox.setFilter(s -> s.matches("[0-9]*"));
        moneyBox.setValue(moneyValue);
        moneyBox.setResponder(v -> moneyValue = v);
        addRenderableWidget(moneyBox);

        // The label is read from moneyCurrency when the widgets are built; the fixed-amount
        // buttons below use whatever currency it holds.
        addRenderableWidget(ModButton.modBuilder(Component.literal(currencyLabel(moneyCurrency)), b -> cycleMoneyCurrency())
                .bounds(px + 184, top + 150, 64, 20).build());

        // quick amount buttons + submit (uses current currency)
        addRenderableWidget(ModButton.modBuilder(Component.literal("+10K"), b -> giveMoney(10000))
                .bounds(px + 70, top + 150 + 24, 54, 20).build());
        // Each row is 24 pixels below the last: a 20-pixel widget plus a 4-pixel gap. These
        // buttons ignore the amount box.
        addRenderableWidget(ModButton.modBuilder(Component.literal("+100K"), b -> giveMoney(100000))
                .bounds(px + 128, top + 150 + 24, 62, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("+1M"), b -> giveMoney(1000000))
                .bounds(px + 194, top + 150 + 24, 54, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("ให้เงิน (จำนวนที่ตั้ง)"), b -> giveMoney(parseInt(moneyValue, 0)))
                .bounds(px + 70, top + 150 + 48, 178, 20).build());

        int progY = top + 240;
        // Up to three digits, so 0 to 999 can be typed.
        var levelBox = new EditBox(font, px + 70, progY, 54, 20, Component.literal("เลเวล"));
        levelBox.setMaxLength(3);
        levelBox.setFilter(s -> s.matches("[0-9]*"));
        levelBox.setValue(levelValue);
        levelBox.setResponder(v -> levelValue = v);
        addRenderableWidget(levelBox);
        addRenderableWidget(ModButton.modBuilder(Component.literal("ตั้งเลเวล"), b -> setLevelSelected(parseInt(levelValue, 1)))
                .bounds(px + 128, progY, 62, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("-1"), b -> addLevelSelected(-1))
                .bounds(px + 194, progY, 26, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("+1"), b -> addLevelSelected(1))
                .bounds(px + 222, progY, 26, 20).build());

        // The optional leading minus lets negative XP be typed; a lone "-" also passes the filter.
        var xpBox = new EditBox(font, px + 70, progY + 24, 54, 20, Component.literal("XP"));
        xpBox.setMaxLength(9);
        xpBox.setFilter(s -> s.matches("-?[0-9]*"));
        xpBox.setValue(xpValue);
        xpBox.setResponder(v -> xpValue = v);
        addRenderableWidget(xpBox);
        addRenderableWidget(ModButton.modBuilder(Component.literal("ให้ XP"), b -> addXpSelected(parseInt(xpValue, 0)))
                .bounds(px + 128, progY + 24, 62, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("+5 lv"), b -> addLevelSelected(5))
                .bounds(px + 194, progY + 24, 54, 20).build());

        // The filter checks characters only, so values like "1.2.3" or "." pass;
        // addReputationSelected reads repValue itself rather than taking an argument.
        var repBox = new EditBox(font, px + 70, progY + 48, 54, 20, Component.literal("Rep"));
        repBox.setMaxLength(8);
        repBox.setFilter(s -> s.matches("-?[0-9.]*"));
        repBox.setValue(repValue);
        repBox.setResponder(v -> repValue = v);
        addRenderableWidget(repBox);
        addRenderableWidget(ModButton.modBuilder(Component.literal("ให้ Reputation"), b -> addReputationSelected())
                .bounds(px + 128, progY + 48, 120, 20).build());

        // 66 + 330 = 396; the manage rows follow at 420, 444 and 468.
        int manageY = top + 330;
        addRenderableWidget(ModButton.modBuilder(Component.literal("รักษาเต็ม"), b -> healSelected())
                .bounds(px + 70, manageY, 78, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("วาร์ปไปหา"), b -> teleportToSelected())
                .bounds(px + 152, manageY, 78, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("เรียกมา"), b -> bringSelected())
                .bounds(px + 234, manageY, 62, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("จบ Raid"), b -> endRaidSelected())
                .bounds(px + 70, manageY + 24, 120, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("Kick"), b -> kickSelected())
                .bounds(px + 194, manageY + 24, 54, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("ดู Stash"), b -> viewSelectedStash())
                .bounds(px + 70, manageY + 48, 62, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("ดูตัวละคร"), b -> viewSelectedCharacter())
                .bounds(px + 136, manageY + 48, 62, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("ดู Hideout"), b -> viewSelectedHideout())
                .bounds(px + 202, manageY + 48, 62, 20).build());

        // Free text with no filter, capped at 64 characters; the BAN button reads banReasonValue.
        var banReasonBox = new EditBox(font, px + 70, manageY + 72, 110, 20, Component.literal("เหตุผล"));
        banReasonBox.setMaxLength(64);
        banReasonBox.setValue(banReasonValue);
        banReasonBox.setResponder(v -> banReasonValue = v);
        addRenderableWidget(banReasonBox);
        addRenderableWidget(ModButton.modBuilder(Component.literal("BAN"), b -> banSelected())
                .bounds(px + 184, manageY + 72, 64, 20).build());

        // The right column reuses the same top so its rows line up with the money, progress and
        // manage rows here.
        buildPlayersRightColumn(top);
    }

    /** X position of the right-hand column of the players tab. */
    private int playersColumnBX() {
        // pw is the width to the right of px less a 24 margin. At width 854: pw = 552, (552 - 16)
        // / 2 + 8 = 276, max(320, 276) = 320, giving 598. At width 1200: pw = 898, half gives 449,
        // giving 727. The 320 floor keeps the column from overlapping the left controls on narrow
        // screens.
        int px = 278;
        int pw = width - px - 24;
        return px + Math.max(320, (pw - 16) / 2 + 8);
    }

    private void buildPlayersRightColumn(int top) {
        // Buttons and boxes start 62 pixels into the column.
        int bx = playersColumnBX() + 62;

        // ── Game Mode buttons ──────────────────────────────────────────
        int modeY = top + 150;
        addRenderableWidget(ModButton.modBuilder(Component.literal("Survival"), b -> setGameModeSelected("survival"))
                .bounds(bx, modeY, 70, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("Creative"), b -> setGameModeSelected("creative"))
                .bounds(bx + 74, modeY, 70, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("Spectator"), b -> setGameModeSelected("spectator"))
                .bounds(bx + 148, modeY, 74, 20).build());
        // The lambda receives the selected player's info and builds the status text from its name;
        // 0 and "" fill the unused amount and text arguments.
        addRenderableWidget(ModButton.modBuilder(Component.literal("ล้างเอฟเฟกต์"), b -> sendPlayerAction(
                        AdminActionPacket.AdminActionType.CLEAR_EFFECTS, 0, "",
                        p -> "ล้างเอฟเฟกต์ของ " + p.name() + "..."))
                .bounds(bx, modeY + 24, 108, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("ฆ่า"), b -> killSelected())
                .bounds(bx + 112, modeY + 24, 110, 20).build());

        // ── Give item by ID ────────────────────────────────────────────
        int itemY = top + 240;
        // The hint shows only while the box is empty and shows the namespace:path form expected;
        // up to 128 characters.
        var itemIdBox = new EditBox(font, bx, itemY, 222, 20, Component.literal("Item ID"));
        itemIdBox.setMaxLength(128);
        itemIdBox.setHint(Component.literal("syvilor:akm"));
        itemIdBox.setValue(giveItemIdValue);
        itemIdBox.setResponder(v -> giveItemIdValue = v);
        addRenderableWidget(itemIdBox);

        var itemCountBox = new EditBox(font, bx, itemY + 24, 54, 20, Component.literal("จำนวน"));
        // Two digits cap the count at 99.
        itemCountBox.setMaxLength(2);
        itemCountBox.setFilter(v -> v.matches("[0-9]*"));
        itemCountBox.setValue(giveItemCountValue);
        itemCountBox.setResponder(v -> giveItemCountValue = v);
        addRenderableWidget(itemCountBox);
        addRenderableWidget(ModButton.modBuilder(Component.literal("ให้ไอเทม"), b -> giveItemByIdSelected())
                .bounds(bx + 58, itemY + 24, 164, 20).build());

        // ── Message ────────────────────────────────────────────────────
        int msgY = top + 330;
        // Up to 200 characters, sent by the button below.
        var msgBox = new EditBox(font, bx, msgY, 222, 20, Component.literal("ข้อความ"));
        msgBox.setMaxLength(200);
        msgBox.setValue(messageValue);
        msgBox.setResponder(v -> messageValue = v);
        addRenderableWidget(msgBox);
        addRenderableWidget(ModButton.modBuilder(Component.literal("ส่งข้อความ"), b -> messageSelected())
                .bounds(bx, msgY + 24, 222, 20).build());
    }

    // ── RAIDS TAB ─────────────────────────────────────────────────────────

    private void buildRaidsTab() {
        // Sends at once with no player and no confirmation. The green status is set right after
        // sending, before the server replies, so it does not mean the reset succeeded.
        addRenderableWidget(ModButton.modBuilder(Component.literal("รีเซ็ตทั้งหมด"), b -> {
                    PacketDistributor.sendToServer(new AdminActionPacket(
                            AdminActionPacket.AdminActionType.RESET_ALL, null, "", "", 0));
                    setStatus("กำลังรีเซ็ตทุก instance...", 0xFF55FF55);
                })
                .bounds(width - 214, 66, 190, 22)
                .build());
    }
}
