/*
 * Draws the hideout as a client screen with two tabs. One tab is a grid of module cards for
 * building and upgrading modules; the other is a crafting list of running jobs and recipes. Every
 * frame it reads the current state from ClientHideoutData and the player's stash, and mouseClicked
 * recomputes the same layout to find what was clicked, so the two must stay in step. Clicking a
 * card's button stores the module in pendingModule, which opens a confirmation popup; only the
 * popup's confirm button sends an UpgradeHideoutModulePacket. A craft button sends a
 * CraftItemPacket straight away. scrollY is shared by both tabs and is reset when the tab changes.
 */
package syvilor.client.screen.hideout;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientCreativeBypass;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.hideout.ClientHideoutData;
import syvilor.client.lang.UiLang;
import syvilor.client.screen.ModButton;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.component.ModDataComponents;
import syvilor.gui.trade.TraderData;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.CraftingRecipe;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.hideout.HideoutUpgradeCost;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.network.hideout.CraftItemPacket;
import syvilor.network.hideout.UpgradeHideoutModulePacket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Hideout management screen — 4-column card grid with icon badges and level dots, plus a crafting tab
 */
public class HideoutScreen extends Screen {
    
    // Colors
    private static final int ACCENT_COLOR = 0xFFE0A04A;
    private static final int BG_COLOR = 0xFF0A0E0C;
    private static final int CARD_BG = 0xCC1A1E1C;
    private static final int CARD_BORDER = 0x55333333;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_GRAY = 0xFF888888;
    private static final int TEXT_GREEN = 0xFF4CAF50;
    private static final int TEXT_RED = 0xFFE53935;
    /**
     * Has the same value as ACCENT_COLOR; it is used for max-level labels and the module name in
     * the popup.
     */
    private static final int TEXT_GOLD = 0xFFE0A04A;
    
    // Layout
    private static final int CARD_W = 180;
    private static final int CARD_H = 130;
    private static final int CARD_GAP = 10;
    /**
     * Used for the card layout in render, for hit-testing in mouseClicked and for the row count in
     * getGridHeight, so changing it moves cards and click areas together.
     */
    private static final int COLS = 4;
    
    /**
     * Screen that onClose goes back to; when it is null, onClose falls back to the default Screen
     * close.
     */
    private Screen parentScreen;
    /**
     * Non-null means the screen is hosted inside the hub. Only its presence is checked here; it
     * changes offsets, the background alpha, the close button and close behaviour.
     */
    private HubEmbedSettings embed;
    /**
     * Vertical pixel offset subtracted from every card and row position. mouseScrolled keeps it
     * within 0..getMaxScroll(), and a tab switch sets it back to 0.
     */
    private int scrollY = 0;
    private static final int SCROLL_SPEED = 20;
    private static final int VISIBLE_AREA_Y = 56;
    /**
     * Non-null while the build/upgrade confirmation popup is open. While it is set, render skips
     * the tabs and content, mouseScrolled ignores the wheel and mouseClicked sends every left
     * click to the popup.
     */
    private HideoutModuleType pendingModule = null;
    /**
     * Also decides whether getMaxScroll measures the crafting list or the module grid.
     */
    private boolean craftingTab = false; // false = Modules, true = Crafting

    /**
     * Tab sizes shared by renderTabs, drawTab and the tab hit test in mouseClicked; the two tabs
     * together span 120 * 2 + 6 = 246 px.
     */
    private static final int TAB_H = 20;
    private static final int TAB_W = 120;
    private static final int TAB_GAP = 6;
    
    /**
     * The title goes through t so it can be localized like the other labels.
     */
    public HideoutScreen(Screen parent) {
        super(Component.literal(t("Hideout")));
        this.parentScreen = parent;
    }

    /**
     * init reads the embed state to decide whether to add the close button, so setting it after
     * init leaves that init's choice in place until the screen is initialized again.
     */
    public void setHubEmbed(HubEmbedSettings embed) {
        this.embed = embed;
    }

    public boolean isHubEmbedded() {
        return embed != null;
    }

    /**
     * Top edge of the scrollable content. When embedded, the tabs sit at y 0 and are 20 px tall,
     * so content starts 4 px below them at 24. Standalone, the tabs sit at 42 under the 40 px
     * header, so content starts at 82, 20 px below the tabs.
     */
    private int visibleAreaY() {
        return isHubEmbedded() ? 24 : 82;
    }

    /**
     * When standalone, the tabs sit just below the header band, which render fills from 0 to 40.
     */
    private int tabY() {
        return isHubEmbedded() ? 0 : 42;
    }
    
    // Sort modules by level (highest first), then by enum order
    private HideoutModuleType[] getSortedModules(HideoutData data) {
        HideoutModuleType[] modules = HideoutModuleType.values();
        Arrays.sort(modules, (a, b) -> {
            int levelA = data.getModuleLevel(a);
            int levelB = data.getModuleLevel(b);
            // The arguments are reversed so higher levels come first; for example, levels 2 and 0
            // give compare(0, 2) = -1, so the level-2 module sorts ahead. Equal levels fall back
            // to declaration order.
            if (levelA != levelB) return Integer.compare(levelB, levelA);
            return a.ordinal() - b.ordinal();
        });
        return modules;
    }
    
    private int getGridHeight() {
        // Ceiling division for the number of rows; for example, 10 modules with 4 columns gives
        // (10 + 3) / 4 = 3 rows, and so 3 * 140 = 420 px including the trailing gap.
        int rows = (HideoutModuleType.values().length + COLS - 1) / COLS;
        return rows * (CARD_H + CARD_GAP);
    }
    
    private int getMaxScroll() {
        if (craftingTab) {
            // The crafting height is the sum of the row heights from buildCraftRows plus the fixed
            // padding added here. The result is clamped at 0 so a short list cannot scroll.
            return Math.max(0, getCraftingListHeight() + visibleAreaY() - this.height + 0x3A + 0x06);
        }
        // Content height plus the top offset, minus the screen height, plus one extra card and 10
        // px so the last row can scroll fully into view. Example: 420 + 82 - 480 + 130 + 10 = 162
        // px of scroll on a 480 px high screen.
        return Math.max(0, getGridHeight() + visibleAreaY() - this.height + CARD_H + 10);
    }

    private static String t(String english) {
        // Passes the English text to UiLang.text under the "hideout" key group. Some strings in
        // this class, such as tooltip status tags, "Requires:" lines and chat messages, are built
        // without it.
        return UiLang.text("hideout", english);
    }
    
    @Override
    protected void init() {
        super.init();
        // Only the standalone screen gets the ✕ button, 30 px from the right edge; when embedded,
        // closing is left to the hub.
        if (!isHubEmbedded()) {
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("✕"), b -> this.onClose())
                .bounds(this.width - 30, 6, 24, 24).build());
        }
    }
    
    @Override
    public void onClose() {
        // Returns without doing anything while embedded, so an ESC press passed on by keyPressed
        // cannot close the hosted screen.
        if (isHubEmbedded()) return;
        if (parentScreen != null) {
            Minecraft.getInstance().setScreen(parentScreen);
        } else {
            super.onClose();
        }
    }
    
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Uses a translucent fill when embedded so the hub behind stays visible, and the opaque
        // BG_COLOR when standalone.
        g.fill(0, 0, this.width, this.height, isHubEmbedded() ? 0x660A0E0C : BG_COLOR);
        
        if (!isHubEmbedded()) {
            g.fill(0, 0, this.width, 40, 0xCC0A0E0C);
            // A 2 px accent strip on rows 38..40 closes off the 40 px header band.
            g.fill(0, 38, this.width, 40, ACCENT_COLOR);
            int titleX = this.width / 2;
            g.drawCenteredString(this.font, Component.literal(t("HIDEOUT")), titleX, 12, ACCENT_COLOR);
            g.drawCenteredString(this.font, Component.literal(t("Manage your underground shelter")), titleX, 26, TEXT_GRAY);
        }

        // Fetched once per frame and shared by the grid, the tooltips and the popup, so all of
        // them reflect the same state.
        HideoutData data = ClientHideoutData.get();

        // While the popup is open, neither the tabs nor the tab content are drawn; the popup's own
        // overlay covers the screen instead.
        if (pendingModule == null) {
            renderTabs(g, mouseX, mouseY);

            if (craftingTab) {
                renderCraftingList(g, mouseX, mouseY);
            } else {
                // mouseClicked sorts with the same comparator, so the card drawn at slot i is the
                // card that slot i hits on a click.
                HideoutModuleType[] modules = getSortedModules(data);

                // Example width: 4 * (180 + 10) - 10 = 750 px. startX centres the grid; on a
                // screen narrower than 750 px it becomes negative and the outer columns run past
                // the edges.
                int totalGridW = COLS * (CARD_W + CARD_GAP) - CARD_GAP;
                int startX = (this.width - totalGridW) / 2;
                int startY = visibleAreaY();

                // The clip box runs from visibleAreaY down to height minus visibleAreaY, so cards
                // scrolled above the content band do not draw over the tabs or header.
                g.enableScissor(0, visibleAreaY(), this.width, this.height - visibleAreaY());

                for (int i = 0; i < modules.length; i++) {
                    int col = i % COLS;
                    int row = i / COLS;
                    int cx = startX + col * (CARD_W + CARD_GAP);
                    // Only the y position is shifted by scrollY; the columns stay fixed.
                    int cy = startY + row * (CARD_H + CARD_GAP) - scrollY;
                    renderModuleCard(g, modules[i], data, cx, cy, mouseX, mouseY);
                }

                g.disableScissor();

                int maxScroll = getMaxScroll();
                // The scroll bar is drawn only when there is something to scroll, so
                // getMaxScroll() is never 0 in the division below.
                if (maxScroll > 0) {
                    int sbX = this.width - 8;
                    int sbY = visibleAreaY();
                    int sbH = this.height - visibleAreaY() - 10;
                    g.fill(sbX, sbY, sbX + 4, sbY + sbH, 0x33FFFFFF);
                    float progress = (float) scrollY / maxScroll;
                    // The thumb length is the track length scaled by track / (track + content),
                    // with a minimum of 20 px. Example: track 388 and grid 420 give 388 * 388 /
                    // 808 = 186 px.
                    int thumbH = Math.max(20, sbH * sbH / (sbH + getGridHeight()));
                    // progress runs from 0 to 1 as scrollY goes from 0 to maxScroll, which moves
                    // the thumb across the free part of the track.
                    int thumbY = sbY + (int)((sbH - thumbH) * progress);
                    g.fill(sbX, thumbY, sbX + 4, thumbY + thumbH, 0x99FFFFFF);
                }

                // Tooltips are drawn in a second pass, after the scissor is disabled and every
                // card is drawn, so a tooltip is neither clipped nor covered by a later card.
                for (int i = 0; i < modules.length; i++) {
                    int col = i % COLS;
                    int row = i / COLS;
                    int cx = startX + col * (CARD_W + CARD_GAP);
                    int cy = startY + row * (CARD_H + CARD_GAP) - scrollY;

                    // Uses the same visibility test as mouseClicked, so cards hidden above or
                    // below the content band get no tooltip.
                    if (cy + CARD_H >= visibleAreaY() && cy <= this.height) {
                        if (mouseX >= cx && mouseX <= cx + CARD_W && mouseY >= cy && mouseY <= cy + CARD_H) {
                            String desc = modules[i].getDescription();
                            int level = data.getModuleLevel(modules[i]);
                            String status;
                            // A level at or above the maximum counts as maxed, matching isMaxed in
                            // renderModuleCard and mouseClicked.
                            if (level >= modules[i].getMaxLevel()) status = "§a[MAX LEVEL]";
                            else if (level == 0) status = "§e[NOT BUILT]";
                            else status = "§7[Level " + level + "/" + modules[i].getMaxLevel() + "]";
                            g.renderTooltip(this.font, Component.literal("§f" + modules[i].getDisplayName() + " " + status + "\n§7" + desc), mouseX, mouseY);
                        }
                    }
                }
            }
        }
        
        if (pendingModule != null) {
            renderConfirmationPopup(g, pendingModule, data, mouseX, mouseY);
        }
    }
    
    /**
     * Works out the card state, then draws the background, icon badge, name, level dots,
     * description, a cost or prerequisite block, and the action button. The locked/maxed rules
     * here must stay equal to those in mouseClicked, or a card could look clickable but ignore
     * clicks, or the reverse.
     */
    private void renderModuleCard(GuiGraphics g, HideoutModuleType module, HideoutData data, int x, int y, int mouseX, int mouseY) {
        int level = data.getModuleLevel(module);
        int maxLevel = module.getMaxLevel();
        boolean isMaxed = level >= maxLevel;
        // -1 marks "no next level"; isNextLevelReady returns true for it, and the cost branches
        // below never use it because they are gated on isMaxed.
        int nextLevel = isMaxed ? -1 : level + 1;

        // Check module prerequisites and trader requirements
        boolean prereqMet = isMaxed || isNextLevelReady(data, module, nextLevel);
        boolean locked = !prereqMet;
        // For a module that is not maxed, canUpgrade is exactly the opposite of locked, so an
        // unbuilt module that is not locked takes the level == 0 cost branch and the BUILD button.
        boolean canUpgrade = !isMaxed && !locked;
        // The bounds are inclusive on both sides, like every hit test in this class.
        boolean hovered = mouseX >= x && mouseX <= x + CARD_W && mouseY >= y && mouseY <= y + CARD_H;

        // Card background
        int cardBg = locked ? 0xCC111111 : (hovered ? 0xDD2A2E2C : CARD_BG);
        g.fill(x, y, x + CARD_W, y + CARD_H, cardBg);

        // Top accent line — dimmed for locked cards
        g.fill(x, y, x + CARD_W, y + 1, locked ? 0xFF444444 : module.getIconColor());

        // Card border
        g.fill(x, y + CARD_H - 1, x + CARD_W, y + CARD_H, CARD_BORDER);
        g.fill(x, y, x + 1, y + CARD_H, CARD_BORDER);
        g.fill(x + CARD_W - 1, y, x + CARD_W, y + CARD_H, CARD_BORDER);

        // --- Icon badge (colored square with icon text) ---
        int iconSize = 28;
        int iconX = x + 10;
        int iconY = y + 12;
        // The mask keeps the RGB of the icon colour and caps alpha at 0x66, giving a faint halo
        // behind the solid inner square drawn next.
        g.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, module.getIconColor() & 0x66FFFFFF);
        g.fill(iconX + 2, iconY + 2, iconX + iconSize - 2, iconY + iconSize - 2, locked ? 0xFF555555 : module.getIconColor());
        // A locked card shows the lock glyph instead of the module icon, so getModuleIcon is only
        // consulted for unlocked cards.
        String symbol = locked ? "🔒" : getModuleIcon(module);
        g.drawCenteredString(this.font, Component.literal(symbol), iconX + iconSize / 2, iconY + (iconSize - 8) / 2, locked ? 0xFF888888 : TEXT_WHITE);

        // --- Module name ---
        int nameX = x + 10 + iconSize + 6;
        g.drawString(this.font, Component.literal(module.getDisplayName()), nameX, y + 14, locked ? TEXT_GRAY : TEXT_WHITE);

        // --- Lock label next to name for locked modules ---
        if (locked) {
            // The badge starts 6 px after the measured full-size width of the name, so its
            // position follows the name's length.
            int nameEnd = nameX + this.font.width(module.getDisplayName());
            int badgeW = 44; int badgeH = 12;
            int badgeX = nameEnd + 6; int badgeY = y + 14;
            g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, 0x66333333);
            g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + 1, 0x44FF0000);
            drawSmallText(g, Component.literal("🔒 " + t("LOCKED")), badgeX + 2, badgeY + 2, TEXT_GRAY);
        }

        // --- Level dots (e.g. ●●●○○) ---
        int dotsY = y + 34;
        int dotSize = 10;
        int dotGap = 3;
        int dotStartX = x + 10;
        for (int i = 0; i < maxLevel; i++) {
            int dotColor = i < level ? module.getIconColor() : 0xFF222222;
            int borderColor = i < level ? 0x44FFFFFF : 0xFF111111;
            g.fill(dotStartX + i * (dotSize + dotGap), dotsY,
                   dotStartX + i * (dotSize + dotGap) + dotSize, dotsY + dotSize, borderColor);
            g.fill(dotStartX + i * (dotSize + dotGap) + 1, dotsY + 1,
                   dotStartX + i * (dotSize + dotGap) + dotSize - 1, dotsY + dotSize - 1, dotColor);
        }

        // --- Level number ---
        String levelText = isMaxed ? t("MAX") : t("Lv.") + level;
        int levelColor = isMaxed ? TEXT_GOLD : (locked ? 0xFF666666 : TEXT_GRAY);
        drawSmallText(g, Component.literal(levelText), x + CARD_W - 40, y + 14, levelColor);

        // --- Description line (one-liner) ---
        String effectLine = module.getDescription();
        // The width is measured at full size but drawn at 0.75 scale, so the cut at 160 px plus
        // the "..." ends up about 120 px wide on screen.
        if (this.font.width(effectLine) > CARD_W - 20) {
            effectLine = this.font.plainSubstrByWidth(effectLine, CARD_W - 20) + "...";
        }
        drawSmallText(g, Component.literal("§7" + effectLine), x + 10, y + 52, locked ? 0xFF555555 : TEXT_GRAY);

        // --- Compact cost row ---
        int costY = y + 74;
        // Exactly one branch runs: prerequisites when locked, a max label when maxed, the level-1
        // build cost when unbuilt, otherwise the next-level cost.
        if (locked) {
            // Show prerequisite requirements as text
            HideoutModuleType.Prerequisite[] prereqs = HideoutUpgradeCost.getPrerequisites(module, nextLevel);
            int lineY = costY;
            for (HideoutModuleType.Prerequisite p : prereqs) {
                String line = "§7Requires: " + p.module().getDisplayName() + " Lv." + p.level();
                drawSmallText(g, Component.literal(line), x + 10, lineY, TEXT_GRAY);
                lineY += 8;
            }
            HideoutUpgradeCost.TraderRequirement[] traderReqs = HideoutUpgradeCost.getTraderRequirement(module, nextLevel);
            // getTraderRequirement may return null when a level has no trader requirement;
            // isNextLevelReady guards the same call the same way.
            if (traderReqs != null) {
                for (HideoutUpgradeCost.TraderRequirement traderReq : traderReqs) {
                    String line = "§7Requires: " + traderDisplayName(traderReq.traderId())
                            + " LL" + traderReq.level();
                    drawSmallText(g, Component.literal(line), x + 10, lineY, TEXT_GRAY);
                    lineY += 8;
                }
            }
            // This line is shown whenever the module has a minimum total level, independent of
            // which check left the card locked.
            if (module.hasMinTotalLevel()) {
                String line = "§7Total Hideout Level: §e" + module.getMinTotalLevel();
                drawSmallText(g, Component.literal(line), x + 10, lineY, TEXT_GRAY);
                lineY += 8;
            }
        } else if (isMaxed) {
            drawSmallCenteredText(g, Component.literal("§e✦ " + t("MAX LEVEL") + " ✦"), x + CARD_W / 2, costY, TEXT_GOLD);
        } else if (level == 0) {
            // Not built yet — show build cost (level 1 cost)
            List<ItemStack> cost = HideoutUpgradeCost.getCost(module, 1);
            renderCostLine(g, cost, x + 10, costY, CARD_W - 20);
        } else if (canUpgrade) {
            List<ItemStack> cost = HideoutUpgradeCost.getCost(module, nextLevel);
            renderCostLine(g, cost, x + 10, costY, CARD_W - 20);
        }

        // --- Bottom action button ---
        int btnW = CARD_W - 20;
        int btnH = 20;
        int btnX = x + 10;
        int btnY = y + CARD_H - btnH - 8;

        if (locked) {
            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, 0xFF333333);
            g.drawCenteredString(this.font, Component.literal("§8" + t("LOCKED")), btnX + btnW / 2, btnY + 6, TEXT_GRAY);
        } else if (canUpgrade) {
            boolean btnHovered = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
            int btnColor = btnHovered ? ACCENT_COLOR : 0xFF8B6914;
            // Green for unbuilt ("BUILD"), accent for level 1+ ("UPGRADE")
            if (level == 0) btnColor = btnHovered ? TEXT_GREEN : 0xFF2E7D32;
            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, btnColor);
            g.fill(btnX, btnY, btnX + btnW, btnY + 1, 0x44FFFFFF);
            g.fill(btnX, btnY + btnH - 1, btnX + btnW, btnY + btnH, 0xAA000000);
            String btnText = level == 0 ? t("BUILD") : t("UPGRADE");
            g.drawCenteredString(this.font, Component.literal("§l" + btnText), btnX + btnW / 2, btnY + 10, TEXT_WHITE);
            if (btnHovered) {
                // The white overlay goes on after the label, so a hovered button's text is
                // lightened as well.
                g.fill(btnX, btnY, btnX + btnW, btnY + btnH, 0x22FFFFFF);
            }
        }
    }
    
    // ==================== CRAFTING TAB ====================

    private void renderTabs(GuiGraphics g, int mouseX, int mouseY) {
        // Two 120 px tabs with a 6 px gap, centred; mouseClicked computes the same startX to
        // decide which tab was hit.
        int totalW = TAB_W * 2 + TAB_GAP;
        int startX = (this.width - totalW) / 2;
        int y = tabY();
        drawTab(g, startX, y, t("MODULES"), !craftingTab, mouseX, mouseY);
        drawTab(g, startX + TAB_W + TAB_GAP, y, t("CRAFTING"), craftingTab, mouseX, mouseY);
    }

    private void drawTab(GuiGraphics g, int x, int y, String label, boolean active, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX <= x + TAB_W && mouseY >= y && mouseY <= y + TAB_H;
        // The active tab keeps its lighter fill whether or not it is hovered; only the inactive
        // tab reacts to hover.
        int bg = active ? 0xFF2A2E2C : (hovered ? 0xDD2A2E2C : CARD_BG);
        g.fill(x, y, x + TAB_W, y + TAB_H, bg);
        g.fill(x, y, x + TAB_W, y + 1, active ? ACCENT_COLOR : 0xFF333333);
        g.fill(x, y, x + 1, y + TAB_H, 0xFF333333);
        g.fill(x + TAB_W - 1, y, x + TAB_W, y + TAB_H, 0xFF333333);
        g.drawCenteredString(this.font, Component.literal("§l" + label), x + TAB_W / 2, y + 6, active ? ACCENT_COLOR : TEXT_GRAY);
    }

    private List<CraftingRecipe> getSortedRecipes() {
        // The resolved recipes are copied into a new list so that sorting it does not reorder the
        // collection CraftingConfigManager returned.
        List<CraftingRecipe> recipes = new ArrayList<>(CraftingConfigManager.resolveAll());
        // Orders by module declaration order, then by required module level. List.sort is stable,
        // so recipes with equal keys keep the order resolveAll gave.
        recipes.sort((a, b) -> {
            int cmp = a.module().ordinal() - b.module().ordinal();
            if (cmp != 0) return cmp;
            return Integer.compare(a.moduleLevel(), b.moduleLevel());
        });
        return recipes;
    }

    // ==================== CRAFTING ROW MODEL ====================

    private static final int ROW_H_HEADER = 20;
    /**
     * Fixed heights; the crafting list has no gaps between rows, so the running y in render and
     * mouseClicked is just the sum of these heights.
     */
    private static final int ROW_H_JOB = 40;

    /**
     * One entry in the flat crafting list. Only the field for its type is set: label for headers,
     * job for jobs, recipe for recipes; the others are null.
     */
    private record CraftRow(int type, String label, CraftingRecipe recipe, HideoutData.CraftJob job) {
        static final int TYPE_HEADER = 0;
        static final int TYPE_JOB = 1;
        static final int TYPE_RECIPE = 2;

        int height() {
            // Any type other than header or job, including TYPE_RECIPE, gets RECIPE_H.
            return switch (type) {
                case TYPE_HEADER -> ROW_H_HEADER;
                case TYPE_JOB -> ROW_H_JOB;
                default -> RECIPE_H;
            };
        }
    }

    /**
     * Rebuilt on every call from the current jobs and recipes. The "IN PROGRESS" header and the
     * job rows appear only when jobs exist; the "RECIPES" header is added every time. Example: 2
     * jobs and 5 recipes make 20 + 2 * 40 + 20 + 5 * 58 = 410 px.
     */
    private List<CraftRow> buildCraftRows(HideoutData data) {
        List<CraftRow> rows = new ArrayList<>();
        List<HideoutData.CraftJob> jobs = data.getCraftJobs();
        if (!jobs.isEmpty()) {
            rows.add(new CraftRow(CraftRow.TYPE_HEADER, t("IN PROGRESS"), null, null));
            for (HideoutData.CraftJob job : jobs) {
                rows.add(new CraftRow(CraftRow.TYPE_JOB, null, null, job));
            }
        }
        rows.add(new CraftRow(CraftRow.TYPE_HEADER, t("RECIPES"), null, null));
        for (CraftingRecipe recipe : getSortedRecipes()) {
            rows.add(new CraftRow(CraftRow.TYPE_RECIPE, null, recipe, null));
        }
        return rows;
    }

    /**
     * Sums the row heights of a freshly built list; during one crafting frame this rebuilds the
     * rows twice, through getMaxScroll and the scroll-bar thumb.
     */
    private int getCraftingListHeight() {
        int total = 0;
        for (CraftRow row : buildCraftRows(ClientHideoutData.get())) total += row.height();
        return total;
    }

    // ==================== CRAFTING RENDERING ====================

    private static final int RECIPE_W_MAX = 920;
    private static final int RECIPE_H = 58;
    private static final int RECIPE_GAP = 6;

    /**
     * Walks the rows top to bottom, keeping a running y that starts at the content top minus
     * scrollY. Rows inside the band are drawn, and the item under the mouse is collected for one
     * tooltip after clipping ends.
     */
    private void renderCraftingList(GuiGraphics g, int mouseX, int mouseY) {
        HideoutData data = ClientHideoutData.get();
        // Read once per frame and passed to every recipe row, so all material counts in a frame
        // come from the same stash snapshot.
        GridInventory stash = ClientPlayerData.getStash().getStash();
        List<CraftRow> rows = buildCraftRows(data);

        // Rows are 920 px wide at most, otherwise the screen width less 40; for example, a 640 px
        // wide screen gives 600 px rows starting at x 20.
        int rowW = Math.min(RECIPE_W_MAX, this.width - 40);
        int startX = (this.width - rowW) / 2;
        int startY = visibleAreaY();

        g.enableScissor(0, visibleAreaY(), this.width, this.height - visibleAreaY());

        ItemStack tooltipStack = null;
        int y = startY - scrollY;
        for (CraftRow row : rows) {
            // Same visibility test as the craft-button hit test in mouseClicked. Rows outside the
            // band are skipped, but y still advances past them.
            if (y + row.height() >= visibleAreaY() && y <= this.height) {
                ItemStack rowHover = null;
                switch (row.type()) {
                    case CraftRow.TYPE_HEADER -> renderCraftHeader(g, row.label(), startX, rowW, y);
                    case CraftRow.TYPE_JOB -> rowHover = renderCraftJobRow(g, row.job(), startX, rowW, y, mouseX, mouseY);
                    default -> rowHover = renderRecipeRow(g, row.recipe(), data, stash, startX, rowW, y, mouseX, mouseY);
                }
                // Only a non-null hover replaces the candidate, so if several rows report one, the
                // last visible row wins.
                if (rowHover != null) tooltipStack = rowHover;
            }
            y += row.height();
        }

        g.disableScissor();

        // Deferred tooltip (drawn over the scissored content so it isn't clipped)
        if (tooltipStack != null && !tooltipStack.isEmpty()) {
            g.renderTooltip(this.font, tooltipStack, mouseX, mouseY);
        }

        // Scroll bar
        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            int sbX = this.width - 8;
            int sbY = visibleAreaY();
            int sbH = this.height - visibleAreaY() - 10;
            g.fill(sbX, sbY, sbX + 4, sbY + sbH, 0x33FFFFFF);
            float progress = (float) scrollY / maxScroll;
            // Same thumb formula as the module grid, but measured against the crafting list
            // height.
            int thumbH = Math.max(20, sbH * sbH / (sbH + getCraftingListHeight()));
            int thumbY = sbY + (int)((sbH - thumbH) * progress);
            g.fill(sbX, thumbY, sbX + 4, thumbY + thumbH, 0x99FFFFFF);
        }
    }

    private void renderCraftHeader(GuiGraphics g, String label, int startX, int rowW, int y) {
        // Draws the label between rule marks with a faint line along the header's bottom pixel.
        g.drawString(this.font, Component.literal("§7── " + label + " ──"), startX, y + 4, TEXT_GRAY);
        g.fill(startX, y + ROW_H_HEADER - 1, startX + rowW, y + ROW_H_HEADER, 0x22FFFFFF);
    }

    private ItemStack renderCraftJobRow(GuiGraphics g, HideoutData.CraftJob job, int startX, int rowW,
                                        int y, int mouseX, int mouseY) {
        // Looks up the job's recipe in the config first and then in CraftingRecipes. If neither
        // knows the id, nothing is drawn, but the caller still reserves the row's 40 px.
        CraftingRecipe recipe = CraftingConfigManager.resolve(job.recipeId());
        if (recipe == null) recipe = CraftingRecipes.byId(job.recipeId());
        if (recipe == null) return null;
        // Wall-clock time is used for both the finished flag and the bar, so the bar keeps moving
        // between server updates.
        long now = System.currentTimeMillis();
        boolean finished = job.isFinished(now);
        int remaining = job.getRemainingSeconds(now);

        // Card
        g.fill(startX, y, startX + rowW, y + ROW_H_JOB, CARD_BG);
        g.fill(startX, y, startX + rowW, y + 1, finished ? TEXT_GREEN : recipe.module().getIconColor());
        g.fill(startX, y + ROW_H_JOB - 1, startX + rowW, y + ROW_H_JOB, CARD_BORDER);
        g.fill(startX, y, startX + 1, y + ROW_H_JOB, CARD_BORDER);
        g.fill(startX + rowW - 1, y, startX + rowW, y + ROW_H_JOB, CARD_BORDER);

        // Output item
        g.renderItem(recipe.output(), startX + 10, y + 12);
        // When the output icon is hovered, it is returned after the row is drawn so the caller
        // can show its tooltip.
        ItemStack hoverStack = null;
        // The hover box around the output icon runs from x + 6 to x + 30 and from y + 8 to y + 32,
        // slightly larger than the 16 px item drawn at (10, 12).
        if (mouseX >= startX + 6 && mouseX <= startX + 30
                && mouseY >= y + 8 && mouseY <= y + ROW_H_JOB - 8) {
            hoverStack = recipe.output();
        }

        String name = recipe.output().getHoverName().getString();
        g.drawString(this.font, Component.literal(finished ? "§a" + name : name),
                startX + 32, y + 6, finished ? TEXT_GREEN : TEXT_WHITE);
        drawSmallText(g, Component.literal("§7" + recipe.module().getDisplayName()
                + " Lv." + recipe.moduleLevel()), startX + 32, y + 20, TEXT_GRAY);

        // Progress bar
        int barW = Math.max(120, Math.min(320, rowW - 380));
        // The bar ends 90 px before the right edge, leaving room for the time or READY text drawn
        // 8 px after it.
        int barX = startX + rowW - barW - 90;
        int barY = y + 13;
        int barH = 12;
        g.fill(barX, barY, barX + barW, barY + barH, 0xFF111111);
        g.fill(barX, barY, barX + barW, barY + 1, 0x33FFFFFF);
        long totalMs = job.durationSeconds() * 1000L;
        long remainingMs = Math.max(0L, job.endTimeMs() - now);
        // The fraction elapsed; for example, a 60 s job with 15 s left gives 1 - 15000 / 60000 =
        // 0.75. With a zero duration the division gives infinity (clamped to 0) or NaN, and NaN
        // casts to a fill width of 0.
        float frac = Math.max(0.0f, Math.min(1.0f, 1.0f - (float) remainingMs / totalMs));
        int fillW = (int)(barW * frac);
        if (fillW > 0) {
            g.fill(barX, barY, barX + fillW, barY + barH, finished ? TEXT_GREEN : ACCENT_COLOR);
        }

        // The remaining seconds come from the job itself rather than from remainingMs, so the
        // label and the bar use separate sources.
        String timeText = finished ? "§aREADY" : "§f" + CraftingRecipes.formatDuration(remaining);
        g.drawString(this.font, Component.literal(timeText), barX + barW + 8, barY + 1,
                finished ? TEXT_GREEN : TEXT_WHITE);
        return hoverStack;
    }

    private ItemStack renderRecipeRow(GuiGraphics g, CraftingRecipe recipe, HideoutData data,
                                      GridInventory stash, int rowX, int rowW, int y, int mouseX, int mouseY) {
        // The creative bypass counts as meeting the module level but does not skip the material
        // check.
        boolean moduleMet = ClientCreativeBypass.unlocked() || data.getModuleLevel(recipe.module()) >= recipe.moduleLevel();
        boolean hasMaterials = canAffordCost(stash, recipe.inputs());
        // Decides between the three button states below; mouseClicked repeats the same two checks
        // before sending a craft.
        boolean craftable = moduleMet && hasMaterials;
        boolean hovered = mouseX >= rowX && mouseX <= rowX + rowW && mouseY >= y && mouseY <= y + RECIPE_H;

        // Card background
        g.fill(rowX, y, rowX + rowW, y + RECIPE_H, hovered ? 0xDD2A2E2C : CARD_BG);
        g.fill(rowX, y, rowX + rowW, y + 1, moduleMet ? recipe.module().getIconColor() : 0xFF444444);
        g.fill(rowX, y + RECIPE_H - 1, rowX + rowW, y + RECIPE_H, CARD_BORDER);
        g.fill(rowX, y, rowX + 1, y + RECIPE_H, CARD_BORDER);
        g.fill(rowX + rowW - 1, y, rowX + rowW, y + RECIPE_H, CARD_BORDER);

        // Output icon
        int iconSz = 32;
        int iconX = rowX + 12;
        int iconY = y + (RECIPE_H - iconSz) / 2;
        int accent = moduleMet ? recipe.module().getIconColor() : 0xFF555555;
        g.fill(iconX - 2, iconY - 2, iconX + iconSz + 2, iconY + iconSz + 2, 0xFF1A1E1C);
        g.fill(iconX - 2, iconY - 2, iconX + iconSz + 2, iconY - 1, accent);
        g.fill(iconX - 2, iconY + iconSz + 1, iconX + iconSz + 2, iconY + iconSz + 2, accent);
        g.fill(iconX - 2, iconY - 2, iconX - 1, iconY + iconSz + 2, accent);
        g.fill(iconX + iconSz + 1, iconY - 2, iconX + iconSz + 2, iconY + iconSz + 2, accent);
        var pose = g.pose();
        pose.pushPose();
        pose.translate(iconX, iconY, 0);
        pose.scale(iconSz / 16.0f, iconSz / 16.0f, 1.0f);
        g.renderItem(recipe.output(), 0, 0);
        pose.popPose();
        // The output count is shown only above 1, to the right of the icon.
        if (recipe.getOutputCount() > 1) {
            g.drawString(this.font, Component.literal("§fx" + recipe.getOutputCount()),
                    iconX + iconSz + 6, iconY + iconSz - 8, TEXT_GRAY);
        }

        // Name, module requirement and craft duration
        int nameX = rowX + 56;
        g.drawString(this.font, Component.literal(recipe.output().getHoverName().getString()),
                nameX, y + 10, moduleMet ? TEXT_WHITE : TEXT_GRAY);
        // The requirement text turns green or red based on moduleMet, and the craft duration is
        // appended in grey.
        String req = t("Requires: ") + recipe.module().getDisplayName()
                + " " + t("Lv.") + recipe.moduleLevel()
                + "   §7⏱ " + CraftingRecipes.formatMinutes(recipe.durationSeconds());
        drawSmallText(g, Component.literal((moduleMet ? "§a" : "§c") + req),
                nameX, y + 24, moduleMet ? TEXT_GREEN : TEXT_RED);

        // Input slots with amount
        ItemStack tooltipHover = null;
        // Input slots start at a fixed 260 px into the row and step 42 px each, with no wrapping,
        // so each extra input moves the next slot toward the craft button.
        int inputX = rowX + 260;
        int inputY = y + 7;
        int inputW = 42;
        for (ItemStack input : recipe.inputs()) {
            // Uses the same counting as the upgrade popup: currency is counted by stored amount,
            // and nested containers are searched.
            int owned = countInStash(stash, input);
            int needed = getRequiredCount(input);
            boolean enough = owned >= needed;
            int border = enough ? TEXT_GREEN : TEXT_RED;
            g.fill(inputX - 1, inputY - 1, inputX + 21, inputY + 21, enough ? 0x221A4D1A : 0x224D1A1A);
            g.fill(inputX, inputY, inputX + 20, inputY + 20, 0xFF1A1E1C);
            g.fill(inputX, inputY, inputX + 20, inputY + 1, border);
            g.fill(inputX, inputY + 19, inputX + 20, inputY + 20, border);
            g.fill(inputX, inputY, inputX + 1, inputY + 20, border);
            g.fill(inputX + 19, inputY, inputX + 20, inputY + 20, border);
            pose = g.pose();
            pose.pushPose();
            pose.translate(inputX + 2, inputY + 2, 0);
            pose.scale(1.0f, 1.0f, 1.0f);
            g.renderItem(input, 0, 0);
            pose.popPose();
            // Shows owned/needed, green when owned covers needed.
            drawSmallCenteredText(g, Component.literal("§" + (enough ? "a" : "c") + owned + "§8/§f" + needed),
                    inputX + 10, inputY + 22, enough ? TEXT_GREEN : TEXT_RED);
            if (mouseX >= inputX - 1 && mouseX <= inputX + 21 && mouseY >= inputY - 1 && mouseY <= inputY + 21) {
                tooltipHover = input;
            }
            inputX += inputW;
        }

        // This check runs after the inputs, so if the boxes ever overlapped, the output icon's
        // tooltip would take precedence.
        if (mouseX >= iconX - 2 && mouseX <= iconX + iconSz + 2
                && mouseY >= iconY - 2 && mouseY <= iconY + iconSz + 2) {
            tooltipHover = recipe.output();
        }

        // Craft button
        int btnW = 110;
        int btnH = 24;
        int btnX = rowX + rowW - btnW - 10;
        int btnY = y + (RECIPE_H - btnH) / 2;
        boolean btnHovered = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
        // When the module is not met the button is LOCKED, even if materials are present; when the
        // module is met but materials are missing it shows a dimmed CRAFT.
        if (!moduleMet) {
            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, 0xFF333333);
            g.drawCenteredString(this.font, Component.literal("§8" + t("LOCKED")), btnX + btnW / 2, btnY + 8, TEXT_GRAY);
        } else if (craftable) {
            int color = btnHovered ? ACCENT_COLOR : 0xFF8B6914;
            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, color);
            g.fill(btnX, btnY, btnX + btnW, btnY + 1, 0x44FFFFFF);
            g.drawCenteredString(this.font, Component.literal("§l" + t("CRAFT")), btnX + btnW / 2, btnY + 8, TEXT_WHITE);
            if (btnHovered) g.fill(btnX, btnY, btnX + btnW, btnY + btnH, 0x22FFFFFF);
        } else {
            g.fill(btnX, btnY, btnX + btnW, btnY + btnH, 0xFF222222);
            g.fill(btnX, btnY, btnX + btnW, btnY + 1, 0x22FFFFFF);
            g.drawCenteredString(this.font, Component.literal("§8" + t("CRAFT")), btnX + btnW / 2, btnY + 8, 0xFF666666);
        }
        return tooltipHover;
    }

    // ==================== CARD HELPERS ====================
    
    private static String getModuleIcon(HideoutModuleType module) {
        // A switch expression over an enum without a default must list every constant, so adding a
        // module constant requires a new case here.
        return switch (module) {
            case SECURITY -> "🛡️";
            case GENERATOR -> "⚡";
            case WORKBENCH -> "🔧";
            case MED_STATION -> "💊";
            case KITCHEN -> "🍳";
            case LAVATORY -> "🧼";
            case STASH -> "📦";
            case AIR_FILTERING -> "💨";
            case BITCOIN_FARM -> "₿";
            case REST_SPACE -> "🛏️";
            case ILLUMINATION -> "💡";
            case SHOOTING_RANGE -> "🎯";
            case BOOZE_GENERATOR -> "🍺";
            case CULTIST_CIRCLE -> "🔮";
            case DEFECTIVE_WALL -> "🧱";
            case GEAR_RACK -> "🎒";
            case HALL_OF_FAME -> "🏆";
            case HEATING -> "🔥";
            case GYM -> "💪";
            case INTELLIGENCE_CENTER -> "🧠";
            case LIBRARY -> "📚";
            case SCAV_CASE -> "🗃️";
            case SOLAR_POWER -> "☀️";
            case VENTS -> "🌬️";
            case WATER_COLLECTOR -> "💧";
            case WEAPON_RACK -> "🔫";
            case CHRISTMAS_TREE -> "🎄";
        };
    }

    /**
     * Checks whether a module is ready for a specific upgrade level:
     * module prerequisites and trader loyalty levels must both be met.
     */
    private boolean isNextLevelReady(HideoutData data, HideoutModuleType module, int nextLevel) {
        // A nextLevel of 0 or less, as passed for maxed modules, counts as ready.
        if (nextLevel <= 0) return true;
        if (!HideoutUpgradeCost.arePrerequisitesMet(data, module, nextLevel)) return false;
        HideoutUpgradeCost.TraderRequirement[] traderReqs = HideoutUpgradeCost.getTraderRequirement(module, nextLevel);
        if (traderReqs != null) {
            for (HideoutUpgradeCost.TraderRequirement traderReq : traderReqs) {
                // Each trader requirement is compared with the client-side loyalty level; any
                // single shortfall locks the card.
                if (getClientTraderLevel(traderReq.traderId()) < traderReq.level()) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getClientTraderLevel(String traderId) {
        // A linear scan of TraderData.getAll() that takes the first trader with a matching id; an
        // unknown id gives 0, which fails any positive level requirement.
        return TraderData.getAll().stream()
                .filter(t -> t.id().equals(traderId))
                .findFirst()
                .map(TraderData.Trader::getPlayerLevel)
                .orElse(0);
    }

    private String traderDisplayName(String traderId) {
        // Falls back to the raw id when no trader matches, so the lock text still names something.
        return TraderData.getAll().stream()
                .filter(t -> t.id().equals(traderId))
                .findFirst()
                .map(TraderData.Trader::name)
                .orElse(traderId);
    }
    
    // ==================== POPUPS ====================
    
    private void renderConfirmationPopup(GuiGraphics g, HideoutModuleType module, HideoutData data, int mouseX, int mouseY) {
        int pw = 540;
        int ph = 320;

        int px = (this.width - pw) / 2;
        int py = (this.height - ph) / 2;
        
        // Overlay
        g.fill(0, 0, this.width, this.height, 0xAA000000);
        g.fill(px, py, px + pw, py + ph, 0xDD181C1A);
        
        // Top accent line
        g.fill(px, py, px + pw, py + 3, module.getIconColor());
        
        // Border
        g.fill(px, py + ph - 1, px + pw, py + ph, 0xFF333333);
        g.fill(px, py, px + 1, py + ph, 0xFF333333);
        g.fill(px + pw - 1, py, px + pw, py + ph, 0xFF333333);
        
        // ═══ HEADER ═══
        int level = data.getModuleLevel(module);
        // Not capped against the maximum level; the popup opens only through mouseClicked, which
        // skips maxed cards.
        int nextLevel = level + 1;
        String action = level == 0 ? t("BUILD") : t("UPGRADE");
        boolean isUpgrade = level > 0;

        // Action badge
        int badgeW = 60; int badgeH = 16;
        int badgeX = px + 20; int badgeY = py + 14;
        int badgeColor = level == 0 ? 0xFF2E7D32 : 0xFF8B6914;
        g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + badgeH, badgeColor);
        g.fill(badgeX, badgeY, badgeX + badgeW, badgeY + 1, 0x55FFFFFF);
        drawSmallText(g, Component.literal("§l" + action), badgeX + 6, badgeY + 3, TEXT_WHITE);

        // Module name
        g.drawString(this.font, Component.literal("§l" + module.getDisplayName()), badgeX + badgeW + 12, py + 15, TEXT_GOLD);

        // Level info — right side
        String levelInfo = isUpgrade ? "Lv." + level + " → " + nextLevel : "Lv.0 → 1";
        int levelEndX = px + pw - 20;
        int levelInfoWidth = this.font.width(levelInfo);
        g.drawString(this.font, Component.literal(levelInfo), levelEndX - levelInfoWidth, py + 15, isUpgrade ? TEXT_GREEN : TEXT_GOLD);


        // Divider
        g.fill(px + 20, py + 38, px + pw - 20, py + 39, 0x33FFFFFF);

        // ═══ Description + Effects ═══
        g.drawString(this.font, Component.literal("§7" + module.getDescription()), px + 20, py + 46, TEXT_GRAY);

        int effectY = py + 58;
        // Each function line for the next level takes 10 px, and the requirement heading moves
        // down with them; for example, 3 lines put it at py + 72 + 30 = py + 102.
        List<String> functions = module.getFunctions(nextLevel);
        for (String function : functions) {
            g.drawString(this.font, Component.literal("§6• §f" + function), px + 20, effectY, TEXT_GOLD);
            effectY += 10;
        }

        // ═══ REQUIREMENT DIVIDER ═══
        GridInventory stash = ClientPlayerData.getStash().getStash();
        List<ItemStack> cost = HideoutUpgradeCost.getCost(module, nextLevel);
        int reqLabelY = py + 72 + functions.size() * 10;

        if (!cost.isEmpty()) {
            // Center the title
            g.drawCenteredString(this.font,
                Component.literal("§7──  " + action + " " + t("REQUIREMENT") + "  ──"),
                px + pw / 2, reqLabelY, TEXT_GRAY);

            // ═══ ITEM GRID (items + amounts) ═══
            int cellW = 85;
            int cellH = 55;
            int itemsPerRow = 5;
            // Up to 5 cells of 85 px per row. The width uses only the first row, so for 3 items
            // the grid is 255 px wide and starts at px + (540 - 255) / 2 = px + 142.
            int totalGridW = Math.min(cost.size(), itemsPerRow) * cellW;
            int gridStartX = px + (pw - totalGridW) / 2;
            int gridStartY = py + 86;
            int iconSize = 30;

            for (int i = 0; i < cost.size(); i++) {
                ItemStack stack = cost.get(i);
                int owned = countInStash(stash, stack);
                int needed = getRequiredCount(stack);
                boolean enough = owned >= needed;

                int col = i % itemsPerRow;
                int row = i / itemsPerRow;
                int cellX = gridStartX + col * cellW;
                int cellY = gridStartY + row * cellH;

                // Center icon within cell
                int iconX = cellX + (cellW - iconSize) / 2;
                int iconY = cellY;

                // Build display stack
                ItemStack displayStack;
                // Currency costs are rebuilt with the needed amount so the icon reflects that
                // amount; any other item is shown as a copy of the cost stack.
                if (stack.is(ModItems.RUB.get())) displayStack = RublesItem.create(needed);
                else if (stack.is(ModItems.USD.get())) displayStack = USDItem.create(needed);
                else if (stack.is(ModItems.EUR.get())) displayStack = EURItem.create(needed);
                else displayStack = stack.copy();

                // Slot background
                int bgColor = enough ? 0x221A4D1A : 0x224D1A1A;
                g.fill(iconX - 2, iconY - 2, iconX + iconSize + 2, iconY + iconSize + 2, bgColor);

                // Slot border
                int borderColor = enough ? TEXT_GREEN : TEXT_RED;
                g.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, 0xFF1A1E1C);
                g.fill(iconX, iconY, iconX + iconSize, iconY + 1, borderColor);
                g.fill(iconX, iconY + iconSize - 1, iconX + iconSize, iconY + iconSize, borderColor);
                g.fill(iconX, iconY, iconX + 1, iconY + iconSize, borderColor);
                g.fill(iconX + iconSize - 1, iconY, iconX + iconSize, iconY + iconSize, borderColor);

                // Item icon (scaled ~1.75x)
                var pose = g.pose();
                pose.pushPose();
                pose.translate(iconX + 1, iconY + 1, 0);
                // 16 px times 1.75 is 28 px, which fits inside the 30 px slot after the 1 px
                // offset.
                pose.scale(1.75f, 1.75f, 1.0f);
                g.renderItem(displayStack, 0, 0);
                pose.popPose();

                // Amount with "/" format
                int countColor = enough ? TEXT_GREEN : TEXT_RED;
                String countText = "§" + (enough ? "a" : "c") + owned + "§8/§f" + needed;
                drawSmallCenteredText(g, Component.literal(countText), cellX + cellW / 2, iconY + iconSize + 4, countColor);
            }

            // Tooltip for hovered item
            int hoveredSlot = -1;
            for (int i = 0; i < cost.size(); i++) {
                int col = i % itemsPerRow;
                int row = i / itemsPerRow;
                int cellX = gridStartX + col * cellW;
                int cellY = gridStartY + row * cellH;
                int iconX = cellX + (cellW - iconSize) / 2;
                int iconY = cellY;
                if (mouseX >= iconX - 2 && mouseX <= iconX + iconSize + 2 &&
                    mouseY >= iconY - 2 && mouseY <= iconY + iconSize + 2) {
                    hoveredSlot = i;
                    break;
                }
            }
            if (hoveredSlot >= 0) {
                ItemStack hoveredStack = cost.get(hoveredSlot);
                ItemStack tooltipStack;
                // Uses the same currency conversion as the display stack, so the tooltip describes
                // the needed amount.
                if (hoveredStack.is(ModItems.RUB.get())) tooltipStack = RublesItem.create(getRequiredCount(hoveredStack));
                else if (hoveredStack.is(ModItems.USD.get())) tooltipStack = USDItem.create(getRequiredCount(hoveredStack));
                else if (hoveredStack.is(ModItems.EUR.get())) tooltipStack = EURItem.create(getRequiredCount(hoveredStack));
                else tooltipStack = hoveredStack.copy();
                g.renderTooltip(this.font, tooltipStack, mouseX, mouseY);
            }
        } else {
            // No cost required — still label as requirement (free)
            g.drawCenteredString(this.font,
                Component.literal("§7" + action + " " + t("Requirement:") + " §a" + t("Free")),
                px + pw / 2, reqLabelY, TEXT_GREEN);
        }

        // ═══ ACTION BUTTONS ═══
        int btnH = 24;
        // The buttons sit 42 px above the popup bottom; mouseClicked uses the same btnY, btnH,
        // cancelX and confirmX.
        int btnY = py + ph - 42;

        // Cancel button
        int cancelX = px + 20;
        boolean cancelHover = mouseX >= cancelX && mouseX <= cancelX + 130 && mouseY >= btnY && mouseY <= btnY + btnH;
        g.fill(cancelX, btnY, cancelX + 130, btnY + btnH, cancelHover ? 0xFF555555 : 0xFF333333);
        g.fill(cancelX, btnY, cancelX + 130, btnY + 1, 0x44FFFFFF);
        g.drawCenteredString(this.font, Component.literal("§l" + t("CANCEL")), cancelX + 65, btnY + 8, TEXT_WHITE);
        if (cancelHover) g.fill(cancelX, btnY, cancelX + 130, btnY + btnH, 0x22FFFFFF);

        // Confirm button
        int confirmX = px + pw - 20 - 130;
        // An empty cost counts as affordable, so a free build shows an active confirm button.
        boolean canAfford = canAffordCost(stash, cost);
        // Hover is reported only when affordable, so a disabled confirm button never lightens.
        boolean confirmHover = canAfford && mouseX >= confirmX && mouseX <= confirmX + 130 && mouseY >= btnY && mouseY <= btnY + btnH;

        if (canAfford) {
            int btnColor = confirmHover ? ACCENT_COLOR : 0xFF8B6914;
            if (level == 0) btnColor = confirmHover ? TEXT_GREEN : 0xFF2E7D32;
            g.fill(confirmX, btnY, confirmX + 130, btnY + btnH, btnColor);
            g.fill(confirmX, btnY, confirmX + 130, btnY + 1, 0x55FFFFFF);
            g.drawCenteredString(this.font, Component.literal("§l" + action), confirmX + 65, btnY + 8, TEXT_WHITE);
            if (confirmHover) g.fill(confirmX, btnY, confirmX + 130, btnY + btnH, 0x22FFFFFF);
        } else {
            g.fill(confirmX, btnY, confirmX + 130, btnY + btnH, 0xFF222222);
            g.fill(confirmX, btnY, confirmX + 130, btnY + 1, 0x22FFFFFF);
            g.drawCenteredString(this.font, Component.literal("§8" + action), confirmX + 65, btnY + 8, 0xFF666666);
        }
    }
    
    // ==================== HELPERS ====================
    
    private void drawSmallText(GuiGraphics g, Component text, int x, int y, int color) {
        // Scales about the translated origin, so (x, y) is the top-left of the text in screen
        // space while glyphs shrink to three quarters.
        var pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(0.75f, 0.75f, 1.0f);
        g.drawString(this.font, text, 0, 0, color);
        pose.popPose();
    }
    
    private void drawSmallCenteredText(GuiGraphics g, Component text, int x, int y, int color) {
        // As drawSmallText, but centred on x after scaling.
        var pose = g.pose();
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(0.75f, 0.75f, 1.0f);
        g.drawCenteredString(this.font, text, 0, 0, color);
        pose.popPose();
    }
    
    /**
     * Gets the required item count for an ItemStack cost.
     * RUB, USD and EUR use their stored amount components.
     * All other items use stack count.
     */
    private int getRequiredCount(ItemStack stack) {
        // A currency stack without its amount component requires 0, which any stash satisfies.
        if (stack.is(ModItems.RUB.get())) {
            return stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        }
        if (stack.is(ModItems.USD.get())) return stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        if (stack.is(ModItems.EUR.get())) return stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        // For non-currency costs only the stack count matters; the item's components are not
        // compared.
        return stack.getCount();
    }
    
    /**
     * Renders a compact cost line for cards.
     */
    private void renderCostLine(GuiGraphics g, List<ItemStack> cost, int x, int y, int maxWidth) {
        // Nothing is drawn for an empty cost, leaving the cost row blank.
        if (cost.isEmpty()) return;
        
        // Build compact text
        StringBuilder costText = new StringBuilder();
        for (int i = 0; i < cost.size(); i++) {
            ItemStack stack = cost.get(i);
            // Entries are joined with two spaces, giving for example "5000× ₽  2× Screwdr…".
            if (costText.length() > 0) costText.append("  ");
            
            int count = getRequiredCount(stack);
            costText.append("§f").append(count).append("× ");
            
            String name;
            if (stack.is(ModItems.RUB.get())) name = "₽";
            else if (stack.is(ModItems.USD.get())) name = "$";
            else if (stack.is(ModItems.EUR.get())) name = "€";
            else {
                name = stack.getHoverName().getString();
                // Names longer than 8 characters are cut to 7 plus an ellipsis, so "Screwdriver"
                // becomes "Screwdr…".
                if (name.length() > 8) name = name.substring(0, 7) + "…";
            }
            costText.append(name);
        }
        
        String text = costText.toString();
        if (this.font.width(text) > maxWidth) {
            // After the per-name cut, the whole line is also cut to maxWidth - 4 so there is room
            // for the trailing ellipsis.
            text = this.font.plainSubstrByWidth(text, maxWidth - 4) + "…";
        }
        drawSmallText(g, Component.literal(text), x, y, TEXT_GRAY);
    }
    
    /**
     * Counts how many of the given item we have in the stash, including nested containers
     * (rigs, backpacks, pouches, stash containers).
     */
    private int countInStash(GridInventory stash, ItemStack required) {
        // Reads registry access from the client level to decode container contents, so this
        // expects a loaded world.
        RegistryAccess registryAccess = Minecraft.getInstance().level.registryAccess();
        // The currency flags are computed once here and passed down the recursion instead of being
        // re-tested on every nested stack.
        boolean isRub = required.is(ModItems.RUB.get());
        boolean isUsd = required.is(ModItems.USD.get());
        boolean isEur = required.is(ModItems.EUR.get());
        int total = 0;
        // Only the stash's top-level placed items are visited here; anything inside them is
        // reached through countInStack.
        for (PlacedItem placed : stash.getItems()) {
            total += countInStack(placed.getItem().getStack(), required, isRub, isUsd, isEur, registryAccess);
        }
        return total;
    }

    /**
     * Checks if the stash can afford the given cost list.
     */
    private boolean canAffordCost(GridInventory stash, List<ItemStack> cost) {
        // A null or empty cost list is affordable.
        if (cost == null || cost.isEmpty()) return true;
        // Entries are checked one at a time against the whole stash, so two entries for the same
        // item are each compared with the full count rather than with their sum.
        for (ItemStack required : cost) {
            if (countInStash(stash, required) < getRequiredCount(required)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the stack itself, or else recurses into any container it holds, so a required item
     * inside a backpack inside a rig is found. Nesting depth is not limited here.
     */
    private int countInStack(ItemStack stack, ItemStack required, boolean isRub, boolean isUsd, boolean isEur, RegistryAccess registryAccess) {
        if (stack.isEmpty()) return 0;
        int count = 0;
        // For currency, each matching stack adds its amount component, and the search still
        // continues into any container the stack has.
        if (isRub) {
            if (stack.is(ModItems.RUB.get())) {
                count += stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            }
        } else if (isUsd) {
            if (stack.is(ModItems.USD.get())) {
                count += stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            }
        } else if (isEur) {
            if (stack.is(ModItems.EUR.get())) {
                count += stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            }
        } else if (stack.is(required.getItem())) {
            return stack.getCount();
        }
        // Stacks that are not containers get null here, which ends the recursion for that branch.
        GridInventory inv = getInnerInventory(stack, registryAccess);
        if (inv != null) {
            for (PlacedItem inner : inv.getItems()) {
                count += countInStack(inner.getItem().getStack(), required, isRub, isUsd, isEur, registryAccess);
            }
        }
        return count;
    }

    private GridInventory getInnerInventory(ItemStack stack, RegistryAccess registryAccess) {
        // Each container kind loads its grid from the stack with the item's own width and height;
        // any other item yields null.
        if (stack.getItem() instanceof RigItem rig) {
            return RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), registryAccess);
        } else if (stack.getItem() instanceof BackpackItem bp) {
            return BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), registryAccess);
        } else if (stack.getItem() instanceof PouchItem pouch) {
            return PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), registryAccess);
        } else if (stack.getItem() instanceof StashContainerItem sc) {
            return sc.loadInventory(stack, registryAccess);
        }
        return null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Returns false while the popup is open so the wheel does not scroll the content behind
        // it.
        if (pendingModule != null) return false;
        int maxScroll = getMaxScroll();
        if (maxScroll > 0) {
            // A positive deltaY (wheel up) lowers scrollY by 20 px per notch, and the result is
            // clamped to 0..maxScroll. The method reports the event as handled even when there is
            // nothing to scroll.
            scrollY = Math.max(0, Math.min(maxScroll, scrollY - (int)(deltaY * SCROLL_SPEED)));
        }
        return true;
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only closes the popup; any other key, including ESC without a popup, goes to the default
        // handling.
        if (keyCode == 256 && pendingModule != null) { // ESC
            pendingModule = null;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button is handled. The checks run in order: tabs, then the popup, then
        // cards or craft buttons. Whatever is not consumed falls through to super, which serves
        // widgets such as the close button.
        if (button == 0) {
            // Tab bar
            if (pendingModule == null) {
                int totalW = TAB_W * 2 + TAB_GAP;
                int startX = (this.width - totalW) / 2;
                int y = tabY();
                // Same geometry as renderTabs; selecting a tab plays the click sound even if it
                // was already active.
                if (mouseX >= startX && mouseX <= startX + TAB_W && mouseY >= y && mouseY <= y + TAB_H) {
                    ClientItemActionSounds.playUiClick();
                    craftingTab = false;
                    // The two tabs have different content heights, so the offset restarts at the
                    // top.
                    scrollY = 0;
                    return true;
                }
                if (mouseX >= startX + TAB_W + TAB_GAP && mouseX <= startX + TAB_W + TAB_GAP + TAB_W
                        && mouseY >= y && mouseY <= y + TAB_H) {
                    ClientItemActionSounds.playUiClick();
                    craftingTab = true;
                    scrollY = 0;
                    return true;
                }
            }

            // Handle popup clicks
            if (pendingModule != null) {
                // The popup size is repeated from renderConfirmationPopup; the two must change
                // together.
                int pw = 540; int ph = 320;
                int px = (this.width - pw) / 2;
                int py = (this.height - ph) / 2;

                // A click outside the popup closes it without sending anything.
                if (mouseX < px || mouseX > px + pw || mouseY < py || mouseY > py + ph) {
                    pendingModule = null;
                    return true;
                }
                // Button row, same geometry as renderConfirmationPopup
                int btnY = py + ph - 42;
                int btnH = 24;
                // Cancel button
                int cancelX = px + 20;
                if (mouseX >= cancelX && mouseX <= cancelX + 130 && mouseY >= btnY && mouseY <= btnY + btnH) {
                    pendingModule = null;
                    return true;
                }
                // Confirm button
                int confirmX = px + pw - 20 - 130;
                // Affordability is checked again against the current stash and level, so clicking
                // the dimmed confirm button sends nothing.
                if (mouseX >= confirmX && mouseX <= confirmX + 130 && mouseY >= btnY && mouseY <= btnY + btnH
                        && canAffordCost(ClientPlayerData.getStash().getStash(),
                                HideoutUpgradeCost.getCost(pendingModule, ClientHideoutData.get().getModuleLevel(pendingModule) + 1))) {
                    // The module travels to the server by its serialized name.
                    String moduleName = pendingModule.getSerializedName();
                    // If sending throws, the message goes to chat instead of the progress note;
                    // the popup closes either way.
                    try {
                        PacketDistributor.sendToServer(new UpgradeHideoutModulePacket(moduleName));
                        if (Minecraft.getInstance().player != null) {
                            Minecraft.getInstance().player.displayClientMessage(
                                Component.literal("§e[Hideout] Sending upgrade request for " + pendingModule.getDisplayName() + "..."), false);
                        }
                    } catch (Exception e) {
                        if (Minecraft.getInstance().player != null) {
                            Minecraft.getInstance().player.displayClientMessage(
                                Component.literal("§c[Hideout] Failed to send packet: " + e.getMessage()), false);
                        }
                    }
                    pendingModule = null;
                    return true;
                }
                // Every other click inside the popup is consumed, so the close button and the
                // content behind cannot be clicked while it is open.
                return true;
            }
            
            HideoutData data = ClientHideoutData.get();

            if (!craftingTab) {
                // Click on Build/Upgrade button
                HideoutModuleType[] modules = getSortedModules(data);

                int totalGridW = COLS * (CARD_W + CARD_GAP) - CARD_GAP;
                int startX = (this.width - totalGridW) / 2;
                int startY = visibleAreaY();

                for (int i = 0; i < modules.length; i++) {
                    int col = i % COLS;
                    int row = i / COLS;
                    int cx = startX + col * (CARD_W + CARD_GAP);
                    int cy = startY + row * (CARD_H + CARD_GAP) - scrollY;

                    if (cy + CARD_H >= visibleAreaY() && cy <= this.height) {
                        HideoutModuleType module = modules[i];
                        int level = data.getModuleLevel(module);
                        boolean isMaxed = level >= module.getMaxLevel();
                        int nextLevel = isMaxed ? -1 : level + 1;
                        boolean prereqMet = isMaxed || isNextLevelReady(data, module, nextLevel);
                        boolean locked = !prereqMet;
                        // Maxed and locked cards have no live button and ignore clicks, matching
                        // how renderModuleCard draws them.
                        if (isMaxed || locked) continue;

                        int bW = CARD_W - 20;
                        int bH = 20;
                        int bX = cx + 10;
                        int bY = cy + CARD_H - bH - 8;
                        if (mouseX >= bX && mouseX <= bX + bW && mouseY >= bY && mouseY <= bY + bH) {
                            // Only opens the popup; the packet is sent after confirmation.
                            pendingModule = module;
                            return true;
                        }
                    }
                }
            }

            if (craftingTab) {
                // Click on Craft button
                List<CraftRow> rows = buildCraftRows(ClientHideoutData.get());
                int rowW = Math.min(RECIPE_W_MAX, this.width - 40);
                int startX = (this.width - rowW) / 2;
                int startY = visibleAreaY();
                int btnW = 110;
                int btnH = 24;
                int y = startY - scrollY;
                for (CraftRow row : rows) {
                    // y advances for every row, including headers and jobs, so button positions
                    // match renderCraftingList. The click is gated by the same module and material
                    // checks that decide the button state.
                    if (row.type() == CraftRow.TYPE_RECIPE && y + row.height() >= visibleAreaY() && y <= this.height) {
                        CraftingRecipe recipe = row.recipe();
                        if ((ClientCreativeBypass.unlocked() || data.getModuleLevel(recipe.module()) >= recipe.moduleLevel())
                                && canAffordCost(ClientPlayerData.getStash().getStash(), recipe.inputs())) {
                            int btnX = startX + rowW - btnW - 10;
                            int btnY = y + (RECIPE_H - btnH) / 2;
                            if (mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH) {
                                try {
                                    // Crafting has no confirmation step: the click sends the
                                    // packet right away.
                                    PacketDistributor.sendToServer(new CraftItemPacket(recipe.id()));
                                    if (Minecraft.getInstance().player != null) {
                                        Minecraft.getInstance().player.displayClientMessage(
                                            Component.literal("§e[Hideout] Crafting " + recipe.output().getHoverName().getString() + "..."), false);
                                    }
                                } catch (Exception e) {
                                    if (Minecraft.getInstance().player != null) {
                                        Minecraft.getInstance().player.displayClientMessage(
                                            Component.literal("§c[Hideout] Failed to send packet: " + e.getMessage()), false);
                                    }
                                }
                                // The click counts as handled whether or not the send succeeded.
                                return true;
                            }
                        }
                    }
                    y += row.height();
                }
            }
        }
        // Reached only when no tab, card or craft button took the click.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game world running while this screen is open.
        return false;
    }
}
