/*
 * Draws the flea-market hub panel each frame and turns clicks, wheel turns and keys into view
 * changes or server packets. Each render call first empties the `hits` list and then refills it
 * with click rectangles while drawing. `mouseClicked` walks that list from the end, so whatever
 * was added last, such as a row's button or the buy prompt, wins over what lies beneath it. Offer,
 * account and message data are read from the static fields of `ClientFleaData` and never written
 * here; changes go out as `RequestFleaOffersPacket`, buy, cancel and claim packets. Scroll and
 * view geometry recorded during render is what the input handlers use, so input always acts on the
 * layout of the last drawn frame. Rail item lists are scanned from the item registry once per
 * bucket and cached statically.
 */
package syvilor.client.screen.hub.panels;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientCreativeBypass;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.ExtractionClientData;
import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.client.flea.ClientFleaData;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.flea.FleaBuyRules;
import syvilor.flea.FleaCategory;
import syvilor.flea.FleaOfferStatus;
import syvilor.flea.FleaOfferView;
import syvilor.flea.FleaRep;
import syvilor.flea.FleaSortMode;
import syvilor.flea.FleaSubCategory;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.money.StashWallet;
import syvilor.network.flea.BuyFleaOfferPacket;
import syvilor.network.flea.CancelFleaOfferPacket;
import syvilor.network.flea.ClaimFleaBalancePacket;
import syvilor.network.flea.ClaimReturnedItemPacket;
import syvilor.network.flea.RequestFleaOffersPacket;
import syvilor.network.flea.SyncFleaAccountPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Hub panel for the flea market: the offer browser with its category rail, preview and
 * balance columns, and the player's own offers with returned items.
 */
public final class HubFleaPanel implements HubContentPanel {

    /**
     * Upper bound on board width; render uses the smaller of this and the screen width minus 24.
     */
    private static final int MAX_BOARD_W = 1180;
    private static final int HEADER_H = 20;
    private static final int TAB_H = 22;
    private static final int TITLE_H = 16;
    /**
     * Height of a browse-table row, and also the pixel distance one wheel notch scrolls any table
     * in `mouseScrolled`.
     */
    private static final int ROW_H = 28;
    /**
     * Row height for the "My offers" list and the returned-items list.
     */
    private static final int SMALL_ROW_H = 20;
    private static final int ICON = 16;
    private static final int BTN_H = 16;
    private static final int SCROLLBAR_W = 5;
    /**
     * Height of one category-rail row; `railRowCount` times this gives the rail's content height.
     */
    private static final int RAIL_ROW_H = 15;
    private static final int PAD = 8;
    private static final int RAIL_W = 150;
    /**
     * Width of the right-hand column that holds the preview and the balance board.
     */
    private static final int PREVIEW_W = 172;
    /** Side columns appear only on boards at least this wide. */
    private static final int MIN_W_FOR_COLUMNS = 860;

    /**
     * Colours are ARGB; a high byte below FF, such as CC or 99, makes the fill partly see-through
     * over the hub background.
     */
    private static final int COLOR_BOARD_BG = 0xCC10130F;
    private static final int COLOR_HEAD_BG = 0xCC181D16;
    private static final int COLOR_ROW_BG = 0x99101410;
    private static final int COLOR_ROW_ALT = 0x99161B15;
    private static final int COLOR_ROW_HOVER = 0xBB1B231A;
    private static final int COLOR_ROW_SELECTED = 0xCC2A3A2A;
    private static final int COLOR_FIELD_BG = 0xFF0A0D09;
    private static final int COLOR_OK = 0xFF7FB069;
    private static final int COLOR_ERR = 0xFFB64437;

    /**
     * Interval after the last request at which `render` sends a fresh page-0 request by itself.
     */
    private static final long AUTO_REFRESH_MS = 4000L;
    /**
     * How long the status line keeps showing `ClientFleaData.lastMessage`, measured from
     * `lastMessageAt`.
     */
    private static final long MESSAGE_TTL_MS = 6000L;

    private enum Tab { BROWSE, MY_OFFERS }
    /**
     * Chip filters for the player's own offers; the EXPIRED chip also matches CANCELLED offers,
     * see `matchesFilter`.
     */
    private enum OfferFilter { ACTIVE, SOLD, EXPIRED }
    /** Text fields that can hold keyboard focus. */
    private enum Field { NONE, SEARCH }

    /**
     * Set in `init`; `render` calls `host.layout()` without a null check, so `init` must run
     * before the first frame.
     */
    private SafeZoneHubScreen host;
    private Tab tab = Tab.BROWSE;
    private Field focus = Field.NONE;

    /**
     * Current search text, capped at 64 chars by `charTyped`; every offer request carries it,
     * whether or not Enter was pressed.
     */
    private String search = "";
    /**
     * Top-level category sent with every request; ALL is treated as having no item list of its own
     * by `listsItems`.
     */
    private FleaCategory category = FleaCategory.ALL;
    /**
     * Selected child bucket, or null for the whole category; sent to the server as an empty name
     * when null.
     */
    private FleaSubCategory subCategory;
    /** Category whose children are open in the rail. */
    private FleaCategory expanded;
    /** Child buckets that are open in the rail's nested drill-down. */
    private final Set<FleaSubCategory> expandedSubs = EnumSet.noneOf(FleaSubCategory.class);
    /** Single-item filter from leaf-category expansion. */
    private Item itemFilter;
    /**
     * Rail scroll offset in pixels; only the lower bound is kept by `mouseScrolled`, the upper
     * bound is applied in `renderCategoryRail`.
     */
    private double railScroll;
    /**
     * Sort order sent with requests; the toolbar button steps it through `FleaSortMode` by
     * ordinal.
     */
    private FleaSortMode sort = FleaSortMode.PRICE_ASC;
    /**
     * Browse-table scroll offset in pixels, clamped to the loaded rows on each frame by
     * `clampScroll`.
     */
    private double browseScroll;
    /**
     * Time of the last full or page request; the auto-refresh check in `render` compares against
     * it.
     */
    private long lastRefresh;
    /** Offer shown in the right-hand preview column, by id so re-syncs keep it selected. */
    private UUID previewOfferId;
    /** True while the browse scrollbar thumb is being dragged. */
    private boolean scrollDragging;
    // Geometry of the browse scrollbar, captured when it is drawn.
    private int scrollTrackY;
    private int scrollTrackH;
    /**
     * Total pixel height of the loaded browse rows, kept so a drag between frames can map mouse
     * position to scroll.
     */
    private int scrollContentH;
    /** Last time a next-page request was sent, so a slow scroll can't spam the server. */
    private long lastPageRequest;
    // Geometry of the category rail's scroll area, captured when it is drawn.
    private int railViewX;
    private int railViewY;
    private int railViewW;
    private int railViewH;

    /**
     * Which of the player's offers are listed; filtering is done locally over
     * `ClientFleaData.myOffers` without a request.
     */
    private OfferFilter offerFilter = OfferFilter.ACTIVE;
    private double myScroll;
    private double returnScroll;
    // Vertical extent of the returned-items board, captured when it is drawn.
    private int returnViewY;
    /**
     * Zero whenever the returns board is not drawn this frame, which stops `mouseScrolled` from
     * routing the wheel to it.
     */
    private int returnViewH;

    /** Clickable regions, rebuilt every frame. */
    private final List<Hit> hits = new ArrayList<>();

    /** Offer currently being quantity-prompted, if any. */
    private UUID buyPromptOfferId;
    /** Quantity to buy in the prompt. */
    private int buyPromptQuantity = 1;

    /**
     * Click rectangle with the action to run; the bounds are half-open, so the right and bottom
     * edges belong to the next region.
     */
    private record Hit(int x, int y, int w, int h, Runnable action) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    @Override
    public HubNavTab tab() {
        return HubNavTab.FLEA;
    }

    @Override
    public void init(SafeZoneHubScreen host) {
        // Keeps the host for layout; each opening resets focus and scroll and asks for fresh data.
        this.host = host;
        // Clear any held focus.
        this.focus = Field.NONE;
        this.browseScroll = 0;
        requestRefresh();
    }

    @Override
    public void onDeactivate() {
        // Dropping focus here stops typed keys from reaching the search box while another hub
        // panel is shown.
        focus = Field.NONE;
    }

    /**
     * Requests the first page for the current tab: the first argument is true only on the My
     * Offers tab, and the filters, search and sort go along as names or ids.
     */
    private void requestRefresh() {
        // Stamping the time here delays the next automatic refresh by a full `AUTO_REFRESH_MS`.
        lastRefresh = System.currentTimeMillis();
        PacketDistributor.sendToServer(new RequestFleaOffersPacket(
                tab != Tab.BROWSE, 0, 30,
                search, category.name(), subCategoryName(), itemFilterId(),
                sort.name()), new CustomPacketPayload[0]);
    }

    /** Asks for a single page, replacing the current one. */
    private void requestPage(int page) {
        lastRefresh = System.currentTimeMillis();
        lastPageRequest = lastRefresh;
        PacketDistributor.sendToServer(new RequestFleaOffersPacket(
                false, Math.max(0, page), 30,
                search, category.name(), subCategoryName(), itemFilterId(),
                sort.name()), new CustomPacketPayload[0]);
    }

    /** Scroll reached the end of the loaded rows: fetch the next page if there is one. */
    private void requestNextPage() {
        // Pages look zero-based against a total count: on page 2 of 3 pages, 2 + 1 >= 3, so no
        // further request is made.
        if (ClientFleaData.browsePage + 1 >= ClientFleaData.browseTotalPages) {
            return;
        }
        // Throttle: the trigger is checked every frame while scrolled near the end.
        long now = System.currentTimeMillis();
        // The prefetch check in `renderBrowseTable` fires on each frame near the end, so at most
        // one request goes out per 400 ms.
        if (now - lastPageRequest < 400) {
            return;
        }
        lastPageRequest = now;
        // Unlike `requestPage`, this does not touch `lastRefresh`; once the page number is above
        // 0, `render` skips auto-refresh anyway.
        PacketDistributor.sendToServer(new RequestFleaOffersPacket(
                false, ClientFleaData.browsePage + 1, 30,
                search, category.name(), subCategoryName(), itemFilterId(),
                sort.name()), new CustomPacketPayload[0]);
    }

    private String subCategoryName() {
        // A missing subcategory goes over the wire as an empty name.
        return subCategory == null ? "" : subCategory.name();
    }

    private String itemFilterId() {
        // The item filter is sent as its registry key string, or empty when no single item is
        // selected.
        return itemFilter == null ? "" : BuiltInRegistries.ITEM.getKey(itemFilter).toString();
    }

    /** Item membership of each quick-filter bucket, scanned once from the registry. */
    private static final Map<FleaSubCategory, List<Item>> ITEMS_BY_BUCKET = new EnumMap<>(FleaSubCategory.class);
    /** Item membership of each top-level category, scanned once from the registry. */
    private static final Map<FleaCategory, List<Item>> ITEMS_BY_CATEGORY = new EnumMap<>(FleaCategory.class);

    /** Items listed under a leaf bucket, one row each. */
    private static List<Item> itemsOf(FleaSubCategory bucket) {
        // First call for a bucket scans the whole item registry; later calls return the cached,
        // name-sorted list.
        List<Item> cached = ITEMS_BY_BUCKET.get(bucket);
        if (cached == null) {
            cached = scanRegistry(stack -> bucket.matches(stack));
            ITEMS_BY_BUCKET.put(bucket, cached);
        }
        return cached;
    }

    private static List<Item> itemsOf(FleaCategory category) {
        List<Item> cached = ITEMS_BY_CATEGORY.get(category);
        if (cached == null) {
            // A top-level category's items are those whose `FleaCategory.of` result is exactly
            // that category.
            cached = scanRegistry(stack -> FleaCategory.of(stack) == category);
            ITEMS_BY_CATEGORY.put(category, cached);
        }
        return cached;
    }

    /**
     * Walks every registered item, builds a one-item stack to test the predicate, and returns
     * matches sorted by their hover-name string.
     */
    private static List<Item> scanRegistry(Predicate<ItemStack> filter) {
        List<Item> found = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            // Only items registered under the "syvilor" namespace are offered as rail
            // filters.
            if (!BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("syvilor")) {
                continue;
            }
            if (!filter.test(new ItemStack(item))) {
                continue;
            }
            found.add(item);
        }
        // Each comparison builds fresh stacks to read the names, so sorting costs grow with the
        // list, but it runs only once per cached key.
        found.sort(Comparator.comparing(item -> new ItemStack(item).getHoverName().getString()));
        return found;
    }

    /**
     * A top-level category lists single items in the rail only when it is not ALL and has no child
     * buckets.
     */
    private static boolean listsItems(FleaCategory category) {
        return category != FleaCategory.ALL && !FleaSubCategory.hasChildren(category);
    }

    /**
     * A bucket lists single items only when it has no child buckets of its own, which makes it a
     * leaf of the drill-down.
     */
    private static boolean listsItems(FleaSubCategory bucket) {
        return !FleaSubCategory.hasChildren(bucket);
    }

    private void switchTab(Tab next) {
        // Clicking the tab already shown does nothing, so it does not resend a request.
        if (tab == next) {
            return;
        }
        tab = next;
        focus = Field.NONE;
        // Switching tabs changes the first request argument, so the refresh is what loads the
        // other tab's data.
        requestRefresh();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Hits are rebuilt from scratch each frame; zeroing the rail and return heights makes
        // their wheel checks fail when those boards are not drawn this frame.
        hits.clear();
        railViewH = 0;
        returnViewH = 0;
        Font font = Minecraft.getInstance().font;
        HubLayout layout = host.layout();
        // Board width example: a 1000-px screen gives min(1180, 976) = 976; a 1600-px screen gives
        // 1180, centred at x = (1600 - 1180) / 2 = 210.
        int boardW = Math.min(MAX_BOARD_W, layout.screenW() - 24);
        int boardX = (layout.screenW() - boardW) / 2;
        int top = layout.contentY() + 6;
        int bottom = layout.contentY() + layout.contentH() - 8;

        renderHeader(g, font, boardX, top, boardW, mouseX, mouseY);
        renderTabStrip(g, font, boardX, top + HEADER_H, boardW, mouseX, mouseY);

        int bodyY = top + HEADER_H + TAB_H + 6;
        // The 10-px gap left under the body is where the status line is drawn, at `bottom - 8`.
        int bodyH = bottom - bodyY - 10;
        switch (tab) {
            case BROWSE -> renderDashboard(g, font, boardX, bodyY, boardW, bodyH, mouseX, mouseY);
            case MY_OFFERS -> renderMyOffersBoard(g, font, boardX, bodyY, boardW, bodyH, mouseX, mouseY, true);
            default -> {}
        }

        // The prompt is drawn after the body because it clears `hits` when open, leaving only its
        // own buttons clickable.
        renderBuyPrompt(g, font, boardX, top, boardW, bottom - top, mouseX, mouseY);
        renderStatusLine(g, font, boardX, bottom - 8, boardW);

        // Deep scroll position is worth keeping: an automatic refresh would throw it away.
        boolean scrolledDeep = tab == Tab.BROWSE && ClientFleaData.browsePage > 0;
        // On the My Offers tab, or on browse page 0, the panel re-requests data every
        // `AUTO_REFRESH_MS`.
        if (!scrolledDeep && System.currentTimeMillis() - lastRefresh > AUTO_REFRESH_MS) {
            requestRefresh();
        }
    }

    private void renderHeader(GuiGraphics g, Font font, int x, int y, int w, int mouseX, int mouseY) {
        g.drawString(font, Component.literal(t("title")), x, y + 4, 0xFFFFFFFF, false);
        int titleW = font.width(t("title"));
        // Shows the subtitle when unlocked, otherwise the locked text with the level 15 that
        // `unlocked()` checks.
        g.drawString(font, Component.literal(unlocked() ? t("subtitle") : t("locked", 15)),
                x + titleW + 10, y + 4, unlocked() ? 0xFF6F766B : COLOR_ERR, false);

        // Stash currency totals, right-aligned before the sync button.
        GridInventory stash = ClientPlayerData.getStash().getStash();
        String roubles = money(StashWallet.count(stash)) + " RUB";
        String dollars = money(StashWallet.countUsd(stash)) + " USD";
        String euros = money(StashWallet.countEur(stash)) + " EUR";
        // Currency labels are laid out right to left: euros end 8 px before the 24-px sync button,
        // and each further label sits 10 px to the left of the one after it.
        int refreshW = 24;
        int eurosX = x + w - refreshW - 8 - font.width(euros);
        int dollarsX = eurosX - 10 - font.width(dollars);
        int roublesX = dollarsX - 10 - font.width(roubles);
        g.drawString(font, Component.literal(roubles), roublesX, y + 4, 0xFFE0A04A, false);
        g.drawString(font, Component.literal(dollars), dollarsX, y + 4, 0xFF9ACDAF, false);
        g.drawString(font, Component.literal(euros), eurosX, y + 4, 0xFF9ACDAF, false);
        // The sync button calls `requestRefresh`, which also restarts the auto-refresh timer.
        button(g, font, x + w - refreshW, y, refreshW, TITLE_H, t("sync"), mouseX, mouseY, true, this::requestRefresh);
    }

    private static boolean unlocked() {
        // Market access needs level 15 unless the creative bypass is on; buying also checks a
        // per-item level elsewhere.
        return ClientCreativeBypass.unlocked() || ExtractionClientData.playerLevel >= 15;
    }

    private void renderTabStrip(GuiGraphics g, Font font, int x, int y, int w, int mouseX, int mouseY) {
        // One-pixel line under the whole strip; the active tab's fill stops one pixel above it.
        g.fill(x, y + TAB_H - 1, x + w, y + TAB_H, 0xFF2C312A);
        int tabX = x;
        for (Tab candidate : Tab.values()) {
            String label = switch (candidate) {
                case BROWSE -> t("tab_browse");
                case MY_OFFERS -> t("my_offers");
            };
            // Each tab is as wide as its label plus 28 px of padding, with 3-px gaps between tabs.
            int tabW = font.width(label) + 28;
            boolean active = candidate == tab;
            boolean hovered = inside(mouseX, mouseY, tabX, y, tabW, TAB_H);
            g.fill(tabX, y, tabX + tabW, y + TAB_H - 1, active ? COLOR_ROW_SELECTED : COLOR_ROW_BG);
            if (active) {
                g.fill(tabX, y, tabX + tabW, y + 2, 0xFFE0A04A);
            }
            g.drawCenteredString(font, Component.literal(label), tabX + tabW / 2, y + 7,
                    active ? 0xFFFFFFFF : hovered ? 0xFFC9C9C0 : 0xFF6F766B);
            Tab target = candidate;
            hits.add(new Hit(tabX, y, tabW, TAB_H, () -> switchTab(target)));
            tabX += tabW + 3;
        }
    }

    /**
     * Browse: category rail | offer table | selected-item preview.
     * Side columns appear only on wide boards.
     */
    private void renderDashboard(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Example: a 976-px board is wide, so the table gets 976 - 150 - 172 - 8 - 8 = 638 px; at
        // 859 px the rail and preview vanish and the table takes the full width.
        boolean wide = w >= MIN_W_FOR_COLUMNS;
        int railW = wide ? RAIL_W : 0;
        int rightW = wide ? PREVIEW_W : 0;
        int tableX = x + railW + (railW > 0 ? PAD : 0);
        int tableW = w - railW - rightW - (railW > 0 ? PAD : 0) - (rightW > 0 ? PAD : 0);
        if (railW > 0) {
            renderCategoryRail(g, font, x, y, railW, h, mouseX, mouseY);
        }
        renderBrowseTable(g, font, tableX, y, tableW, h, mouseX, mouseY);
        if (rightW > 0) {
            // The balance board takes at most 120 px or a third of the height; the preview fills
            // the rest above it, less one `PAD`.
            int balanceH = Math.min(120, h / 3);
            int rightX = x + w - rightW;
            renderPreview(g, font, rightX, y, rightW, h - balanceH - PAD, mouseX, mouseY);
            renderBalanceBoard(g, font, rightX, y + h - balanceH, rightW, balanceH, mouseX, mouseY);
        }
    }

    private void renderCategoryRail(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        board(g, font, x, y, w, h, t("categories"));
        int railTop = y + TITLE_H + 2;
        int railBottom = y + h - 2;
        // The row count comes from `railRowCount`, which must walk the same tree that is drawn
        // below or the scroll range will not match.
        int totalH = railRowCount() * RAIL_ROW_H;
        // Clamps the rail offset to [0, totalH - viewH]; e.g. 40 rows of 15 px in a 300-px view
        // allow up to 300 px of scroll.
        railScroll = Math.max(0, Math.min(railScroll, Math.max(0, totalH - (railBottom - railTop))));
        // The view rectangle must be stored before any row is drawn, because `addRailHit` clips
        // each row's hit against it.
        railViewX = x;
        railViewY = railTop;
        railViewW = w;
        railViewH = railBottom - railTop;

        // Scissored so a long drill-down scrolls inside the board instead of over the
        // neighbouring offer table.
        g.enableScissor(x + 1, railTop, x + w - 1, railBottom);
        int rowY = railTop - (int) railScroll;
        for (FleaCategory candidate : FleaCategory.values()) {
            // Rows above the view are still drawn (the scissor hides them) so that rowY keeps
            // advancing; drawing stops once a row starts below the bottom.
            if (rowY > railBottom) {
                break;
            }
            boolean active = candidate == category;
            boolean isOpen = candidate == expanded;
            // A "+"/"-" marker appears when the category has child buckets or lists single items,
            // matching what `selectCategory` treats as expandable.
            boolean hasChildren = FleaSubCategory.hasChildren(candidate) || listsItems(candidate);
            boolean hovered = inside(mouseX, mouseY, x + 1, rowY, w - 2, RAIL_ROW_H);
            if (active || hovered) {
                g.fill(x + 1, rowY, x + w - 1, rowY + RAIL_ROW_H, active ? COLOR_ROW_SELECTED : COLOR_ROW_HOVER);
            }
            if (active) {
                g.fill(x + 1, rowY, x + 3, rowY + RAIL_ROW_H, 0xFFE0A04A);
            }
            if (hasChildren) {
                g.drawString(font, Component.literal(isOpen ? "-" : "+"), x + 6, rowY + 4, 0xFF6F766B, false);
            }
            g.drawString(font, Component.literal(trim(font, categoryLabel(candidate), w - 30)),
                    x + 14, rowY + 4, active ? 0xFFFFFFFF : 0xFF9E9E9E, false);
            // The result count shows on the active category only while no bucket is chosen; it is
            // the server's total for the current query.
            if (active && subCategory == null) {
                String count = money(ClientFleaData.browseTotalResults);
                g.drawString(font, Component.literal(count), x + w - 8 - font.width(count), rowY + 4, 0xFFE0A04A, false);
            }
            FleaCategory target = candidate;
            addRailHit(x + 1, rowY, w - 2, () -> selectCategory(target));
            rowY += RAIL_ROW_H;
            if (isOpen) {
                for (FleaSubCategory child : FleaSubCategory.of(candidate)) {
                    if (rowY > railBottom) {
                        break;
                    }
                    // Each child returns the y where the next row starts, so open subtrees push
                    // later rows down.
                    rowY = renderRailSubTree(g, font, x, rowY, w, railBottom, child, 24, mouseX, mouseY);
                }
                // Leaf categories list their items straight under the category row, indented like
                // first-level buckets.
                if (listsItems(candidate)) {
                    for (Item item : itemsOf(candidate)) {
                        if (rowY > railBottom) {
                            break;
                        }
                        rowY = renderRailItem(g, font, x, rowY, w, item, 24, mouseX, mouseY);
                    }
                }
            }
        }
        g.disableScissor();
    }

    /** One bucket and, when it is open, all its descendants and its leaf items. */
    private int renderRailSubTree(GuiGraphics g, Font font, int x, int rowY, int w, int railBottom,
                                  FleaSubCategory sub, int indent, int mouseX, int mouseY) {
        rowY = renderRailChild(g, font, x, rowY, w, sub, indent, mouseX, mouseY);
        if (!expandedSubs.contains(sub)) {
            return rowY;
        }
        for (FleaSubCategory child : FleaSubCategory.childrenOf(sub)) {
            if (rowY > railBottom) {
                return rowY;
            }
            rowY = renderRailSubTree(g, font, x, rowY, w, railBottom, child, indent + 10, mouseX, mouseY);
        }
        if (listsItems(sub)) {
            for (Item gun : itemsOf(sub)) {
                if (rowY > railBottom) {
                    return rowY;
                }
                rowY = renderRailItem(g, font, x, rowY, w, gun, indent + 10, mouseX, mouseY);
            }
        }
        return rowY;
    }

    /** Total rail rows, so the scroll range matches what is drawn. */
    private int railRowCount() {
        int rows = 0;
        for (FleaCategory candidate : FleaCategory.values()) {
            rows++;
            if (candidate == expanded) {
                for (FleaSubCategory child : FleaSubCategory.of(candidate)) {
                    rows += subTreeRowCount(child);
                }
                if (listsItems(candidate)) {
                    rows += itemsOf(candidate).size();
                }
            }
        }
        return rows;
    }

    private int subTreeRowCount(FleaSubCategory sub) {
        // A closed bucket counts as one row; an open one adds its children's subtrees and, for a
        // leaf, one row per item.
        int rows = 1;
        if (!expandedSubs.contains(sub)) {
            return rows;
        }
        for (FleaSubCategory child : FleaSubCategory.childrenOf(sub)) {
            rows += subTreeRowCount(child);
        }
        if (listsItems(sub)) {
            rows += itemsOf(sub).size();
        }
        return rows;
    }

    private int renderRailItem(GuiGraphics g, Font font, int x, int rowY, int w, Item item,
                               int indent, int mouseX, int mouseY) {
        // Item rows are compared by identity against the single-item filter to mark the current
        // one.
        boolean active = item == itemFilter;
        boolean hovered = inside(mouseX, mouseY, x + 1, rowY, w - 2, RAIL_ROW_H);
        if (active || hovered) {
            g.fill(x + 1, rowY, x + w - 1, rowY + RAIL_ROW_H, active ? COLOR_ROW_SELECTED : COLOR_ROW_HOVER);
        }
        ItemStack stack = new ItemStack(item);
        // The name is trimmed to the width left after the indent and 26 px reserved for the count.
        g.drawString(font, Component.literal(trim(font,
                        ItemDiscoveryScreenHandler.displayNameString(stack), w - indent - 26)),
                x + indent, rowY + 4, active ? 0xFFFFFFFF : 0xFF6F766B, false);
        if (active) {
            String count = money(ClientFleaData.browseTotalResults);
            g.drawString(font, Component.literal(count), x + w - 8 - font.width(count), rowY + 4, 0xFFE0A04A, false);
        }
        addRailHit(x + 1, rowY, w - 2, () -> selectItemFilter(item));
        return rowY + RAIL_ROW_H;
    }

    /**
     * Clicking the selected item again clears the filter; the category and bucket selection stay
     * as they are.
     */
    private void selectItemFilter(Item item) {
        itemFilter = itemFilter == item ? null : item;
        browseScroll = 0;
        requestPage(0);
    }

    private int renderRailChild(GuiGraphics g, Font font, int x, int rowY, int w, FleaSubCategory sub,
                                int indent, int mouseX, int mouseY) {
        boolean active = sub == subCategory;
        boolean hovered = inside(mouseX, mouseY, x + 1, rowY, w - 2, RAIL_ROW_H);
        if (active || hovered) {
            g.fill(x + 1, rowY, x + w - 1, rowY + RAIL_ROW_H, active ? COLOR_ROW_SELECTED : COLOR_ROW_HOVER);
        }
        if (FleaSubCategory.hasChildren(sub) || listsItems(sub)) {
            // The marker sits 8 px left of the label, inside the indent that the parent level
            // added.
            g.drawString(font, Component.literal(expandedSubs.contains(sub) ? "-" : "+"),
                    x + indent - 8, rowY + 4, 0xFF6F766B, false);
        }
        g.drawString(font, Component.literal(trim(font, subCategoryLabel(sub), w - indent - 26)),
                x + indent, rowY + 4, active ? 0xFFFFFFFF : 0xFF6F766B, false);
        if (active) {
            String count = money(ClientFleaData.browseTotalResults);
            g.drawString(font, Component.literal(count), x + w - 8 - font.width(count), rowY + 4, 0xFFE0A04A, false);
        }
        addRailHit(x + 1, rowY, w - 2, () -> selectSubCategory(sub));
        return rowY + RAIL_ROW_H;
    }

    /** Adds a rail row's click region, limited to the visible rail area. */
    private void addRailHit(int x, int rowY, int w, Runnable action) {
        int top = Math.max(rowY, railViewY);
        int bottom = Math.min(rowY + RAIL_ROW_H, railViewY + railViewH);
        if (bottom > top) {
            hits.add(new Hit(x, top, w, bottom - top, action));
        }
    }

    private void selectCategory(FleaCategory target) {
        // Clicking an expandable category that is already open collapses it; clicking any other
        // category opens it if expandable, otherwise closes whatever was open.
        boolean expandable = FleaSubCategory.hasChildren(target) || listsItems(target);
        expanded = expandable && expanded != target ? target : null;
        category = target;
        subCategory = null;
        // Changing category drops the bucket, nested expansions and item filter, then reloads page
        // 0 from the top.
        expandedSubs.clear();
        itemFilter = null;
        browseScroll = 0;
        requestPage(0);
    }

    /**
     * Selects a bucket anywhere in the tree, making its parent the current, open category and
     * reopening its chain of ancestors.
     */
    private void selectSubCategory(FleaSubCategory target) {
        // Remembered before the reset so a second click on the open bucket collapses it.
        boolean wasOpen = expandedSubs.contains(target);
        category = target.parent();
        expanded = target.parent();
        expandedSubs.clear();
        // The expansion set is rebuilt from the target's ancestor chain, so buckets on other
        // branches close.
        for (FleaSubCategory node = target.parentSub(); node != null; node = node.parentSub()) {
            expandedSubs.add(node);
        }
        // The target stays open unless it was both already selected and open; that second click
        // collapses it while leaving it selected.
        if (subCategory != target || !wasOpen) {
            expandedSubs.add(target);
        }
        subCategory = target;
        itemFilter = null;
        browseScroll = 0;
        requestPage(0);
    }

    /** Browse: search + sort toolbar over a paged offers table. */
    private void renderBrowseTable(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        // Toolbar: search box + sort button.
        int toolH = 18;
        // The search box takes at most 220 px or half the table width.
        int searchW = Math.min(220, w / 2);
        boolean searchFocused = focus == Field.SEARCH;
        g.fill(x, y, x + searchW, y + toolH, COLOR_FIELD_BG);
        g.renderOutline(x, y, searchW, toolH, searchFocused ? 0xFFE0A04A : 0xFF2C312A);
        // The hint shows only when the box is empty and unfocused; a focused box shows the text
        // with a trailing "_" as its cursor.
        String shown = search.isEmpty() && !searchFocused ? t("search_hint")
                : search + (searchFocused ? "_" : "");
        g.drawString(font, Component.literal(trim(font, shown, searchW - 10)), x + 5, y + (toolH - 8) / 2,
                search.isEmpty() && !searchFocused ? 0xFF6F766B : 0xFFC9C9C0, false);
        // Clicking the box takes focus; a click that hits nothing clears it again in
        // `mouseClicked`.
        hits.add(new Hit(x, y, searchW, toolH, () -> focus = Field.SEARCH));

        String sortLabel = t("sort_by", I18n.exists(sort.translationKey())
                ? I18n.get(sort.translationKey()) : sort.label());
        int sortW = font.width(sortLabel) + 16;
        button(g, font, x + w - sortW, y, sortW, toolH, sortLabel, mouseX, mouseY, true, () -> {
            // Steps to the next sort mode and wraps: from the last ordinal, (n-1 + 1) % n = 0.
            sort = FleaSortMode.values()[(sort.ordinal() + 1) % FleaSortMode.values().length];
            browseScroll = 0;
            requestPage(0);
        });
        String total = t("offer_count", ClientFleaData.browseTotalResults);
        g.drawString(font, Component.literal(total), x + w - sortW - 10 - font.width(total),
                y + (toolH - 8) / 2, 0xFF6F766B, false);
        // The board below starts 4 px under the 18-px toolbar.
        y += toolH + 4;
        h -= toolH + 4;

        board(g, font, x, y, w, h, null);
        int[] cols = browseColumns(x, w);
        int headY = y + 5;
        g.fill(x + 1, y + 1, x + w - 1, y + TITLE_H, COLOR_HEAD_BG);
        g.drawString(font, Component.literal(t("col_item")), cols[0], headY, 0xFF6F766B, false);
        g.drawString(font, Component.literal(t("col_seller")), cols[1], headY, 0xFF6F766B, false);
        g.drawString(font, Component.literal(t("col_qty")), cols[2], headY, 0xFF6F766B, false);
        g.drawString(font, Component.literal(t("col_price")), cols[3], headY, 0xFF6F766B, false);
        g.drawString(font, Component.literal(t("col_expires")), cols[4], headY, 0xFF6F766B, false);

        int rowsTop = y + TITLE_H + 2;
        int rowsBottom = y + h - 2;

        List<FleaOfferView> rows = ClientFleaData.browseRows;
        if (rows.isEmpty()) {
            g.drawString(font, Component.literal(t("no_match")), x + PAD, rowsTop + 8, 0xFF6F766B, false);
        }

        int viewH = rowsBottom - rowsTop;
        int contentH = rows.size() * ROW_H;
        // The stored offset may exceed the range after a scroll or a shorter page, so it is
        // clamped here before use.
        browseScroll = clampScroll(browseScroll, rows.size(), ROW_H, viewH);
        // Track geometry is saved for `scrollToThumbCentre`, which runs from input handlers
        // between frames.
        scrollTrackY = rowsTop;
        scrollTrackH = viewH;
        scrollContentH = contentH;
        // Rows narrow by the scrollbar width only when the content is taller than the view.
        int rowW = w - 2 - (contentH > viewH ? SCROLLBAR_W : 0);

        // Near the end of what is loaded: pull the next page before the user hits the wall.
        if (contentH > viewH && browseScroll >= contentH - viewH - ROW_H * 2) {
            requestNextPage();
        }

        int rowY = rowsTop - (int) browseScroll;
        for (int i = 0; i < rows.size(); i++) {
            FleaOfferView row = rows.get(i);
            // Rows starting above the view are skipped but still advance rowY, so the rows below
            // stay aligned with the scroll offset.
            if (rowY < rowsTop) {
                rowY += ROW_H;
                continue;
            }
            // A row is drawn only if it fits completely, i.e. starts no lower than `rowsBottom -
            // ROW_H`.
            if (rowY > rowsBottom - ROW_H) {
                break;
            }
            // Selection is matched by offer id, so the highlight survives a re-sync that rebuilds
            // the row objects.
            boolean selected = row.offerId().equals(previewOfferId);
            boolean hovered = inside(mouseX, mouseY, x + 1, rowY, rowW, ROW_H);
            // Fill priority is selected, then hovered, then alternating stripes by row index.
            g.fill(x + 1, rowY, x + 1 + rowW, rowY + ROW_H,
                    selected ? COLOR_ROW_SELECTED : hovered ? COLOR_ROW_HOVER : i % 2 == 0 ? COLOR_ROW_BG : COLOR_ROW_ALT);

            ItemStack stack = row.displayStack();
            ItemDiscoveryScreenHandler.drawItem(g, stack, x + 6, rowY + 6);
            g.drawString(font, Component.literal(trim(font,
                            ItemDiscoveryScreenHandler.displayNameString(stack), cols[1] - cols[0] - 10)),
                    cols[0], rowY + 5, 0xFFC9C9C0, false);
            g.drawString(font, Component.literal(categoryLabel(FleaCategory.of(stack))), cols[0], rowY + 16, 0xFF6F766B, false);

            g.drawString(font, Component.literal(trim(font, row.sellerName(), 80)), cols[1], rowY + 10,
                    row.ownOffer() ? 0xFFE0A04A : 0xFF9ACDAF, false);
            g.drawString(font, Component.literal(String.valueOf(row.quantity())), cols[2], rowY + 10, 0xFF9E9E9E, false);

            g.drawString(font, Component.literal(money(row.pricePerUnit())), cols[3], rowY + 5, 0xFFE0A04A, false);
            g.drawString(font, Component.literal(t("per_item")), cols[3], rowY + 16, 0xFF6F766B, false);

            g.drawString(font, Component.literal(duration(row.remainingMillis())), cols[4], rowY + 10, 0xFF6F766B, false);

            UUID id = row.offerId();
            // The row hit is added before its buy button, and clicks are tested from the end of
            // the list, so the button wins where they overlap.
            hits.add(new Hit(x + 1, rowY, rowW, ROW_H, () -> previewOfferId = id));

            if (row.ownOffer()) {
                g.drawString(font, Component.literal(t("yours")), cols[5] + 6, rowY + 10, 0xFF6F766B, false);
            } else {
                // Buying needs the market unlocked and the per-item level unless the creative
                // bypass is on; otherwise the button shows the required level.
                int requiredLevel = FleaBuyRules.requiredLevel(stack);
                boolean buyable = unlocked()
                        && (ClientCreativeBypass.unlocked() || ExtractionClientData.playerLevel >= requiredLevel);
                // A disabled button adds no hit, so clicking it falls through to the row and just
                // selects the offer for preview.
                button(g, font, cols[5], rowY + 6, 44, BTN_H,
                        buyable ? t("buy") : t("level_short", requiredLevel),
                        mouseX, mouseY, buyable, () -> startBuy(row));
            }
            rowY += ROW_H;
        }

        // Drawn last so its track hit sits above the row hits on the right edge.
        renderScrollbar(g, x + w - SCROLLBAR_W - 1, rowsTop, viewH, contentH, browseScroll, mouseX, mouseY);
    }

    /**
     * Vertical scrollbar: a track with a thumb sized to the visible fraction. Dragging the
     * thumb, or clicking the track, moves it.
     */
    private void renderScrollbar(GuiGraphics g, int x, int y, int viewH, int contentH, double scroll,
                                 int mouseX, int mouseY) {
        // No bar when everything fits or the view has no height.
        if (contentH <= viewH || viewH <= 0) {
            return;
        }
        g.fill(x, y, x + SCROLLBAR_W, y + viewH, COLOR_FIELD_BG);
        int thumbH = thumbHeight(viewH, contentH);
        int travel = viewH - thumbH;
        int maxScroll = contentH - viewH;
        // Thumb position is proportional: an offset of 220 out of 440 with 210 px of travel puts
        // the thumb 105 px down.
        int thumbY = y + (maxScroll <= 0 ? 0 : (int) (scroll * travel / maxScroll));
        boolean hovered = scrollDragging || inside(mouseX, mouseY, x, y, SCROLLBAR_W, viewH);
        g.fill(x, thumbY, x + SCROLLBAR_W, thumbY + thumbH, hovered ? 0xFFE0A04A : 0xFF2C312A);
        // Clicking the track starts a drag and jumps the thumb centre to the mouse y captured when
        // this frame was drawn.
        hits.add(new Hit(x, y, SCROLLBAR_W, viewH, () -> {
            scrollDragging = true;
            scrollToThumbCentre(mouseY, thumbH);
        }));
    }

    private static int thumbHeight(int viewH, int contentH) {
        // The thumb is viewH²/contentH, at least 20 px; e.g. 400²/840 = 190. The long product
        // avoids int overflow and the max(1, ...) avoids dividing by zero.
        return Math.max(20, (int) ((long) viewH * viewH / Math.max(1, contentH)));
    }

    /**
     * Places the thumb's centre under the mouse and converts its top offset to scroll. Example:
     * track at 100, thumb 190, travel 210, max 440, mouse at 300 gives (300 - 100 - 95) * 440 /
     * 210 = 220.
     */
    private void scrollToThumbCentre(double mouseY, int thumbH) {
        int travel = scrollTrackH - thumbH;
        int maxScroll = scrollContentH - scrollTrackH;
        // Without thumb travel or scroll range there is nothing to map, and dividing would fail.
        if (travel <= 0 || maxScroll <= 0) {
            return;
        }
        double offset = mouseY - scrollTrackY - thumbH / 2.0;
        browseScroll = Math.max(0, Math.min(maxScroll, offset * maxScroll / travel));
    }

    /** {name, seller, qty, price, expires, action} x-positions for the browse offers table. */
    private int[] browseColumns(int x, int w) {
        // Columns are fixed offsets from the right edge; on narrow tables the name width can go
        // negative, which `trim` turns into an empty string.
        return new int[]{x + ICON + 12, x + w - 300, x + w - 218, x + w - 178, x + w - 108, x + w - 52};
    }

    /** The selected-item column: big icon, identity, stats and the buy action. */
    private void renderPreview(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        board(g, font, x, y, w, h, t("item_preview"));
        // The preview shows only while the selected offer id is among the loaded browse rows;
        // otherwise the "select an offer" hint appears.
        FleaOfferView row = selectedBrowseRow();
        int textX = x + PAD;
        int lineY = y + TITLE_H + 6;
        if (row == null) {
            g.drawString(font, Component.literal(t("select_an_offer")), textX, lineY, 0xFF6F766B, false);
            return;
        }
        ItemStack stack = row.displayStack();
        int plateH = 54;
        g.fill(x + 6, lineY, x + w - 6, lineY + plateH, COLOR_FIELD_BG);
        g.renderOutline(x + 6, lineY, w - 12, plateH, 0xFF2C312A);
        // The 16-px icon is drawn at double scale, so translating by 16 px left and up from the
        // plate centre centres the 32-px result.
        g.pose().pushPose();
        g.pose().translate(x + w / 2.0f - 16.0f, lineY + plateH / 2.0f - 16.0f, 0.0f);
        g.pose().scale(2.0f, 2.0f, 1.0f);
        ItemDiscoveryScreenHandler.drawItem(g, stack, 0, 0);
        g.pose().popPose();
        lineY += plateH + 6;

        g.drawString(font, Component.literal(trim(font, ItemDiscoveryScreenHandler.displayNameString(stack), w - 16)),
                textX, lineY, 0xFFFFFFFF, false);
        lineY += 11;
        g.drawString(font, Component.literal(categoryLabel(FleaCategory.of(stack))), textX, lineY, 0xFF6F766B, false);
        lineY += 14;
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        // The weight registry value is divided by 1000 and shown with three decimals as kg, e.g.
        // 1250 becomes "1.250 kg", followed by the grid footprint.
        String meta = String.format("%.3f kg   %dx%d",
                ItemWeightRegistry.getWeight(stack) / 1000.0, size.width(), size.height());
        g.drawString(font, Component.literal(meta), textX, lineY, 0xFF9E9E9E, false);
        lineY += 14;
        g.fill(textX, lineY, x + w - 8, lineY + 1, 0xFF2C312A);
        lineY += 6;

        g.drawString(font, Component.literal(t("offer")), textX, lineY, 0xFF6F766B, false);
        lineY += 12;
        int innerW = w - PAD * 2;
        // Each `keyValue` call returns the y for the next line, 12 px lower.
        lineY = keyValue(g, font, textX, lineY, innerW, t("seller"), row.sellerName(), 0xFF9ACDAF);
        lineY = keyValue(g, font, textX, lineY, innerW, t("price_per_item"), money(row.pricePerUnit()), 0xFFE0A04A);
        lineY = keyValue(g, font, textX, lineY, innerW, t("summary_quantity"), String.valueOf(row.quantity()), 0xFFC9C9C0);
        lineY = keyValue(g, font, textX, lineY, innerW, t("total"), money(row.totalPrice()), 0xFFC9C9C0);
        keyValue(g, font, textX, lineY, innerW, t("expires_in"), duration(row.remainingMillis()), 0xFF9E9E9E);

        // Own offers get no buy button; others follow the same unlock and level rule as the
        // table's buttons.
        if (!row.ownOffer()) {
            int requiredLevel = FleaBuyRules.requiredLevel(stack);
            boolean buyable = unlocked()
                    && (ClientCreativeBypass.unlocked() || ExtractionClientData.playerLevel >= requiredLevel);
            button(g, font, textX, y + h - 24, innerW, ROW_H - 10,
                    buyable ? t("buy") : t("level_required", requiredLevel), mouseX, mouseY, buyable, () -> startBuy(row));
        }
    }

    /**
     * Linear scan of the loaded browse rows by id; returns null if the offer has left the list.
     */
    private FleaOfferView selectedBrowseRow() {
        if (previewOfferId == null) {
            return null;
        }
        for (FleaOfferView row : ClientFleaData.browseRows) {
            if (row.offerId().equals(previewOfferId)) {
                return row;
            }
        }
        return null;
    }

    private void renderMyOffersBoard(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY, boolean withReturns) {
        // With returns, the offers board takes 60 % of the height, e.g. 240 of 400 px, leaving 400
        // - 240 - 8 = 152 px for returned items.
        int offersH = withReturns ? h * 60 / 100 : h;
        board(g, font, x, y, w, offersH, t("my_offers"));

        // The slot summary reports its own height, so the chips and table stack directly under it.
        int slotsH = renderSlotSummary(g, font, x + 6, y + TITLE_H + 3, w - 12, mouseX, mouseY);
        int chipY = y + TITLE_H + 3 + slotsH;
        int chipX = x + 6;
        for (OfferFilter candidate : OfferFilter.values()) {
            String label = t("filter_" + candidate.name().toLowerCase(Locale.ROOT))
                    + " (" + countOffers(candidate) + ")";
            int chipW = font.width(label) + 14;
            boolean active = candidate == offerFilter;
            g.fill(chipX, chipY, chipX + chipW, chipY + 16, active ? COLOR_ROW_SELECTED : COLOR_ROW_BG);
            if (active) {
                g.fill(chipX, chipY, chipX + chipW, chipY + 2, 0xFFE0A04A);
            }
            g.drawString(font, Component.literal(label), chipX + 7,
                    chipY + 4, active ? 0xFFFFFFFF : 0xFF6F766B, false);
            OfferFilter target = candidate;
            // A chip click only changes the local filter and resets the list scroll; no request is
            // sent.
            hits.add(new Hit(chipX, chipY, chipW, 16, () -> {
                offerFilter = target;
                myScroll = 0;
            }));
            chipX += chipW + 4;
        }

        int headY = chipY + 20;
        int[] cols = myOfferColumns(x, w);
        g.drawString(font, Component.literal(t("col_item")), cols[0], headY, 0xFF6F766B, false);
        g.drawString(font, Component.literal(t("col_price")), cols[1], headY, 0xFF6F766B, false);
        g.drawString(font, Component.literal(t("col_qty")), cols[2], headY, 0xFF6F766B, false);
        g.drawString(font, Component.literal(t("time_left")), cols[3], headY, 0xFF6F766B, false);

        int rowsTop = headY + 11;
        // Without the returns board, 26 px are kept at the bottom for the "return all expired"
        // button.
        int rowsBottom = y + offersH - (withReturns ? 4 : 26);
        List<FleaOfferView> offers = filteredOffers();
        if (offers.isEmpty()) {
            g.drawString(font, Component.literal(t("nothing_here")), x + PAD, rowsTop + 6, 0xFF6F766B, false);
        }
        myScroll = clampScroll(myScroll, offers.size(), SMALL_ROW_H, rowsBottom - rowsTop);
        int rowY = rowsTop - (int) myScroll;
        for (int i = 0; i < offers.size(); i++) {
            FleaOfferView row = offers.get(i);
            if (rowY < rowsTop) {
                rowY += SMALL_ROW_H;
                continue;
            }
            if (rowY > rowsBottom - SMALL_ROW_H) {
                break;
            }
            g.fill(x + 1, rowY, x + w - 1, rowY + SMALL_ROW_H, i % 2 == 0 ? COLOR_ROW_BG : COLOR_ROW_ALT);
            ItemStack stack = row.displayStack();
            ItemDiscoveryScreenHandler.drawItem(g, stack, x + 5, rowY + 2);
            g.drawString(font, Component.literal(trim(font,
                            ItemDiscoveryScreenHandler.displayNameString(stack), cols[1] - cols[0] - 10)),
                    cols[0], rowY + 6, 0xFFC9C9C0, false);
            g.drawString(font, Component.literal(money(row.pricePerUnit())), cols[1], rowY + 6, 0xFFE0A04A, false);
            g.drawString(font, Component.literal(String.valueOf(row.quantity())), cols[2], rowY + 6, 0xFF9E9E9E, false);
            // Active offers show time left and a cancel button; finished ones show a coloured
            // status word instead.
            if (row.status() == FleaOfferStatus.ACTIVE) {
                g.drawString(font, Component.literal(duration(row.remainingMillis())), cols[3], rowY + 6, 0xFF6F766B, false);
                // Sends the offer id to cancel; this panel does not change `myOffers` itself, so
                // the row stays as it is until the synced data changes.
                button(g, font, cols[4], rowY + 2, 48, BTN_H, t("cancel"), mouseX, mouseY, true,
                        () -> PacketDistributor.sendToServer(new CancelFleaOfferPacket(row.offerId()), new CustomPacketPayload[0]));
            } else {
                g.drawString(font, Component.literal(statusLabel(row.status())), cols[3], rowY + 6, statusColor(row.status()), false);
            }
            rowY += SMALL_ROW_H;
        }

        if (!withReturns) {
            // Enabled only while there are returned items; the all-at-once claim is sent as `true`
            // with no entry id.
            button(g, font, x + 6, y + offersH - 22, w - 12, 18, t("return_all_expired"),
                    mouseX, mouseY, !ClientFleaData.returns.isEmpty(),
                    () -> PacketDistributor.sendToServer(new ClaimReturnedItemPacket(true, null), new CustomPacketPayload[0]));
            return;
        }
        renderReturnStorage(g, font, x, y + offersH + 8, w, h - offersH - 8, mouseX, mouseY);
    }

    /**
     * Shows the seller's rating, the sale-earned slots as one box per possible slot, and a
     * small bar toward the next slot, from the synced counters.
     *
     * @return the height consumed, so the caller can stack the offers table below
     */
    private int renderSlotSummary(GuiGraphics g, Font font, int x, int y, int w, int mouseX, int mouseY) {
        long sales = ClientFleaData.totalSalesRub;
        int unlocked = ClientFleaData.unlockedSlots;
        int used = countOffers(OfferFilter.ACTIVE);

        String repLabel = t("flea_rep") + " " + rep(sales);
        g.drawString(font, Component.literal(repLabel), x, y, 0xFFE0A04A, false);
        String slotLabel = t("sell_slots") + " " + used + " / " + unlocked;
        // The slot count turns red once active offers reach or exceed the unlocked number.
        g.drawString(font, Component.literal(slotLabel), x + w - font.width(slotLabel), y,
                used >= unlocked ? COLOR_ERR : 0xFFC9C9C0, false);

        // Paper-doll row: one box per possible slot - named card if active, outline for an
        // unlocked empty one, rep requirement on a locked one.
        int boxY = y + 12;
        int boxH = 16;
        // Boxes share the width with 3-px gaps between them, but never go narrower than 40 px, so
        // many slots on a narrow board can run past its right edge.
        int boxW = Math.max(40, (w - (FleaRep.MAX_SLOTS - 1) * 3) / FleaRep.MAX_SLOTS);
        List<FleaOfferView> active = new ArrayList<>();
        for (FleaOfferView row : ClientFleaData.myOffers) {
            if (row.status() == FleaOfferStatus.ACTIVE) {
                active.add(row);
            }
        }
        // Active offers fill boxes in list order; the locked test comes first, so a box past the
        // unlocked count shows its threshold even if an offer would fall there.
        for (int slot = 0; slot < FleaRep.MAX_SLOTS; slot++) {
            int boxX = x + slot * (boxW + 3);
            boolean locked = slot >= unlocked;
            boolean filled = slot < active.size();
            g.fill(boxX, boxY, boxX + boxW, boxY + boxH,
                    locked ? 0x66151815 : filled ? COLOR_ROW_SELECTED : COLOR_ROW_BG);
            g.renderOutline(boxX, boxY, boxW, boxH, locked ? 0x44303030 : filled ? 0xFFE0A04A : 0xFF2C312A);
            String label;
            int colour;
            if (locked) {
                // A locked box shows the rep value at which that slot unlocks, from
                // `slotThresholdRub`.
                label = rep(slotThresholdRub(slot));
                colour = 0xFF6F766B;
            } else if (filled) {
                label = active.get(slot).displayStack().getHoverName().getString();
                colour = 0xFFFFFFFF;
            } else {
                label = t("slot_empty");
                colour = 0xFF6F766B;
            }
            g.drawCenteredString(font, Component.literal(trim(font, label, boxW - 6)),
                    boxX + boxW / 2, boxY + 4, colour);
            if (locked) {
                g.drawString(font, Component.literal("#"), boxX + 2, boxY + 4, 0xFF6F766B, false);
            }
        }
        int barY = boxY + boxH + 4;

        if (FleaRep.isMaxed(sales)) {
            g.drawString(font, Component.literal(t("max_slots")), x, barY, 0xFF9ACDAF, false);
        } else {
            String next = t("next_slot", rep(FleaRep.nextSlotAtRub(sales)));
            g.drawString(font, Component.literal(next), x, barY, 0xFF6F766B, false);
            int barW = Math.max(60, w / 3);
            int barX = x + w - barW;
            g.fill(barX, barY, barX + barW, barY + 6, COLOR_FIELD_BG);
            // The bar fills by the progress fraction from `FleaRep`; e.g. 0.5 of a 200-px bar is
            // 100 px.
            int fill = (int) (barW * FleaRep.progressToNextSlot(sales));
            g.fill(barX, barY, barX + fill, barY + 6, 0xFFE0A04A);
        }
        // Height used: 12 px for the labels, 16 for the boxes, a 4-px gap and 10 for the progress
        // line, 42 px in total.
        return barY + 10 - y;
    }

    /**
     * RUB total at which the {@code index}-th slot unlocks, found by stepping through
     * {@link FleaRep}'s slot thresholds.
     */
    private static long slotThresholdRub(int index) {
        // Starts at zero sales and jumps from threshold to threshold until the slot count passes
        // `index`; if zero sales already unlock that slot, 0 is returned at once.
        long probe = 0L;
        // The upper cap and the non-positive check below stop the loop if the next threshold ever
        // fails to grow.
        while (FleaRep.unlockedSlots(probe) <= index && probe < Long.MAX_VALUE / 2) {
            probe = FleaRep.nextSlotAtRub(probe);
            if (probe <= 0L) {
                break;
            }
        }
        return probe;
    }

    private static String rep(long totalSalesRub) {
        // Formats the rep value derived from total sales to two decimals.
        return String.format("%.2f", FleaRep.of(totalSalesRub));
    }

    /** {name, price, qty, expires, action} x-positions for one row of "My offers". */
    private int[] myOfferColumns(int x, int w) {
        // Same right-anchored scheme as the browse columns, with the action column 56 px from the
        // right.
        return new int[]{x + ICON + 12, x + w - 240, x + w - 170, x + w - 130, x + w - 56};
    }

    /**
     * Builds a new list each call from `myOffers`, keeping their order.
     */
    private List<FleaOfferView> filteredOffers() {
        List<FleaOfferView> out = new ArrayList<>();
        for (FleaOfferView row : ClientFleaData.myOffers) {
            if (matchesFilter(row.status(), offerFilter)) {
                out.add(row);
            }
        }
        return out;
    }

    private int countOffers(OfferFilter filter) {
        int count = 0;
        for (FleaOfferView row : ClientFleaData.myOffers) {
            if (matchesFilter(row.status(), filter)) {
                count++;
            }
        }
        return count;
    }

    private static boolean matchesFilter(FleaOfferStatus status, OfferFilter filter) {
        return switch (filter) {
            case ACTIVE -> status == FleaOfferStatus.ACTIVE;
            case SOLD -> status == FleaOfferStatus.SOLD;
            // Cancelled offers are grouped with expired ones under the EXPIRED chip.
            case EXPIRED -> status == FleaOfferStatus.EXPIRED || status == FleaOfferStatus.CANCELLED;
        };
    }

    private void renderReturnStorage(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        board(g, font, x, y, w, h, t("returned_items"));
        // The board's vertical range is saved so the wheel can tell it apart from the offers list
        // above.
        returnViewY = y;
        returnViewH = h;
        List<SyncFleaAccountPacket.ReturnRow> returns = ClientFleaData.returns;
        int rowsTop = y + TITLE_H + 4;
        int rowsBottom = y + h - 2;
        if (returns.isEmpty()) {
            g.drawString(font, Component.literal(t("nothing_waiting")), x + PAD, rowsTop, 0xFF6F766B, false);
            return;
        }
        // The "return all" button sits in the board's title bar and appears only when something is
        // waiting.
        button(g, font, x + w - 96, y + 1, 90, 14, t("return_all"), mouseX, mouseY, true,
                () -> PacketDistributor.sendToServer(new ClaimReturnedItemPacket(true, null), new CustomPacketPayload[0]));
        returnScroll = clampScroll(returnScroll, returns.size(), SMALL_ROW_H, rowsBottom - rowsTop);
        int rowY = rowsTop - (int) returnScroll;
        for (SyncFleaAccountPacket.ReturnRow row : returns) {
            if (rowY < rowsTop) {
                rowY += SMALL_ROW_H;
                continue;
            }
            if (rowY > rowsBottom - SMALL_ROW_H) {
                break;
            }
            g.renderItem(row.displayStack(), x + 5, rowY + 2);
            // Names get the width left after the icon and the 280 px used by the quantity, reason
            // and claim columns.
            g.drawString(font, Component.literal(trim(font, row.displayStack().getHoverName().getString(), w - 280)),
                    x + ICON + 12, rowY + 6, 0xFFC9C9C0, false);
            g.drawString(font, Component.literal("x" + row.quantity()), x + w - 210, rowY + 6, 0xFF9E9E9E, false);
            g.drawString(font, Component.literal(trim(font, row.reason(), 110)), x + w - 170, rowY + 6, 0xFF6F766B, false);
            // A single claim sends `false` with that row's entry id.
            button(g, font, x + w - 56, rowY + 2, 48, BTN_H, t("claim"), mouseX, mouseY, true,
                    () -> PacketDistributor.sendToServer(new ClaimReturnedItemPacket(false, row.entryId()), new CustomPacketPayload[0]));
            rowY += SMALL_ROW_H;
        }
    }

    /** Side column: the seller's pending balance, claim button and returned items. */
    private void renderBalanceBoard(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        board(g, font, x, y, w, h, t("flea_balance"));
        int textX = x + PAD;
        int lineY = y + TITLE_H + PAD;
        g.drawCenteredString(font, Component.literal(t("pending_balance")), x + w / 2, lineY, 0xFF6F766B);
        lineY += 12;
        g.drawCenteredString(font, Component.literal(money(ClientFleaData.pendingBalance) + " RUB"),
                x + w / 2, lineY, COLOR_OK);
        lineY += 16;
        // Claiming is enabled only for a positive pending balance.
        button(g, font, textX, lineY, w - PAD * 2, 18, t("claim_all"), mouseX, mouseY,
                ClientFleaData.pendingBalance > 0, () -> PacketDistributor.sendToServer(new ClaimFleaBalancePacket(), new CustomPacketPayload[0]));

        lineY += 26;
        g.drawString(font, Component.literal(t("returned_items")), textX, lineY, 0xFF6F766B, false);
        lineY += 12;
        List<SyncFleaAccountPacket.ReturnRow> returns = ClientFleaData.returns;
        if (returns.isEmpty()) {
            g.drawString(font, Component.literal(t("nothing_waiting")), textX, lineY, 0xFF6F766B, false);
        } else {
            for (SyncFleaAccountPacket.ReturnRow row : returns) {
                // Lines stop once the next one would reach the 26 px reserved for the button; rows
                // beyond that are simply not listed.
                if (lineY + 12 > y + h - 26) {
                    break;
                }
                g.drawString(font, Component.literal(trim(font, row.displayStack().getHoverName().getString(), w - 50)),
                        textX, lineY, 0xFFC9C9C0, false);
                String count = "x" + row.quantity();
                g.drawString(font, Component.literal(count), x + w - PAD - font.width(count), lineY, 0xFF9E9E9E, false);
                lineY += 11;
            }
            button(g, font, textX, y + h - 22, w - PAD * 2, 18, t("return_all"), mouseX, mouseY, true,
                    () -> PacketDistributor.sendToServer(new ClaimReturnedItemPacket(true, null), new CustomPacketPayload[0]));
        }
    }

    /**
     * A null title skips the header bar, as the browse table does to draw its own column headings.
     */
    private void board(GuiGraphics g, Font font, int x, int y, int w, int h, String title) {
        g.fill(x, y, x + w, y + h, COLOR_BOARD_BG);
        g.renderOutline(x, y, w, h, 0xFF2C312A);
        if (title == null) {
            return;
        }
        g.fill(x + 1, y + 1, x + w - 1, y + TITLE_H, COLOR_HEAD_BG);
        g.drawString(font, Component.literal(title), x + PAD - 2, y + 5, 0xFF9E9E9E, false);
    }

    /**
     * The value is right-aligned and trimmed to the width left after the label and an 8-px gap;
     * the return value is the next line's y.
     */
    private int keyValue(GuiGraphics g, Font font, int x, int y, int w, String label, String value, int valueColor) {
        g.drawString(font, Component.literal(label), x, y, 0xFF6F766B, false);
        String shown = trim(font, value, w - font.width(label) - 8);
        g.drawString(font, Component.literal(shown), x + w - font.width(shown), y, valueColor, false);
        return y + 12;
    }

    private void renderStatusLine(GuiGraphics g, Font font, int x, int y, int w) {
        // Nothing shows when there is no message or it is older than `MESSAGE_TTL_MS`.
        if (ClientFleaData.lastMessage.isEmpty()) {
            return;
        }
        if (System.currentTimeMillis() - ClientFleaData.lastMessageAt > MESSAGE_TTL_MS) {
            return;
        }
        g.drawString(font, Component.literal(ClientFleaData.lastMessage), x, y,
                ClientFleaData.lastMessageSuccess ? COLOR_OK : COLOR_ERR, false);
    }

    /** Single-unit stacks buy instantly; bigger stacks prompt for a quantity. */
    private void startBuy(FleaOfferView row) {
        if (row.quantity() <= 1) {
            PacketDistributor.sendToServer(new BuyFleaOfferPacket(row.offerId(), 1), new CustomPacketPayload[0]);
            return;
        }
        buyPromptOfferId = row.offerId();
        buyPromptQuantity = 1;
    }

    /**
     * The prompt is tied to a browse row by id; if a refresh drops that row, this returns null and
     * `renderBuyPrompt` closes the prompt.
     */
    private FleaOfferView promptOffer() {
        if (buyPromptOfferId == null) {
            return null;
        }
        for (FleaOfferView row : ClientFleaData.browseRows) {
            if (row.offerId().equals(buyPromptOfferId)) {
                return row;
            }
        }
        return null;
    }

    private void setBuyQuantity(int value, int max) {
        // Clamps to [1, max(1, max)]: 0 becomes 1, 12 with a stock of 10 becomes 10, and a stock
        // of 0 still allows 1.
        buyPromptQuantity = Math.max(1, Math.min(value, Math.max(1, max)));
    }

    private void renderBuyPrompt(GuiGraphics g, Font font, int boardX, int boardY, int boardW, int boardH, int mouseX, int mouseY) {
        FleaOfferView row = promptOffer();
        if (row == null) {
            buyPromptOfferId = null;
            return;
        }
        // Clearing hits makes everything under the overlay unclickable; a click outside the dialog
        // finds no hit and leaves the prompt open.
        hits.clear();
        g.fill(boardX, boardY, boardX + boardW, boardY + boardH, 0xCC000000);

        int w = 240;
        int h = 116;
        int x = boardX + (boardW - w) / 2;
        int y = boardY + (boardH - h) / 2;
        g.fill(x, y, x + w, y + h, COLOR_BOARD_BG);
        g.renderOutline(x, y, w, h, 0xFFE0A04A);
        g.fill(x + 1, y + 1, x + w - 1, y + TITLE_H, COLOR_HEAD_BG);
        g.drawString(font, Component.literal(t("buy_quantity")), x + PAD - 2, y + 5, 0xFF9E9E9E, false);

        int max = row.quantity();
        // Re-clamped each frame so a re-sync that lowers the stock, say from 8 to 5, also lowers a
        // chosen 8 to 5.
        setBuyQuantity(buyPromptQuantity, max);

        int lineY = y + TITLE_H + PAD;
        g.renderItem(row.displayStack(), x + PAD, lineY);
        String name = trim(font, row.displayStack().getHoverName().getString(), w - ICON - 24);
        g.drawString(font, Component.literal(name), x + PAD + ICON + 6, lineY + 4, 0xFFC9C9C0, false);
        lineY += ICON + 6;

        String stock = t("available", max);
        g.drawString(font, Component.literal(stock), x + w - PAD - font.width(stock), lineY, 0xFF6F766B, false);

        // The minus button is disabled at 1, and plus and MAX at the stock limit, so disabled
        // buttons register no hit.
        button(g, font, x + 8, lineY - 4, 18, 18, "-", mouseX, mouseY, buyPromptQuantity > 1, () -> setBuyQuantity(buyPromptQuantity - 1, max));
        int fieldW = 48;
        int fieldX = x + 30;
        g.fill(fieldX, lineY - 4, fieldX + fieldW, lineY + 14, COLOR_FIELD_BG);
        g.renderOutline(fieldX, lineY - 4, fieldW, 18, 0xFF2C312A);
        g.drawCenteredString(font, Component.literal(String.valueOf(buyPromptQuantity)),
                fieldX + fieldW / 2, lineY + 1, 0xFFC9C9C0);
        button(g, font, fieldX + fieldW + 4, lineY - 4, 18, 18, "+", mouseX, mouseY, buyPromptQuantity < max, () -> setBuyQuantity(buyPromptQuantity + 1, max));
        button(g, font, fieldX + fieldW + 4 + 18 + 4, lineY - 4, 34, 18, "MAX", mouseX, mouseY, buyPromptQuantity < max, () -> setBuyQuantity(max, max));
        lineY += 24;

        // Total is computed as a long from the unit price and chosen quantity, e.g. 1,500 × 4 =
        // 6,000.
        long total = row.pricePerUnit() * buyPromptQuantity;
        String totalLabel = t("total");
        g.drawString(font, Component.literal(totalLabel), x + 8, lineY, 0xFF6F766B, false);
        String totalValue = money(total);
        g.drawString(font, Component.literal(totalValue), x + w - 8 - font.width(totalValue), lineY, 0xFFE0A04A, false);
        lineY += 16;

        int btnW = (w - 24) / 2;
        button(g, font, x + 8, lineY, btnW, 18, t("cancel"), mouseX, mouseY, true, () -> buyPromptOfferId = null);
        button(g, font, x + 8 + btnW + 8, lineY, btnW, 18, t("buy"), mouseX, mouseY, true, () -> {
            // The id and quantity are copied before the prompt is closed, since closing nulls the
            // id the packet needs.
            UUID id = buyPromptOfferId;
            int qty = buyPromptQuantity;
            buyPromptOfferId = null;
            PacketDistributor.sendToServer(new BuyFleaOfferPacket(id, qty), new CustomPacketPayload[0]);
        });
    }

    /**
     * Shared button: disabled buttons are drawn dimmed but add no hit, so clicks on them reach
     * whatever hit lies beneath.
     */
    private void button(GuiGraphics g, Font font, int x, int y, int w, int h, String label,
                        int mouseX, int mouseY, boolean enabled, Runnable action) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, w, h);
        g.fill(x, y, x + w, y + h, enabled ? (hovered ? 0xCC3A4A34 : 0xCC232A20) : 0x66151815);
        g.renderOutline(x, y, w, h, enabled ? 0xFF2C312A : 0x44303030);
        g.drawCenteredString(font, Component.literal(label), x + w / 2, y + (h - 8) / 2,
                enabled ? 0xFFC9C9C0 : 0xFF6F766B);
        if (enabled) {
            hits.add(new Hit(x, y, w, h, action));
        }
    }

    private static double clampScroll(double scroll, int rowCount, int rowHeight, int viewHeight) {
        // Example: 10 rows of 20 px in a 150-px view give a range of 0 to 50; a list that fits
        // gives 0.
        int maxScroll = Math.max(0, rowCount * rowHeight - viewHeight);
        return Math.max(0, Math.min(scroll, maxScroll));
    }

    private static String t(String suffix, Object... args) {
        // All panel strings share one key prefix; args feed the translation's format placeholders.
        return I18n.get("ui.syvilor.flea." + suffix, args);
    }

    private static String subCategoryLabel(FleaSubCategory sub) {
        // Uses the translation when the key exists, otherwise the enum's own label.
        return I18n.exists(sub.translationKey())
                ? I18n.get(sub.translationKey()) : sub.label();
    }

    private static String categoryLabel(FleaCategory category) {
        return I18n.exists(category.translationKey())
                ? I18n.get(category.translationKey()) : category.label();
    }

    private static String statusLabel(FleaOfferStatus status) {
        return t("status_" + status.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Same half-open test as `Hit.contains`, used for hover and wheel routing.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private static int statusColor(FleaOfferStatus status) {
        return switch (status) {
            case ACTIVE -> COLOR_OK;
            case SOLD -> 0xFFE0A04A;
            case EXPIRED, CANCELLED -> 0xFF6F766B;
        };
    }

    private static String money(long amount) {
        // Groups thousands with the default locale, e.g. 1234567 as "1,234,567" in English.
        return String.format("%,d", amount);
    }

    private static String duration(long millis) {
        // Zero or negative time shows "--"; e.g. 5,400,000 ms is 90 minutes, shown as "01h 30m",
        // and hours are not capped at two digits.
        if (millis <= 0) {
            return "--";
        }
        long minutes = millis / 60000;
        return String.format("%02dh %02dm", minutes / 60, minutes % 60);
    }

    private static String trim(Font font, String text, int maxWidth) {
        if (maxWidth <= 0) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // Keeps the longest prefix that fits in the width minus the ".." suffix, then appends
        // "..".
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(".."))) + "..";
    }

    // ---- Input --------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts; other buttons are passed on.
        if (button != 0) {
            return false;
        }
        // Searching from the end gives later-added hits priority, such as row buttons over their
        // rows and the scrollbar over the table.
        for (int i = hits.size() - 1; i >= 0; i--) {
            Hit hit = hits.get(i);
            if (hit.contains(mouseX, mouseY)) {
                ClientItemActionSounds.playUiClick();
                hit.action().run();
                return true;
            }
        }
        // A click on empty space drops search focus and is not consumed.
        focus = Field.NONE;
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends a scrollbar drag, whichever button went down.
        scrollDragging = false;
        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging reuses the track geometry from the last frame and recomputes the thumb height
        // from it.
        if (scrollDragging && scrollTrackH > 0) {
            scrollToThumbCentre(mouseY, thumbHeight(scrollTrackH, scrollContentH));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The rail takes the wheel first; its height is 0 on frames where it is not drawn. One
        // notch moves it two rows, 30 px, upward for a positive scrollY.
        if (inside(mouseX, mouseY, railViewX, railViewY, railViewW, railViewH)) {
            railScroll = Math.max(0, railScroll - scrollY * RAIL_ROW_H * 2);
            return true;
        }
        // One notch moves a table by `ROW_H`, 28 px; only the lower bound is applied here, the
        // upper one on the next frame.
        int delta = (int) (-scrollY * ROW_H);
        switch (tab) {
            case BROWSE -> browseScroll = Math.max(0, browseScroll + delta);
            case MY_OFFERS -> {
                // On My Offers, the wheel scrolls the returns list when over its range and the
                // offers list otherwise.
                if (mouseY >= returnViewY && mouseY < returnViewY + returnViewH) {
                    returnScroll = Math.max(0, returnScroll + delta);
                } else {
                    myScroll = Math.max(0, myScroll + delta);
                }
            }
            default -> {}
        }
        // The wheel is always reported as handled, even when the pointer is outside every table.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys reach the panel only while the search box holds focus.
        if (focus == Field.NONE) {
            return false;
        }
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE) {
            String current = currentFieldText();
            if (!current.isEmpty()) {
                // Removes the last char; typing and deleting alone send nothing, and the text goes
                // out with the next request of any kind, including the periodic refresh.
                setCurrentFieldText(current.substring(0, current.length() - 1));
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            // Enter reloads page 0 from the top and drops focus.
            browseScroll = 0;
            requestPage(0);
            focus = Field.NONE;
            return true;
        }
        // Other keys are not consumed, so the host may still act on them.
        return false;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (focus == Field.NONE) {
            return false;
        }
        String current = currentFieldText();
        // At 64 chars further input is swallowed rather than passed on.
        if (current.length() >= 64) {
            return true;
        }
        setCurrentFieldText(current + codePoint);
        return true;
    }

    private String currentFieldText() {
        // With no focus there is no field, so an empty string is returned.
        return switch (focus) {
            case NONE -> "";
            case SEARCH -> search;
        };
    }

    private void setCurrentFieldText(String text) {
        switch (focus) {
            // Only the search field can be written; with no focus the text is discarded.
            case SEARCH -> search = text;
            default -> {}
        }
    }
}
