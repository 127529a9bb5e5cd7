/*
 * Client-side admin screen that lets an operator inspect and act on the server's players, matches,
 * config, bans and loot tables. Opening it builds the widgets for the current tab and asks the
 * server for a snapshot; the server's reply comes back through updateData, which stores the lists,
 * clamps the player selection, updates the status line and rebuilds. Every rebuild throws away all
 * widgets and builds them again, so text typed into a box lives in a field written by the box's
 * responder and put back with setValue. Buttons hand the chosen values to helper methods or send
 * AdminActionPacket directly, as the raids tab does.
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
     * rebuild switches on this value to pick the builder. BANS has no case there, so that tab
     * falls to the default branch.
     */
    private enum Tab {
        PLAYERS,
        RAIDS,
        CONFIG,
        ITEMS,
        BANS,
        TRADE,
        KIT,
        BARTER,
        CRAFT,
        SCAV,
        LOOT,
        TBL,
        SHOP
    }

    /**
     * Picks which builder rebuild calls, and whether updateData reloads the loot draft.
     */
    private Tab tab = Tab.PLAYERS;

    // ── Runtime data (updated from packets) ──────────────────────────────
    private List<AdminDataPacket.PlayerInfo> players = List.of();
    /**
     * These start as empty immutable lists so code that runs before the first snapshot sees no
     * entries instead of null; updateData replaces them whole rather than merging.
     */
    private List<AdminDataPacket.MatchInfo> matches = List.of();
    private List<AdminDataPacket.ConfigEntry> configs = List.of();
    private List<AdminDataPacket.BanInfo> bans = List.of();
    private List<AdminDataPacket.LootTableInfo> lootTables = List.of();

    // ── Selection state ──────────────────────────────────────────────────
    private int selectedPlayer = -1;
    /**
     * Each list keeps its own scroll offset in a field, so switching tabs or rebuilding does not
     * reset it.
     */
    private int playersScroll = 0;
    private int itemsScroll = 0;
    private int raidsScroll = 0;
    private int bansScroll = 0;
    private int scavScroll = 0;
    private int scavSpawnScroll = 0;
    private int lootScroll = 0;
    private int shopScroll = 0;
    private int selectedShopCategory = 0;
    private static final int SHOP_ITEMS_CATEGORY = 3;
    private int shopItemSearchScroll = 0;
    private int shopItemListScroll = 0;
    private String shopItemSearchValue = "";
    private String shopItemCountValue = "1";
    private String shopItemPriceValue = "100";
    private Item shopItemSelected = null;
    /**
     * Keyed by string and kept apart from the server lists, so prices and counts typed per entry
     * survive widget rebuilds and incoming snapshots.
     */
    private final Map<String, String> shopItemPriceEdits = new HashMap<>();
    private final Map<String, String> shopItemCountEdits = new HashMap<>();
    private String scavSpawnXValue = "";
    private String scavSpawnYValue = "";
    private String scavSpawnZValue = "";
    private int selectedLootContainer = 0;
    private int lootContainerScroll = 0;
    private int lootTableScroll = 0;
    private int lootAddScroll = 0;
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
     * Local, mutable working copy of loot entries that the TBL tab edits; it is separate from the
     * lootTables snapshot.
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

    private int selectedTradeTrader = 0;
    private int tradeSide = 0;
    private int selectedOffer = -1;
    private int offerScroll = 0;
    private int addItemScroll = 0;
    private String offerPriceValue = "1000";
    private String addPriceValue = "1000";
    private String addLevelValue = "1";
    private String addSearchValue = "";
    private Item selectedAddItem = null;
    private String addOfferCurrency = "RUB";
    private int selectedKitFaction = 0;
    private int kitScroll = 0;
    private int kitAddScroll = 0;
    private String kitMoneyValue = "1500000";
    private String kitCountValue = "1";
    private String kitSearchValue = "";
    private Item selectedKitItem = null;
    private int selectedBarterTrader = 0;
    private int barterScroll = 0;
    private int barterInputScroll = 0;
    private int barterAddScroll = 0;
    private int barterSelectedScroll = 0;
    private String barterInputSearchValue = "";
    private String barterOutputCountValue = "1";
    private String barterLevelValue = "1";
    private String barterSearchValue = "";
    /**
     * LinkedHashMap keeps inputs in the order they were first put, so they are listed in that
     * order; a map holds one count per key, so the same key twice never makes a second row.
     */
    private final Map<String, Integer> barterInputs = new LinkedHashMap<>();
    private Item selectedBarterOutputItem = null;
    private String editingBarterOfferId = null;
    private String selectedBarterOutputPreset = "";
    private int craftScroll = 0;
    private int craftAddScroll = 0;
    private int craftInputScroll = 0;
    private String craftSearchValue = "";
    private String selectedCraftRecipeId = null;
    private int craftModuleIndex = 0;
    private String craftLevelValue = "1";
    private String craftDurationValue = "60";
    private String craftOutputCountValue = "1";
    private boolean craftEnabledValue = true;
    /**
     * Same ordering and one-count-per-key rule as barterInputs, applied to craft recipe inputs.
     */
    private final Map<String, Integer> craftInputs = new LinkedHashMap<>();
    private boolean newCraftRecipe = false;
    private int craftOutputScroll = 0;
    private String craftOutputSearchValue = "";
    private Item selectedCraftOutputItem = null;
    private boolean showDeletedCraftRecipes = false;
    /**
     * Static, so it is filled by the first screen constructed and reused by every later instance;
     * nothing shown ever clears it.
     */
    private static List<Item> modItemsCache = null;
    private Item selectedItem = null;

    // ── Input state (persisted across rebuild so typed text isn't lost) ──
    private String moneyValue = "10000";
    private String moneyCurrency = "RUB";
    private String searchValue = "";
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
    private String levelValue = "1";
    private String xpValue = "1000";
    private String repValue = "1.0";
    private final Map<String, String> configEditValues = new HashMap<>();
    /**
     * Shown until the first snapshot arrives and setStatus replaces it.
     */
    private String status = "กำลังโหลดข้อมูล...";
    /**
     * ARGB with alpha 0xFF, so the text is fully opaque grey.
     */
    private int statusColor = 0xFFAAAAAA;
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
        // = 260. top repeats CONTENT_TOP.
        int px = 278;
        int top = 66;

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
