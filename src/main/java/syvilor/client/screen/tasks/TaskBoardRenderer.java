/*
 * Draws a three-column task board and turns left clicks and wheel scrolls on it into filter,
 * selection and scroll changes or quest action packets sent to the server. Each render call
 * rebuilds the visible quest list from QuestData, filtered by the cycle tab, trader and status
 * filter. It keeps the selection on a listed quest and redraws all three panels. While drawing, it
 * records clickable rectangles and the pending action code, and mouseClicked tests clicks against
 * those. Input handling therefore depends on render having run first in the same screen. Quest
 * status is worked out on the client from the synced progress map, player level and trader levels.
 */
package syvilor.client.screen.tasks;

import syvilor.client.ExtractionClientData;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.trade.TraderData;
import syvilor.network.quest.QuestActionPacket;
import syvilor.network.quest.SyncQuestsPayload;
import syvilor.quest.Quest;
import syvilor.quest.QuestCycle;
import syvilor.quest.QuestData;
import syvilor.quest.QuestObjective;
import syvilor.quest.QuestReward;
import syvilor.quest.QuestRotation;
import syvilor.quest.QuestSkillReward;
import syvilor.quest.QuestType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Three-column task board: traders and status filters on the left, the
 * scrollable task list in the middle and the selected task's details on the
 * right.
 *
 * <p>Driven by the client-side {@link QuestData} registry plus the synced
 * {@link ExtractionClientData#questProgress}. All actions route through
 * {@link QuestActionPacket}.
 */
public class TaskBoardRenderer {

    // ---- palette ----
    private static final int COL_PANEL_BG    = 0xCC12140F;
    /**
     * Colours are ARGB ints as GuiGraphics.fill and drawString take them: the top byte is alpha,
     * so 0xCC.. values are translucent panels and 0xFF.. values are opaque.
     */
    private static final int COL_PANEL_BG_ALT = 0xCC0D0F0C;
    private static final int COL_ROW_BG      = 0xB3171A14;
    private static final int COL_ROW_HOVER   = 0xCC22261D;
    private static final int COL_ROW_SEL     = 0xDD2A2117;
    private static final int COL_BORDER      = 0x553B3C37;
    private static final int COL_BORDER_SEL  = 0xFFE08A3C;
    private static final int COL_ACCENT      = 0xFFE08A3C;
    private static final int COL_ACTIVE      = 0xFFE08A3C;
    private static final int COL_COMPLETED   = 0xFF7AB06A;
    private static final int COL_AVAILABLE   = 0xFFB9BDB3;
    private static final int COL_LOCKED      = 0xFF6F766B;
    private static final int COL_READY       = 0xFF7AB06A;
    private static final int COL_FIR         = 0xFF7AB06A;
    private static final int COL_DAILY       = 0xFF6BB8F0;
    private static final int COL_WEEKLY      = 0xFFB98CE0;
    private static final int COL_TEXT        = 0xFFE8E8E8;
    private static final int COL_TEXT_DIM    = 0xFF9AA093;
    private static final int COL_TEXT_MUTED  = 0xFF6F766B;
    private static final int COL_BAR_BG      = 0x66000000;
    private static final int COL_BTN_BG      = 0xFF2E2416;
    private static final int COL_BTN_BG_HOVER = 0xFF4A3517;
    private static final int COL_BTN_BG_OFF  = 0x66171A14;

    /**
     * Layout sizes in GUI pixels; LEFT_W and RIGHT_W are only upper bounds, since render shrinks
     * the side columns to a quarter and a third of the usable width.
     */
    private static final int PAD = 10;
    private static final int GAP = 8;
    private static final int LEFT_W = 186;
    private static final int RIGHT_W = 336;
    private static final int HEADER_H = 18;
    private static final int TRADER_ROW_H = 34;
    private static final int FILTER_ROW_H = 20;
    private static final int TAB_H = 22;
    /**
     * Rows are laid out with a 4 px gap, so each task takes TASK_ROW_H + 4 = 62 px of list height.
     */
    private static final int TASK_ROW_H = 58;
    private static final int SCROLLBAR_W = 3;
    private static final int ACTION_BTN_H = 24;

    // ---- static config ----
    private static final QuestCycle[] CYCLE_TABS = {null, QuestCycle.STORY, QuestCycle.DAILY, QuestCycle.WEEKLY};
    /**
     * Parallel to FILTER_KEYS: statusFilter indexes both arrays, and the value here is the status
     * code matched, so index 2 ("available") filters on code 4.
     */
    private static final int[] FILTER_STATUS = {0, 1, 4, 2}; // 0 = all
    private static final String[] FILTER_KEYS = {
            "gui.syvilor.tasks.filter.all",
            "gui.syvilor.tasks.status.active",
            "gui.syvilor.tasks.status.available",
            "gui.syvilor.tasks.status.completed"};

    // ---- state ----
    private int cycleTab = 0;
    /**
     * Index into FILTER_STATUS and FILTER_KEYS, not a status code itself; cycleTab above likewise
     * indexes CYCLE_TABS, where the null entry means every cycle.
     */
    private int statusFilter = 0;
    /**
     * Trader id the list is narrowed to; clicking the selected trader again sets it back to null.
     */
    private String traderFilter = null;       // null = every trader
    /**
     * Id of the quest shown in the detail panel; render replaces it with the first visible quest
     * whenever it is null or no longer listed.
     */
    private String selectedQuestId = null;
    /**
     * Scroll offset of the task list in pixels, clamped to 0..contentH-viewH on every render and
     * every wheel event.
     */
    private double listScroll = 0;
    /**
     * List view and content heights cached from the last render so mouseScrolled can clamp without
     * re-laying out the list.
     */
    private int lastListViewH = 0;
    private int lastListContentH = 0;

    // ---- hit targets (rebuilt every frame) ----
    private final List<Rect> traderHits = new ArrayList<>();
    private final List<Rect> filterHits = new ArrayList<>();
    private final List<Rect> tabHits = new ArrayList<>();
    private final List<Rect> taskHits = new ArrayList<>();
    /**
     * Only set when the button is enabled; mouseClicked also requires actionType >= 0 before
     * sending anything.
     */
    private Rect actionHit = null;            // selected task's action button
    /**
     * Set by drawIcon when the mouse is over an icon this frame; render draws its tooltip after
     * all panels so it lies on top.
     */
    private ItemStack hoveredIcon = ItemStack.EMPTY;

    /**
     * Half-open hit box: the right and bottom edges are outside, so adjacent rows sharing an edge
     * never both match.
     */
    private record Rect(int x, int y, int w, int h, String key) {
        boolean has(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    // =========================================================================
    // Public API
    // =========================================================================

    public void reset() {
        // Only the scroll offset is reset; filters, tab and selection survive.
        listScroll = 0;
    }

    /**
     * Renders the whole board inside the given content rectangle, then the
     * tooltip of the item icon under the mouse, if any.
     */
    public void render(GuiGraphics g, int areaX, int areaY, int areaW, int areaH, int mouseX, int mouseY) {
        // Layout is computed afresh each frame from the area passed in, so a resized screen just
        // re-flows the columns.
        Font font = Minecraft.getInstance().font;
        int top = areaY + PAD;
        int bottom = areaY + areaH - PAD;
        int left = areaX + PAD;
        int right = areaX + areaW - PAD;
        int h = bottom - top;

        // For a usable width of 880, leftW = min(186, 220) = 186, rightW = min(336, 293) = 293,
        // and the middle list gets 880 - 186 - 8 - 293 - 8 = 385.
        int leftW = Math.min(LEFT_W, (right - left) / 4);
        int rightW = Math.min(RIGHT_W, (right - left) / 3);
        int midX = left + leftW + GAP;
        int midW = (right - rightW - GAP) - midX;
        int rightX = right - rightW;

        // Hit targets and the action state are cleared before drawing, so clicks only ever hit
        // what the latest frame drew; outside a raid with no enabled button, actionHit stays null.
        traderHits.clear();
        filterHits.clear();
        tabHits.clear();
        taskHits.clear();
        actionHit = null;
        actionType = -1;
        hoveredIcon = ItemStack.EMPTY;

        // Built before any panel is drawn because the selection fix-up below and the task list
        // both use it.
        List<Quest> visible = collectVisible();
        // keep the selection alive across rebuilds/filters
        if (selectedQuestId == null
                || visible.stream().noneMatch(q -> q.id().equals(selectedQuestId))) {
            // Falls back to the first row in sort order, or null when the filters leave nothing,
            // in which case the detail panel shows its hint.
            selectedQuestId = visible.isEmpty() ? null : visible.get(0).id();
        }

        // The detail panel is drawn last because its action button sets actionHit and actionType
        // for this frame.
        renderTraderColumn(g, font, left, top, leftW, h, mouseX, mouseY);
        renderTaskList(g, font, midX, top, midW, h, visible, mouseX, mouseY);
        renderDetail(g, font, rightX, top, rightW, h, findQuest(selectedQuestId), mouseX, mouseY);
        if (!hoveredIcon.isEmpty()) {
            g.renderTooltip(font, hoveredIcon.getHoverName(), mouseX, mouseY);
        }
    }

    /**
     * Only the left button is handled. Targets are checked in order: the action button, then
     * traders, filters, tabs and task rows, and the first hit consumes the click.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return false;
        // actionHit's key is the selected quest id and actionType the code chosen by
        // drawActionButton: 0 accept, 1 abandon, 2 turn-in.
        if (actionHit != null && actionType >= 0 && actionHit.has(mx, my)) {
            PacketDistributor.sendToServer(new QuestActionPacket(actionHit.key(), actionType));
            return true;
        }
        for (Rect r : traderHits) {
            if (r.has(mx, my)) {
                // Toggle: clicking the trader already filtered on clears the filter; any trader
                // change restarts the list at the top.
                traderFilter = r.key().equals(traderFilter) ? null : r.key();
                listScroll = 0;
                return true;
            }
        }
        for (Rect r : filterHits) {
            if (r.has(mx, my)) {
                // The filter and tab rects store their index as a string, so parsing it back gives
                // the array index directly.
                statusFilter = Integer.parseInt(r.key());
                listScroll = 0;
                return true;
            }
        }
        for (Rect r : tabHits) {
            if (r.has(mx, my)) {
                cycleTab = Integer.parseInt(r.key());
                listScroll = 0;
                return true;
            }
        }
        for (Rect r : taskHits) {
            // Rows scrolled fully out of view get a zero-height rect, and skipping them keeps an
            // invisible row from taking the click.
            if (r.h() > 0 && r.has(mx, my)) {
                selectedQuestId = r.key();
                return true;
            }
        }
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Uses the sizes cached by the last render. If the content fits in the view, maxScroll is
        // 0 and scrolling does nothing.
        int maxScroll = Math.max(0, lastListContentH - lastListViewH);
        // Each wheel notch moves 22 px, and a positive scrollY (wheel up) moves toward the top;
        // with 10 rows (620 px) in a 300 px view, the offset is held between 0 and 320.
        listScroll = Math.max(0, Math.min(listScroll - scrollY * 22.0, maxScroll));
        return true;
    }

    // =========================================================================
    // Data
    // =========================================================================

    // status codes
    private static final int ACTIVE = 1;
    /**
     * These codes double as sort keys in collectVisible, so the list orders active, completed,
     * locked, available, then ready. Codes 1, 4 and 2 also appear in FILTER_STATUS.
     */
    private static final int COMPLETED = 2;
    private static final int LOCKED = 3;
    private static final int AVAILABLE = 4;
    private static final int READY = 5;

    /** Visible quests for the current cycle tab, trader selection and status filter. */
    private List<Quest> collectVisible() {
        // Both lookups index the static arrays with the stored indices; 0 in FILTER_STATUS means
        // no status filtering.
        int wanted = FILTER_STATUS[statusFilter];
        QuestCycle cycle = CYCLE_TABS[cycleTab];
        List<Quest> out = new ArrayList<>();
        for (Quest q : QuestData.getAll()) {
            if (!isOffered(q)) continue;
            if (cycle != null && q.cycle() != cycle) continue;
            if (traderFilter != null && !traderFilter.equals(q.traderId())) continue;
            int status = statusOf(q, entryOf(q));
            if (wanted != 0 && !matchesStatusFilter(status, wanted)) continue;
            out.add(q);
        }
        // Status is recomputed for the sort key, and quests with equal status fall back to their
        // display name in natural string order.
        out.sort(Comparator.comparingInt((Quest q) -> statusOf(q, entryOf(q)))
                .thenComparing(q -> q.displayName().getString()));
        return out;
    }

    /** A quest is offered once the player meets level + trader-level gates. */
    private static boolean isOffered(Quest quest) {
        // Player level comes from synced client data and trader level from TraderData; STORY
        // quests need only the gates, while other cycles also need an entry in the synced progress
        // map.
        if (ExtractionClientData.playerLevel < quest.requiredPlayerLevel()) return false;
        if (traderLevelOf(quest) < quest.requiredTraderLevel()) return false;
        // cycle quests are only offered once they have a synced entry
        return quest.cycle() == QuestCycle.STORY
                || ExtractionClientData.questProgress.get(quest.id()) != null;
    }

    private int statusOf(Quest quest, SyncQuestsPayload.ClientQuestEntry entry) {
        // Order matters: no entry means locked, an active entry is active or ready by progress,
        // and completion wins over the level gates checked next.
        if (entry == null) return LOCKED;
        // READY only when every objective is at or above its target, since progressOf averages
        // per-objective fractions capped at 1; a quest with no objectives reports 0 and so stays
        // ACTIVE.
        if (entry.isActive()) return progressOf(quest, entry) >= 1f ? READY : ACTIVE;
        if (entry.isCompleted()) return COMPLETED;
        // The same gates as isOffered, which matter here for callers such as countActiveForTrader
        // that do not pre-filter through isOffered.
        if (ExtractionClientData.playerLevel < quest.requiredPlayerLevel()) return LOCKED;
        if (traderLevelOf(quest) < quest.requiredTraderLevel()) return LOCKED;
        return AVAILABLE;
    }

    private static int traderLevelOf(Quest quest) {
        // Linear scan over all traders; an unknown trader id counts as level 1, so a quest needing
        // trader level 1 or less still passes.
        for (TraderData.Trader t : TraderData.getAll()) {
            if (t.id().equals(quest.traderId())) return t.getPlayerLevel();
        }
        return 1;
    }

    /** Filter semantics: "Active" also shows Ready-to-turn-in. */
    private static boolean matchesStatusFilter(int status, int wanted) {
        // So the "Active" filter and its count include quests ready to turn in, while every other
        // filter matches its code exactly.
        return status == wanted || (wanted == ACTIVE && status == READY);
    }

    private static String statusKey(int status) {
        // Codes with no case of their own, namely AVAILABLE and any unexpected value, fall to the
        // available key; statusColor below does the same.
        return switch (status) {
            case ACTIVE -> "gui.syvilor.tasks.status.active";
            case COMPLETED -> "gui.syvilor.tasks.status.completed";
            case LOCKED -> "gui.syvilor.tasks.status.locked";
            case READY -> "gui.syvilor.tasks.status.ready";
            default -> "gui.syvilor.tasks.status.available";
        };
    }

    private static int statusColor(int status) {
        return switch (status) {
            case ACTIVE -> COL_ACTIVE;
            case COMPLETED -> COL_COMPLETED;
            case LOCKED -> COL_LOCKED;
            case READY -> COL_READY;
            default -> COL_AVAILABLE;
        };
    }

    private static int cycleColor(QuestCycle cycle) {
        // Switch expression over the enum with no default, so it covers exactly the three cycles
        // listed.
        return switch (cycle) {
            case DAILY -> COL_DAILY;
            case WEEKLY -> COL_WEEKLY;
            case STORY -> COL_TEXT_MUTED;
        };
    }

    /**
     * Applies the same offer, cycle-tab and trader filters as collectVisible, so each filter row's
     * number predicts the list length it would give; 0 counts everything that passes.
     */
    private int countByStatus(int wantedStatus) {
        QuestCycle cycle = CYCLE_TABS[cycleTab];
        int n = 0;
        for (Quest q : QuestData.getAll()) {
            if (!isOffered(q)) continue;
            if (cycle != null && q.cycle() != cycle) continue;
            if (traderFilter != null && !traderFilter.equals(q.traderId())) continue;
            if (wantedStatus == 0 || matchesStatusFilter(statusOf(q, entryOf(q)), wantedStatus)) n++;
        }
        return n;
    }

    private int countAllVisible() {
        int n = 0;
        // Counts every offered quest regardless of tab, trader or status filter; it is the
        // denominator of the "shown / total" footer.
        for (Quest q : QuestData.getAll()) if (isOffered(q)) n++;
        return n;
    }

    private int countActiveForTrader(String traderId) {
        int n = 0;
        // Not gated by isOffered, cycle or filters: the trader badge counts every active or ready
        // quest of that trader.
        for (Quest q : QuestData.getAll()) {
            int st = statusOf(q, entryOf(q));
            if (q.traderId().equals(traderId) && (st == ACTIVE || st == READY)) n++;
        }
        return n;
    }

    private static SyncQuestsPayload.ClientQuestEntry entryOf(Quest quest) {
        // Null when the server has synced no progress for the quest, which statusOf treats as
        // locked.
        return ExtractionClientData.questProgress.get(quest.id());
    }

    private static int progressAt(SyncQuestsPayload.ClientQuestEntry entry, int index) {
        // Missing entries, missing progress arrays or an index past the array end all read as 0
        // progress.
        if (entry == null || entry.progress() == null || index >= entry.progress().length) return 0;
        return entry.progress()[index];
    }

    private static float progressOf(Quest quest, SyncQuestsPayload.ClientQuestEntry entry) {
        // Mean of per-objective completion: targets 5 and 0 (raised to 1) with progress 3 and 2
        // give (0.6 + 1.0) / 2 = 0.8.
        if (quest.objectives().isEmpty()) return 0f;
        float total = 0f;
        for (int i = 0; i < quest.objectives().size(); i++) {
            // The target is raised to at least 1, so the division never divides by zero and a zero
            // target counts as done once progress reaches 1.
            int target = Math.max(1, quest.objectives().get(i).targetCount());
            total += Math.min(1f, progressAt(entry, i) / (float) target);
        }
        return total / quest.objectives().size();
    }

    // =========================================================================
    // Trader column
    // =========================================================================

    private void renderTraderColumn(GuiGraphics g, Font font, int x, int y, int w, int h, int mouseX, int mouseY) {
        List<TraderData.Trader> traders = TraderData.getAll();
        // split the column: traders on top (capped), filters at the bottom
        int filterH = HEADER_H + FILTER_KEYS.length * FILTER_ROW_H + 6;
        int tradersH = Math.min(HEADER_H + traders.size() * TRADER_ROW_H + 6, h - filterH - 8);

        panel(g, x, y, w, tradersH);
        header(g, font, x, y, w, tr("gui.syvilor.tasks.traders"));
        int ry = y + HEADER_H + 3;
        for (TraderData.Trader trader : traders) {
            // Traders that do not fit the capped panel are not drawn and get no hit rect.
            if (ry + TRADER_ROW_H > y + tradersH) break;
            boolean selected = trader.id().equals(traderFilter);
            boolean hovered = inside(mouseX, mouseY, x + 3, ry, w - 6, TRADER_ROW_H - 2);
            int bg = selected ? COL_ROW_SEL : hovered ? COL_ROW_HOVER : COL_ROW_BG;
            g.fill(x + 3, ry, x + w - 3, ry + TRADER_ROW_H - 2, bg);
            if (selected) g.fill(x + 3, ry, x + 5, ry + TRADER_ROW_H - 2, COL_ACCENT);

            // portrait: a small initial badge
            int pw = 24;
            int px = x + 8;
            int py = ry + (TRADER_ROW_H - 2 - pw) / 2;
            g.fill(px, py, px + pw, py + pw, 0xFF1D211A);
            outline(g, px, py, pw, pw, COL_BORDER);
            // Badge letter colour depends only on whether the faction string is "BEAR"; every
            // other faction uses the daily blue.
            int initialColor = "BEAR".equals(trader.faction()) ? 0xFFC06A4A : COL_DAILY;
            // Shows the name's first character as it stands, with no case change.
            String initial = trader.name().substring(0, 1);
            g.drawString(font, initial, px + (pw - font.width(initial)) / 2,
                    py + (pw - font.lineHeight) / 2, initialColor);

            int tx = px + pw + 6;
            // name
            String name = capitalize(trader.name());
            g.drawString(font, name, tx, ry + 6, selected ? COL_TEXT : COL_TEXT_DIM);
            // reputation
            float rep = ExtractionClientData.traderReputations.getOrDefault(trader.id(), 0f);
            // Reputation is shown to two decimals with a dot separator whatever the locale;
            // unknown traders read 0.00.
            String level = String.format(Locale.ROOT, "%.2f", rep);
            g.drawString(font, level, tx, ry + TRADER_ROW_H - 2 - 4 - font.lineHeight, COL_TEXT_MUTED);

            // active-task badge on the right
            int active = countActiveForTrader(trader.id());
            // Zero-padded to two digits, e.g. 3 → "03"; it is drawn in the accent colour only when
            // at least one task is active.
            String badge = String.format(Locale.ROOT, "%02d", active);
            g.drawString(font, badge, x + w - 11 - font.width(badge),
                    ry + (TRADER_ROW_H - 2 - font.lineHeight) / 2,
                    active > 0 ? COL_ACTIVE : COL_TEXT_MUTED);

            // The hit rect matches the filled row, 2 px shorter than the row stride, so the gap
            // between rows does not react to clicks.
            traderHits.add(new Rect(x + 3, ry, w - 6, TRADER_ROW_H - 2, trader.id()));
            ry += TRADER_ROW_H;
        }

        // ---- status filters ----
        int fy = y + tradersH + 8;
        int fh = y + h - fy;
        panel(g, x, fy, w, fh);
        header(g, font, x, fy, w, tr("gui.syvilor.tasks.filter"));
        int oy = fy + HEADER_H + 3;
        // Stops early if the panel is too short for a further row, so hidden filters get no hit
        // rect.
        for (int i = 0; i < FILTER_KEYS.length && oy + FILTER_ROW_H <= fy + fh; i++) {
            boolean selected = statusFilter == i;
            boolean hovered = inside(mouseX, mouseY, x + 3, oy, w - 6, FILTER_ROW_H - 2);
            if (selected) {
                g.fill(x + 3, oy, x + w - 3, oy + FILTER_ROW_H - 2, COL_ROW_SEL);
                g.fill(x + 3, oy, x + 5, oy + FILTER_ROW_H - 2, COL_ACCENT);
            } else if (hovered) {
                g.fill(x + 3, oy, x + w - 3, oy + FILTER_ROW_H - 2, COL_ROW_HOVER);
            }
            int textY = oy + (FILTER_ROW_H - 2 - font.lineHeight) / 2;
            g.drawString(font, tr(FILTER_KEYS[i]), x + 12, textY,
                    selected ? COL_ACCENT : COL_TEXT_DIM);
            // Each row shows how many quests that filter would list under the current tab and
            // trader.
            String count = String.format(Locale.ROOT, "%02d", countByStatus(FILTER_STATUS[i]));
            g.drawString(font, count, x + w - 8 - font.width(count), textY,
                    selected ? COL_TEXT : COL_TEXT_MUTED);
            // The key is the filter index, which mouseClicked parses back into statusFilter.
            filterHits.add(new Rect(x + 3, oy, w - 6, FILTER_ROW_H - 2, String.valueOf(i)));
            oy += FILTER_ROW_H;
        }
    }

    // =========================================================================
    // Task list
    // =========================================================================

    private void renderTaskList(GuiGraphics g, Font font, int x, int y, int w, int h, List<Quest> quests, int mouseX, int mouseY) {
        panel(g, x, y, w, h);
        // cycle tabs
        int tabW = Math.min(96, (w - 8) / CYCLE_TABS.length);
        for (int i = 0; i < CYCLE_TABS.length; i++) {
            int tx = x + 4 + i * tabW;
            boolean selected = cycleTab == i;
            boolean hovered = inside(mouseX, mouseY, tx, y + 3, tabW, TAB_H);
            // Selected and hovered tabs get translucent fills; the selected one also gets an
            // accent underline below.
            if (selected) g.fill(tx, y + 3, tx + tabW, y + 3 + TAB_H, 0x552A2117);
            else if (hovered) g.fill(tx, y + 3, tx + tabW, y + 3 + TAB_H, 0x33222620);
            String label = CYCLE_TABS[i] == null ? tr("gui.syvilor.tasks.filter.all")
                    : tr(CYCLE_TABS[i].translationKey());
            g.drawString(font, label, tx + (tabW - font.width(label)) / 2,
                    y + 3 + (TAB_H - 1 - font.lineHeight) / 2,
                    selected ? COL_ACCENT : COL_TEXT_MUTED);
            if (selected) g.fill(tx + 6, y + 3 + TAB_H - 1, tx + tabW - 6, y + 3 + TAB_H, COL_ACCENT);
            // Key is the tab index, so a click sets cycleTab to that position in CYCLE_TABS.
            tabHits.add(new Rect(tx, y + 3, tabW, TAB_H, String.valueOf(i)));
        }
        g.fill(x + 4, y + 3 + TAB_H, x + w - 4, y + 4 + TAB_H, COL_BORDER);

        // ---- scrollable rows ----
        int listTop = y + TAB_H + 9;
        int listBottom = y + h - 16;
        int viewH = listBottom - listTop;
        int rowStride = TASK_ROW_H + 4;
        // Content height covers every listed quest including the gap after the last one, so with
        // 10 quests it is 620 px.
        int contentH = quests.size() * rowStride;
        lastListViewH = viewH;
        lastListContentH = contentH;
        // Re-clamped every frame because filters or synced data can shrink the list below the
        // stored offset.
        listScroll = Math.max(0, Math.min(listScroll, Math.max(0, contentH - viewH)));

        // The scissor clips rows that are partly scrolled out of view to the list area.
        g.enableScissor(x + 2, listTop, x + w - 2, listBottom);
        // cy is the top of the current row on screen; it starts above listTop by the scroll
        // offset.
        int cy = listTop - (int) listScroll;
        for (Quest quest : quests) {
            // Only rows that overlap the view are drawn, but every row still adds a hit rect so
            // the list keeps one rect per quest.
            if (cy + TASK_ROW_H >= listTop && cy <= listBottom) {
                // The mouse must also be inside the list area, so a row clipped under the tabs or
                // footer does not light up.
                boolean hovered = inside(mouseX, mouseY, x + 4, cy, w - 8, TASK_ROW_H)
                        && mouseY >= listTop && mouseY < listBottom;
                drawTaskRow(g, font, x + 4, cy, w - 8, quest, hovered, mouseX, mouseY);
            }
            // hit rect clipped to the visible portion
            int clipTop = Math.max(cy, listTop);
            int clipBottom = Math.min(cy + TASK_ROW_H, listBottom);
            taskHits.add(new Rect(x + 4, clipTop, w - 8, Math.max(0, clipBottom - clipTop), quest.id()));
            cy += rowStride;
        }
        g.disableScissor();

        // Drawn after the scissor is released, centred in the list area.
        if (quests.isEmpty()) {
            String empty = tr("gui.syvilor.tasks.empty");
            g.drawString(font, empty, x + (w - font.width(empty)) / 2, listTop + viewH / 2 - 4, COL_TEXT_MUTED);
        }
        // scrollbar
        if (contentH > viewH) {
            // The thumb is proportional but at least 20 px: view 300 and content 620 give 145 px.
            // At scroll 160 of 320 it sits halfway down its 155 px track.
            int barH = Math.max(20, viewH * viewH / contentH);
            int barY = listTop + (int) (listScroll / (contentH - viewH) * (viewH - barH));
            g.fill(x + w - 6, listTop, x + w - 6 + SCROLLBAR_W, listBottom, 0x33000000);
            g.fill(x + w - 6, barY, x + w - 6 + SCROLLBAR_W, barY + barH, 0x88E08A3C);
        }
        // footer: counts
        String counter = quests.size() + " / " + countAllVisible();
        // Shows rows now listed against all offered quests, e.g. "4 / 12".
        g.drawString(font, counter, x + (w - font.width(counter)) / 2, y + h - 12, COL_TEXT_MUTED);
    }

    /**
     * Draws one task row at the given screen position: thumbnail, status and cycle badges, trader
     * tag, title, first objective and a status marker or progress bar.
     */
    private void drawTaskRow(GuiGraphics g, Font font, int x, int y, int w, Quest quest, boolean hovered, int mouseX, int mouseY) {
        SyncQuestsPayload.ClientQuestEntry entry = entryOf(quest);
        boolean selected = quest.id().equals(selectedQuestId);
        int status = statusOf(quest, entry);

        int bg = selected ? COL_ROW_SEL : hovered ? COL_ROW_HOVER : COL_ROW_BG;
        g.fill(x, y, x + w, y + TASK_ROW_H, bg);
        // The selected row gets a full accent outline, and other rows only a bottom divider line.
        if (selected) outline(g, x, y, w, TASK_ROW_H, COL_BORDER_SEL);
        else g.fill(x, y + TASK_ROW_H - 1, x + w, y + TASK_ROW_H, COL_BORDER);

        // portrait frame + icon of the first objective that has one
        int thumb = 42;
        g.fill(x + 6, y + 8, x + 6 + thumb, y + 8 + thumb, 0xFF15180F);
        outline(g, x + 6, y + 8, thumb, thumb, COL_BORDER);
        // Uses the first objective whose target resolves to a registered item; if none does, the
        // frame stays empty.
        for (QuestObjective obj : quest.objectives()) {
            ItemStack icon = iconFor(obj);
            if (!icon.isEmpty()) {
                drawIcon(g, icon, x + 6 + (thumb - 16) / 2, y + 8 + (thumb - 16) / 2, mouseX, mouseY);
                break;
            }
        }

        int tx = x + 6 + thumb + 8;
        // status badge + cycle badge
        String statusText = tr(statusKey(status));
        int sc = statusColor(status);
        g.drawString(font, statusText, tx, y + 7, sc);
        if (quest.cycle() != QuestCycle.STORY) {
            String cycleText = tr(quest.cycle().translationKey());
            int bx = tx + font.width(statusText) + 6;
            int bw = font.width(cycleText) + 6;
            // ANDing with 0x33FFFFFF keeps the cycle colour's RGB but sets alpha to 0x33, so
            // 0xFF6BB8F0 becomes a faint 0x336BB8F0 backdrop.
            g.fill(bx, y + 6, bx + bw, y + 6 + font.lineHeight + 2, 0x33FFFFFF & cycleColor(quest.cycle()));
            g.drawString(font, cycleText, bx + 3, y + 7, cycleColor(quest.cycle()));
        }
        // trader tag (right-aligned)
        String trader = capitalize(traderName(quest.traderId()));
        g.drawString(font, trader, x + w - 8 - font.width(trader), y + 7, COL_TEXT_MUTED);

        // title + objective summary
        String title = trim(font, quest.displayName().getString(), w - (tx - x) - 60);
        // The title and the summary below are trimmed to the row width minus the thumbnail column
        // and 60 px kept clear for the right-hand marker.
        g.drawString(font, title, tx, y + 19, selected ? COL_TEXT : 0xFFD6D9CF);
        String summary = trim(font, firstObjectiveText(quest), w - (tx - x) - 60);
        g.drawString(font, summary, tx, y + 31, COL_TEXT_MUTED);

        // progress bar (only for active quests)
        float progress = progressOf(quest, entry);
        // One right-hand marker per status: a check mark, a square, the ready label or the
        // not-accepted label; only ACTIVE reaches the final branch with a percentage and bar.
        if (status == COMPLETED) {
            String done = "\u2713";
            g.drawString(font, done, x + w - 10 - font.width(done), y + 26, COL_COMPLETED);
        } else if (status == LOCKED) {
            String lock = "\u25a0";
            g.drawString(font, lock, x + w - 10 - font.width(lock), y + 26, COL_TEXT_MUTED);
        } else if (status == READY) {
            String ready = tr("gui.syvilor.tasks.status.ready");
            g.drawString(font, ready, x + w - 8 - font.width(ready), y + 26, COL_READY);
        } else if (status == AVAILABLE) {
            String ready = tr("gui.syvilor.tasks.not_accepted");
            g.drawString(font, ready, x + w - 8 - font.width(ready), y + 26, COL_AVAILABLE);
        } else {
            // Rounded to a whole percent, so progress 0.8 shows "80%".
            String pct = Math.round(progress * 100) + "%";
            g.drawString(font, pct, x + w - 8 - font.width(pct), y + 26, sc);
            int barX = tx;
            int barW = w - (tx - x) - 12;
            int barY = y + TASK_ROW_H - 9;
            g.fill(barX, barY, barX + barW, barY + 2, COL_BAR_BG);
            // The filled part is the bar width scaled by progress and truncated, so 0.8 of 200 px
            // fills 160.
            g.fill(barX, barY, barX + (int) (barW * progress), barY + 2, sc);
        }
    }

    /**
     * True if any objective is of the find or handover item type; it decides whether the detail
     * panel shows the extra note above the objectives.
     */
    private static boolean needsItems(Quest quest) {
        for (QuestObjective obj : quest.objectives()) {
            if (obj.type() == QuestType.FIND_ITEM || obj.type() == QuestType.HANDOVER_ITEM) return true;
        }
        return false;
    }

    /**
     * Renders a 16 px item icon and records it for the tooltip when the mouse is over it; this is
     * why drawing methods using it are not static.
     */
    private void drawIcon(GuiGraphics g, ItemStack stack, int x, int y, int mouseX, int mouseY) {
        g.renderItem(stack, x, y);
        // Marks a 3×3 corner in the completed colour on every icon drawn.
        g.fill(x + 13, y + 13, x + 16, y + 16, COL_COMPLETED);
        if (inside(mouseX, mouseY, x, y, 16, 16)) hoveredIcon = stack;
    }

    // =========================================================================
    // Detail panel (right)
    // =========================================================================

    private void renderDetail(GuiGraphics g, Font font, int x, int y, int w, int h, Quest quest, int mouseX, int mouseY) {
        // Shows the quest picked in render, laid out top-down with a running y (cy) that each
        // section advances.
        panel(g, x, y, w, h);
        // Only reached when the filters leave no quests, because render otherwise always selects
        // one.
        if (quest == null) {
            String msg = tr("gui.syvilor.tasks.select_hint");
            g.drawString(font, msg, x + (w - font.width(msg)) / 2, y + h / 2 - 4, COL_TEXT_MUTED);
            return;
        }
        SyncQuestsPayload.ClientQuestEntry entry = entryOf(quest);
        int status = statusOf(quest, entry);
        String trader = capitalize(traderName(quest.traderId()));

        // Clips the scrolled content to the panel's inner area; the action button is drawn only
        // after the scissor is released.
        g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);
        int cy = y + 8;
        // header row: status badge + title + reset timer
        String st = tr(statusKey(status));
        g.drawString(font, st, x + w - 10 - font.width(st), cy, statusColor(status));
        // The status text is right-aligned first so the title can be trimmed to the width left
        // beside it.
        String title = tr("gui.syvilor.tasks.detail_title", quest.displayName().getString());
        g.drawString(font, trim(font, title, w - 26 - font.width(st)), x + 10, cy, COL_TEXT);
        cy += 13;
        String subtitle = "\u25b8 " + trader;
        g.drawString(font, subtitle, x + 10, cy, COL_TEXT_MUTED);
        if (quest.cycle() != QuestCycle.STORY) {
            // Only non-story quests show a reset timer, formatted by formatDuration from the
            // rotation's remaining milliseconds.
            String reset = tr("gui.syvilor.tasks.reset_in",
                    formatDuration(QuestRotation.millisUntilReset(quest.cycle())));
            g.drawString(font, reset, x + w - 10 - font.width(reset), cy, cycleColor(quest.cycle()));
        }
        cy += 13;
        g.fill(x + 8, cy, x + w - 8, cy + 1, COL_BORDER);
        cy += 8;

        // description
        for (FormattedCharSequence line : font.split(quest.displayDescription(), w - 20)) {
            // The description is wrapped to the panel width minus 20 px, one drawn line per
            // wrapped segment.
            g.drawString(font, line, x + 10, cy, COL_TEXT_DIM);
            cy += font.lineHeight + 2;
        }
        cy += 6;

        // objectives section
        cy = section(g, font, x, cy, w, tr("gui.syvilor.tasks.objectives"));
        // The note is shown once for the whole quest when any objective involves items.
        if (needsItems(quest)) {
            String note = tr("gui.syvilor.tasks.found_in_raid_note");
            g.drawString(font, trim(font, note, w - 20), x + 10, cy, COL_FIR);
            cy += font.lineHeight + 4;
        }
        // Objectives and progress values are matched by index, so progress slot i belongs to
        // objective i.
        for (int i = 0; i < quest.objectives().size(); i++) {
            QuestObjective obj = quest.objectives().get(i);
            int current = progressAt(entry, i);
            // As in progressOf, the target is at least 1, and the bar fraction is capped at 1 even
            // when progress passes the target.
            int target = Math.max(1, obj.targetCount());
            boolean done = current >= target;
            float frac = Math.min(1f, current / (float) target);
            int row = 24;
            g.fill(x + 8, cy, x + w - 8, cy + row, COL_ROW_BG);
            // checkbox
            int bx = x + 13;
            int by = cy + 8;
            g.fill(bx, by, bx + 8, by + 8, done ? COL_COMPLETED : 0xFF20241C);
            outline(g, bx, by, 8, 8, done ? COL_COMPLETED : COL_BORDER);
            // count + bar
            String counter = current + "/" + target;
            int counterW = font.width(counter);
            int barW = 70;
            // The bar sits right-aligned just left of the counter, and the objective text is
            // trimmed to end where the bar begins.
            int barX = x + w - 12 - counterW - 6 - barW;
            // objective icon
            ItemStack icon = iconFor(obj);
            int textX = x + 27;
            // With an icon, the text moves right by 19 px to make room for it.
            if (!icon.isEmpty()) {
                drawIcon(g, icon, x + 26, cy + 4, mouseX, mouseY);
                textX = x + 46;
            }
            g.drawString(font, trim(font, obj.displayDescription().getString(), barX - textX),
                    textX, cy + 8, done ? COL_TEXT : COL_TEXT_DIM);
            g.fill(barX, cy + 10, barX + barW, cy + 13, COL_BAR_BG);
            g.fill(barX, cy + 10, barX + (int) (barW * frac), cy + 13, done ? COL_COMPLETED : COL_ACCENT);
            g.drawString(font, counter, x + w - 12 - counterW, cy + 8, done ? COL_COMPLETED : COL_TEXT_MUTED);
            cy += row + 3;
        }
        cy += 6;

        // requirements section
        cy = section(g, font, x, cy, w, tr("gui.syvilor.tasks.requirements"));
        // Shown level is at least 1 and is drawn in the warning colour while the player is below
        // it.
        int reqLevel = Math.max(1, quest.requiredPlayerLevel());
        cy = requirement(g, font, x, cy, w, tr("gui.syvilor.tasks.req_level"),
                String.valueOf(reqLevel),
                ExtractionClientData.playerLevel >= reqLevel);
        float rep = ExtractionClientData.traderReputations.getOrDefault(quest.traderId(), 0f);
        // The loyalty line passes met = true, so its value is always drawn in the normal text
        // colour.
        cy = requirement(g, font, x, cy, w, tr("gui.syvilor.tasks.req_loyalty", trader),
                String.format(Locale.ROOT, "%.2f", rep), true);
        // The trader-level line only appears when the quest needs more than level 1.
        if (quest.requiredTraderLevel() > 1) {
            cy = requirement(g, font, x, cy, w, tr("gui.syvilor.tasks.req_trader_level", trader),
                    "LL" + quest.requiredTraderLevel(), traderLevelOf(quest) >= quest.requiredTraderLevel());
        }
        cy += 6;

        // rewards section
        cy = section(g, font, x, cy, w, tr("gui.syvilor.tasks.rewards"));
        QuestReward reward = quest.reward();
        // Each entry is a {label, value} pair drawn as one cell; zero or negative amounts add no
        // cell.
        List<String[]> rewards = new ArrayList<>();
        if (reward.rublesGain() > 0) rewards.add(new String[]{
                tr("gui.syvilor.tasks.reward.roubles"), "\u20bd" + formatNumber(reward.rublesGain())});
        if (reward.xpGain() > 0) rewards.add(new String[]{
                tr("gui.syvilor.tasks.reward.xp"), formatNumber(reward.xpGain())});
        if (reward.reputationGain() > 0f) rewards.add(new String[]{
                tr("gui.syvilor.tasks.reward.rep"), String.format(Locale.ROOT, "+%.2f", reward.reputationGain())});
        for (QuestSkillReward skill : reward.skillLevels()) {
            rewards.add(new String[]{skill.skill().displayName, "+" + skill.levels()});
        }
        if (reward.unlocksUniform()) {
            // Shows the upper piece's name when there is one, otherwise the lower piece's, turned
            // into words by prettyName.
            String outfit = reward.unlockUpper() != null ? reward.unlockUpper().name()
                    : reward.unlockLower().name();
            rewards.add(new String[]{tr("gui.syvilor.tasks.reward.uniform"), prettyName(outfit)});
        }
        // Guarantees at least one cell, which also keeps the width division below from dividing by
        // zero.
        if (rewards.isEmpty()) rewards.add(new String[]{"", tr("gui.syvilor.tasks.reward.none")});

        // Cells share the width with 4 px gaps: a 293 px panel with 3 rewards gives (293 - 16 - 8)
        // / 3 = 89 px each.
        int cellW = (w - 16 - (rewards.size() - 1) * 4) / rewards.size();
        for (int i = 0; i < rewards.size(); i++) {
            int rx = x + 8 + i * (cellW + 4);
            g.fill(rx, cy, rx + cellW, cy + 28, COL_ROW_BG);
            g.drawString(font, rewards.get(i)[0], rx + 6, cy + 5, COL_TEXT_MUTED);
            g.drawString(font, trim(font, rewards.get(i)[1], cellW - 12), rx + 6, cy + 16, COL_ACCENT);
        }
        // The scissor is released before the button so the button is never clipped by the panel's
        // content area.
        g.disableScissor();

        // ---- action button (pinned to the panel, not scrolled) ----
        drawActionButton(g, font, x, y + h - ACTION_BTN_H - 8, w, quest, status, mouseX, mouseY);
    }

    /**
     * Action code for the selected quest, reset to -1 each frame by render and set by
     * drawActionButton; it is sent as the packet's action value.
     */
    private int actionType = -1; // -1 none, 0 accept, 1 abandon, 2 turn-in

    private void drawActionButton(GuiGraphics g, Font font, int x, int y, int w, Quest quest, int status, int mouseX, int mouseY) {
        // Inside the raid dimension the button is drawn disabled and returns before actionType is
        // set, so clicks send nothing there.
        if (isInRaid()) {
            int bxRaid = x + 8, bwRaid = w - 16;
            String raidLabel = tr("gui.syvilor.tasks.action.in_raid");
            g.fill(bxRaid, y, bxRaid + bwRaid, y + ACTION_BTN_H, COL_BTN_BG_OFF);
            outline(g, bxRaid, y, bwRaid, ACTION_BTN_H, COL_BORDER);
            g.drawString(font, raidLabel, bxRaid + (bwRaid - font.width(raidLabel)) / 2,
                    y + (ACTION_BTN_H - font.lineHeight) / 2, COL_TEXT_MUTED);
            return;
        }
        String label;
        boolean enabled;
        // Status decides both the label and the action code; completed and locked quests get a
        // disabled button and no code.
        switch (status) {
            case AVAILABLE -> { label = tr("gui.syvilor.tasks.action.accept"); enabled = true; actionType = 0; }
            case ACTIVE -> { label = tr("gui.syvilor.tasks.action.abandon"); enabled = true; actionType = 1; }
            case READY -> { label = tr("gui.syvilor.tasks.action.turn_in"); enabled = true; actionType = 2; }
            case COMPLETED -> { label = tr("gui.syvilor.tasks.action.done"); enabled = false; actionType = -1; }
            default -> { label = tr("gui.syvilor.tasks.action.locked"); enabled = false; actionType = -1; }
        }
        int bx = x + 8;
        int bw = w - 16;
        boolean hovered = enabled && inside(mouseX, mouseY, bx, y, bw, ACTION_BTN_H);
        int bg = !enabled ? COL_BTN_BG_OFF : hovered ? COL_BTN_BG_HOVER : COL_BTN_BG;
        g.fill(bx, y, bx + bw, y + ACTION_BTN_H, bg);
        outline(g, bx, y, bw, ACTION_BTN_H, enabled ? COL_ACCENT : COL_BORDER);
        g.drawString(font, label, bx + (bw - font.width(label)) / 2,
                y + (ACTION_BTN_H - font.lineHeight) / 2, enabled ? COL_ACCENT : COL_TEXT_MUTED);
        // The hit rect is registered only for an enabled button, keyed by the quest id the packet
        // will carry.
        if (enabled) actionHit = new Rect(bx, y, bw, ACTION_BTN_H, quest.id());
    }

    /**
     * Draws a label followed by a rule across the rest of the width, and returns the y where the
     * section's content starts.
     */
    private int section(GuiGraphics g, Font font, int x, int y, int w, String label) {
        g.drawString(font, label, x + 8, y, COL_TEXT_MUTED);
        g.fill(x + 12 + font.width(label), y + 3, x + w - 8, y + 4, COL_BORDER);
        return y + font.lineHeight + 5;
    }

    /**
     * Draws one label/value row with the value in the warning colour when unmet, and returns the y
     * 19 px further down for the next row.
     */
    private int requirement(GuiGraphics g, Font font, int x, int y, int w, String label, String value, boolean met) {
        g.fill(x + 8, y, x + w - 8, y + 16, COL_ROW_BG);
        g.drawString(font, label, x + 14, y + 4, COL_TEXT_DIM);
        g.drawString(font, value, x + w - 14 - font.width(value), y + 4, met ? COL_TEXT : 0xFFC0543C);
        return y + 19;
    }

    // =========================================================================
    // Helpers
    // =========================================================================

    private static Quest findQuest(String id) {
        // Null-safe lookup; a null id gives null without asking QuestData.
        return id == null ? null : QuestData.findById(id);
    }

    /**
     * Falls back to the raw id when no trader matches, so the row still shows something.
     */
    private static String traderName(String traderId) {
        for (TraderData.Trader t : TraderData.getAll()) {
            if (t.id().equals(traderId)) return t.name();
        }
        return traderId;
    }

    /**
     * The quest description stands in when there are no objectives.
     */
    private static String firstObjectiveText(Quest quest) {
        if (quest.objectives().isEmpty()) return quest.displayDescription().getString();
        return quest.objectives().get(0).displayDescription().getString();
    }

    /**
     * False when no local player exists, e.g. before a world is loaded.
     */
    private static boolean isInRaid() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && RaidGameplayEvents.isRaidDimension(player.level());
    }

    /**
     * Resolves a translation key with optional arguments to the client's current language string.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    // ---- drawing primitives ----

    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        // Filled background plus a 1 px border.
        g.fill(x, y, x + w, y + h, COL_PANEL_BG);
        outline(g, x, y, w, h, COL_BORDER);
    }

    /**
     * An 18 px strip at the top of a panel with a label and a divider line below it.
     */
    private static void header(GuiGraphics g, Font font, int x, int y, int w, String label) {
        g.fill(x + 1, y + 1, x + w - 1, y + HEADER_H, COL_PANEL_BG_ALT);
        g.drawString(font, label, x + 8, y + (HEADER_H - font.lineHeight) / 2 + 1, COL_TEXT_DIM);
        g.fill(x + 1, y + HEADER_H, x + w - 1, y + HEADER_H + 1, COL_BORDER);
    }

    /**
     * Four 1 px fills along the inner edges of the box, so the outline never extends beyond the
     * given width and height.
     */
    private static void outline(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + 1, color);
        g.fill(x, y + h - 1, x + w, y + h, color);
        g.fill(x, y, x + 1, y + h, color);
        g.fill(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * Same half-open test as Rect.has, for integer mouse positions.
     */
    private static boolean inside(int mx, int my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Text wider than maxWidth is cut to fit with "..." appended, whose width is reserved first; a
     * non-positive maxWidth leaves the text unchanged.
     */
    private static String trim(Font font, String text, int maxWidth) {
        if (maxWidth > 0 && font.width(text) > maxWidth) {
            return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width("..."))) + "...";
        }
        return text;
    }

    /**
     * Keeps the first character as is and lowercases the rest, e.g. "ABC" → "Abc"; null and empty
     * strings pass through.
     */
    private static String capitalize(String s) {
        if (s == null || s.isEmpty()) return s;
        return s.charAt(0) + s.substring(1).toLowerCase(Locale.ROOT);
    }

    /** "TACTICAL_VEST" -> "Tactical Vest". */
    private static String prettyName(String enumName) {
        // Empty parts from repeated underscores are skipped, so "A__B" becomes "A B" rather than
        // gaining extra spaces.
        StringBuilder out = new StringBuilder();
        for (String part : enumName.split("_")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(part.charAt(0)).append(part.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    /**
     * Adds comma grouping whatever the locale, e.g. 12345 → "12,345".
     */
    private static String formatNumber(int n) {
        return String.format(Locale.ROOT, "%,d", n);
    }

    /**
     * Whole minutes only, with negatives treated as 0. 90,061,000 ms is 1501 minutes, so "1d 01h";
     * under a day, 3,540,000 ms gives "00:59".
     */
    private static String formatDuration(long millis) {
        long totalMinutes = Math.max(0, millis / 60000L);
        long days = totalMinutes / 1440L;
        long hours = (totalMinutes / 60L) % 24L;
        long minutes = totalMinutes % 60L;
        if (days > 0) return String.format(Locale.ROOT, "%dd %02dh", days, hours);
        return String.format(Locale.ROOT, "%02d:%02d", hours, minutes);
    }

    /** Item icon for an objective's target id, or an empty stack. */
    private static ItemStack iconFor(QuestObjective objective) {
        // Objectives without a target id have no icon.
        String id = objective.targetId();
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;
        // resolved stacks are cached per target id
        return ICON_CACHE.computeIfAbsent(id, key -> {
            // A target id that does not parse as a resource location, or that resolves to air,
            // gives an empty stack and hence no icon.
            ResourceLocation location = ResourceLocation.tryParse(key);
            if (location == null) return ItemStack.EMPTY;
            Item item = BuiltInRegistries.ITEM.get(location);
            // The default instance is stored once per target id and returned on later calls.
            return item == Items.AIR ? ItemStack.EMPTY : item.getDefaultInstance();
        });
    }

    /**
     * Static and shared by every board instance, keyed by objective target id.
     */
    private static final Map<String, ItemStack> ICON_CACHE = new HashMap<>();
}
