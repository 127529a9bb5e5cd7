/*
 * Runs the main hub screen: a top row of navigation tabs, a content band showing one panel per
 * tab, and a bottom taskbar with tab buttons, a friends dropdown, an admin entry and shop,
 * settings and exit actions. Panels are created on first use, kept in an enum map and reused, and
 * switching tabs deactivates the old panel, clears all widgets and rebuilds them for the new one.
 * Each frame draws the shell, the taskbar, the active panel clipped to the content band, the
 * hand-drawn taskbar buttons, the widgets and finally the invite dropdown. Input goes to the
 * dropdown first, then nav tabs, then taskbar hit tests, then the active panel when the cursor is
 * in the content band, then to the widgets.
 */
package syvilor.client.screen;

import syvilor.client.screen.hub.HubContentPanel;
import syvilor.client.screen.hub.HubHudRenderer;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.HubNavRenderer;
import syvilor.client.screen.hub.HubNavTab;
import syvilor.client.screen.hub.HubPartyData;
import syvilor.client.screen.hub.HubRenderContext;
import syvilor.client.screen.hub.HubTaskbarRenderer;
import syvilor.client.screen.hub.panels.AbstractHubStashPanel;
import syvilor.client.screen.hub.panels.HubAchievementsPanel;
import syvilor.client.screen.hub.panels.HubFleaPanel;
import syvilor.client.screen.hub.panels.HubGearPanel;
import syvilor.client.screen.hub.panels.HubHealthPanel;
import syvilor.client.screen.hub.panels.HubHideoutPanel;
import syvilor.client.screen.hub.panels.HubMapPanel;
import syvilor.client.screen.hub.panels.HubOverallPanel;
import syvilor.client.screen.hub.panels.HubPlayPanel;
import syvilor.client.screen.hub.panels.HubShopPanel;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.hub.panels.HubTasksPanel;
import syvilor.client.screen.hub.panels.HubTradePanel;
import syvilor.client.screen.lobby.LobbyInviteDropdownRenderer;
import syvilor.client.screen.lobby.LobbyUserBadgeRenderer;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class SafeZoneHubScreen extends Screen {

    private final HubHudRenderer shellRenderer = new HubHudRenderer();
    private final HubTaskbarRenderer taskbarRenderer = new HubTaskbarRenderer();
    /**
     * Opens above its anchor; the callback reads the minecraft field only when it runs, so it
     * works even though this initializer runs before the screen is initialised, and it opens the
     * friends screen with this hub as parent.
     */
    private final LobbyInviteDropdownRenderer inviteDropdown = new LobbyInviteDropdownRenderer(
            LobbyInviteDropdownRenderer.AnchorDirection.ABOVE, true,
            name -> minecraft.setScreen(new FriendsScreen(this)));

    /**
     * Filled lazily by getPanel, so each panel keeps its state across tab switches for as long as
     * this screen object lives; a new instance starts empty.
     */
    private final Map<HubNavTab, HubContentPanel> panels = new EnumMap<>(HubNavTab.class);
    /**
     * Survives resizes, because init rebuilds for whatever tab is currently active instead of
     * resetting to PLAY.
     */
    private HubNavTab activeTab = HubNavTab.PLAY;
    private String selectedMap = "Skadowsky";

    /**
     * A fresh instance resets panels and the active tab, while the static popup flag keeps its
     * value.
     */
    public static void openHome(Minecraft mc) {
        mc.setScreen(new SafeZoneHubScreen());
    }

    /** Switches back to the PLAY tab, deactivating the current panel. */
    public void resetToHomeTab() {
        // Does nothing when PLAY is already active, so the home panel is not deactivated; unlike
        // switchTab it leaves the invite dropdown as it is.
        if (activeTab != HubNavTab.PLAY) {
            getPanel(activeTab).onDeactivate();
            activeTab = HubNavTab.PLAY;
            rebuildForTab();
        }
    }

    /**
     * Tab height and padding are used only for nav hit testing; the two indices place the friends
     * and admin slots after the HIDEOUT (0) and TRADE (1) buttons in the left taskbar group.
     */
    private static final int    NAV_TAB_H   = 28;
    private static final int    NAV_TAB_PAD = 14;
    private static final int TASKBAR_BTN_W = 72;
    private static final int    FRIENDS_SLOT    = 0;
    private static final int    FRIENDS_BTN_INDEX = 2;
    private static final int    ADMIN_BTN_INDEX   = 3;

    /**
     * Static, so it is shared by every hub instance for the life of the client process and the
     * popup appears at most once per run.
     */
    private static boolean earlyAccessPopupShown;

    public SafeZoneHubScreen() {
        super(Component.translatable("ui.syvilor.safe_zone_hub"));
    }

    /**
     * Recomputed from the current width and height on every call rather than cached, so it always
     * follows a resize.
     */
    public HubLayout layout() {
        return HubLayout.compute(width, height);
    }

    public void setSelectedMap(String mapId) {
        this.selectedMap = mapId;
    }

    public HubRenderContext buildRenderContext() {
        // Refreshed before reading the slots so the context carries the current local player;
        // render builds this context twice per frame.
        HubPartyData.refreshLocalPlayer();
        return new HubRenderContext(
                minecraft,
                font,
                layout(),
                activeTab,
                selectedMap,
                HubPartyData.orderedSlots(),
                HubPartyData.getOccupiedCount(),
                5,
                inviteDropdown.isOpen());
    }

    public void switchTab(HubNavTab tab) {
        // Clicking the active tab returns here, so its panel is neither deactivated nor
        // re-initialised.
        if (activeTab == tab) return;
        // Order matters: the dropdown is closed and the old panel told to deactivate before
        // activeTab changes, because getPanel(activeTab) must still resolve to the outgoing panel.
        inviteDropdown.close();
        getPanel(activeTab).onDeactivate();
        activeTab = tab;
        rebuildForTab();
    }

    private void rebuildForTab() {
        // Every widget is removed, including the outgoing panel's; the new panel adds its widgets
        // first, so they sit ahead of the copy button and taskbar buttons in the widget lists.
        clearWidgets();
        activePanel().init(this);
        buildNavButtons();
        buildTaskbarButtons();
        if (activeTab == HubNavTab.PLAY) {
            HubPartyData.refreshLocalPlayer();
        }
    }

    @Override
    protected void init() {
        super.init();
        rebuildForTab();
        // The flag is set before scheduling, so if the check below skips the popup it is not
        // retried on later init calls such as resizes.
        if (!earlyAccessPopupShown) {
            earlyAccessPopupShown = true;
            // Deferred so the screen change happens after this init has finished; the check skips
            // the popup if another screen has replaced this one in the meantime.
            minecraft.execute(() -> {
                if (minecraft.screen == this) {
                    minecraft.setScreen(new EarlyAccessAlphaScreen(this));
                }
            });
        }
    }

    private HubContentPanel getPanel(HubNavTab tab) {
        // Builds the panel through createPanel on the first request for a tab and returns the same
        // instance afterwards.
        return panels.computeIfAbsent(tab, this::createPanel);
    }

    public void onRedeemResult(boolean success, String message) {
        // Uses get rather than getPanel, so a result arriving before the shop panel exists is
        // dropped instead of creating it.
        if (panels.get(HubNavTab.SHOP) instanceof HubShopPanel shop) {
            shop.onRedeemResult(success, message);
        }
    }

    private HubContentPanel createPanel(HubNavTab tab) {
        // A switch expression with no default, so the compiler requires every HubNavTab constant
        // to map to a panel.
        return switch (tab) {
            case PLAY -> new HubPlayPanel();
            case SHOP -> new HubShopPanel();
            case OVERALL -> new HubOverallPanel();
            case GEAR -> new HubGearPanel();
            case HEALTH -> new HubHealthPanel();
            case SKILLS -> new HubSkillsPanel();
            case MAP -> new HubMapPanel();
            case TASKS -> new HubTasksPanel();
            case ACHIEVEMENTS -> new HubAchievementsPanel();
            case HIDEOUT -> new HubHideoutPanel();
            case TRADE -> new HubTradePanel();
            case FLEA -> new HubFleaPanel();
        };
    }

    private HubContentPanel activePanel() {
        return getPanel(activeTab);
    }

    /**
     * Walks tabs in declaration order, skipping taskbar-only ones, and lays them out left to right
     * from x = 16 with a 6 px gap; each width is the label width plus 2 × 14. For example a 40 px
     * label spans 16 to 84 and the next tab starts at 90, within the band navY + 4 to navY + 32.
     */
    private boolean handleNavTabClick(double mouseX, double mouseY) {
        HubLayout L = layout();
        int navY = L.navY() + 4;
        int x = 16;
        for (HubNavTab tab : HubNavTab.values()) {
            if (isTaskbarOnlyTab(tab)) continue;
            int w = font.width(tab.label()) + NAV_TAB_PAD * 2;
            if (mouseX >= x && mouseX < x + w && mouseY >= navY && mouseY < navY + NAV_TAB_H) {
                syvilor.client.ClientItemActionSounds.playUiClick();
                switchTab(tab);
                return true;
            }
            x += w + 6;
        }
        return false;
    }

    private void buildNavButtons() {
        buildCopyNameButton(layout());
    }

    /**
     * Places the 44 × 22 copy button where the user badge layout puts it, right-aligned to width −
     * 16; pressing it copies the local username.
     */
    private void buildCopyNameButton(HubLayout hubLayout) {
        Minecraft mc = minecraft;
        int chipY = hubLayout.navY() + 7;
        int rightEdge = width - 16;
        LobbyUserBadgeRenderer.Layout badge = LobbyUserBadgeRenderer.compute(
                font, LobbyUserBadgeRenderer.localUsername(mc), rightEdge, chipY);
        addRenderableWidget(ModButton.modBuilder(Component.translatable("ui.syvilor.copy"),
                        b -> LobbyUserBadgeRenderer.copyUsername(mc))
                .bounds(badge.copyX(), badge.copyY(), 44, 22)
                .build());
    }

    /**
     * Only HIDEOUT (index 0) and TRADE (index 1) are real widgets; the friends and admin slots are
     * drawn in renderTaskbarButtons and hit-tested in handleTaskbarClickInternal, which both use
     * the same 30 px height.
     */
    private void buildTaskbarButtons() {
        HubLayout hubLayout = layout();
        int btnY = hubLayout.taskbarBtnY();
        int btnH = 30;

        int leftBtnIndex = 0;
        int hideoutX = HubLayout.taskbarLeftBtnX(leftBtnIndex, TASKBAR_BTN_W);
        addRenderableWidget(new TaskbarNavButton(HubNavTab.HIDEOUT, hideoutX, btnY, TASKBAR_BTN_W, btnH));
        leftBtnIndex++;

        int tradeX = HubLayout.taskbarLeftBtnX(leftBtnIndex, TASKBAR_BTN_W);
        addRenderableWidget(new TaskbarNavButton(HubNavTab.TRADE, tradeX, btnY, TASKBAR_BTN_W, btnH));
    }

    private void renderTaskbarButtons(GuiGraphics g, int mouseX, int mouseY) {
        HubLayout hubLayout = layout();
        int btnY = hubLayout.taskbarBtnY();
        int btnH = 30;

        // While a stash panel is dragging, hover tests get -1, -1 instead of the cursor.
        boolean isDragging = activePanel() instanceof AbstractHubStashPanel sp && sp.isDragging();
        int mx = isDragging ? -1 : mouseX;
        int my = isDragging ? -1 : mouseY;

        // ── FRIENDS button ──────────────────────────────────────────
        int fx = HubLayout.taskbarLeftBtnX(FRIENDS_BTN_INDEX, TASKBAR_BTN_W);
        boolean fHover = mx >= fx && mx < fx + TASKBAR_BTN_W && my >= btnY && my < btnY + btnH;
        // The friends slot counts as active only while the dropdown is open on that slot; active
        // and hovered states use the same colours.
        boolean fActive = inviteDropdown.isOpen()
                && inviteDropdown.getActiveSlot() == FRIENDS_SLOT;
        int fBg = fActive ? 0xCC2A3A2A : fHover ? 0xCC2A3A2A : 0x00000000;
        int fAccent = fActive ? 0xFFE0A04A : fHover ? 0xFFE0A04A : 0x00000000;
        int fText = fActive ? 0xFFFFFFFF : fHover ? 0xFFFFFFFF : 0xFF6F766B;
        if (fBg != 0) g.fill(fx, btnY, fx + TASKBAR_BTN_W, btnY + btnH, fBg);
        if (fAccent != 0) g.fill(fx, btnY, fx + TASKBAR_BTN_W, btnY + 2, fAccent);
        g.drawCenteredString(font, Component.literal("\u2605"), fx + TASKBAR_BTN_W / 2, btnY + 2, fText);
        // The label includes the online count only when it is above zero, and the number of
        // incoming entries is drawn as a badge near the top-right corner.
        int onlineCount = FriendsScreen.onlineFriends.size();
        String friendsLabel = onlineCount > 0
                ? I18n.get("ui.syvilor.friends_count", onlineCount)
                : I18n.get("ui.syvilor.friends");
        g.drawCenteredString(font, Component.literal(friendsLabel), fx + TASKBAR_BTN_W / 2,
                btnY + (btnH - font.lineHeight) / 2 + 1, fText);
        int incomingCount = FriendsScreen.incomingList.size();
        if (incomingCount > 0) {
            String msgBadge = String.valueOf(incomingCount);
            HubNavRenderer.drawBadge(g, font, fx + TASKBAR_BTN_W - 10, btnY + 2, msgBadge);
        }

        // Re-evaluated each frame and on each click, so drawing and hit testing agree on whether
        // the admin slot exists.
        if (isAdmin()) {
            int ax = HubLayout.taskbarLeftBtnX(ADMIN_BTN_INDEX, TASKBAR_BTN_W);
            boolean aHover = mx >= ax && mx < ax + TASKBAR_BTN_W
                    && my >= btnY && my < btnY + btnH;
            int aBg = aHover ? 0xCC2A2F3A : 0x00000000;
            int aAccent = aHover ? 0xFFD8A700 : 0x00000000;
            int aText = aHover ? 0xFFFFFFFF : 0xFF9CA3AF;
            if (aBg != 0) g.fill(ax, btnY, ax + TASKBAR_BTN_W, btnY + btnH, aBg);
            if (aAccent != 0) g.fill(ax, btnY, ax + TASKBAR_BTN_W, btnY + 2, aAccent);
            g.drawCenteredString(font, Component.translatable("ui.syvilor.admin"), ax + TASKBAR_BTN_W / 2,
                    btnY + (btnH - font.lineHeight) / 2, aText);
        }

        // ── SHOP | SETTINGS | EXIT buttons (right side) ─────────────
        String[] rightLabels = {
                I18n.get("ui.syvilor.shop"),
                I18n.get("ui.syvilor.settings"),
                I18n.get("ui.syvilor.exit")
        };
        // Only the first right button, SHOP, can show as selected, and only while the SHOP tab is
        // active.
        for (int i = 0; i < rightLabels.length; i++) {
            int bx = taskbarRightBtnX(i, rightLabels.length);
            String label = rightLabels[i];
            boolean isSelected = (i == 0 && activeTab == HubNavTab.SHOP);
            boolean isHover   = mx >= bx && mx < bx + TASKBAR_BTN_W && my >= btnY && my < btnY + btnH;
            int bg     = isSelected ? 0xCC2A3A2A : (isHover ? 0xCC2A3A2A : 0x00000000);
            int accent = isSelected ? 0xFFE0A04A : (isHover ? 0xFFE0A04A : 0x00000000);
            int text   = isSelected ? 0xFFFFFFFF : (isHover ? 0xFFFFFFFF : 0xFF6F766B);
            if (bg != 0)     g.fill(bx, btnY, bx + TASKBAR_BTN_W, btnY + btnH, bg);
            if (accent != 0) g.fill(bx, btnY, bx + TASKBAR_BTN_W, btnY + 2, accent);
            g.drawCenteredString(font, Component.literal(label), bx + TASKBAR_BTN_W / 2, btnY + (btnH - font.lineHeight) / 2, text);
        }
    }

    /**
     * The click sound plays only when a taskbar slot was actually hit.
     */
    private boolean handleTaskbarClick(double mouseX, double mouseY) {
        boolean hit = handleTaskbarClickInternal(mouseX, mouseY);
        if (hit) {
            syvilor.client.ClientItemActionSounds.playUiClick();
        }
        return hit;
    }

    private boolean handleTaskbarClickInternal(double mouseX, double mouseY) {
        HubLayout hubLayout = layout();
        int btnY = hubLayout.taskbarBtnY();
        int btnH = 30;

        int fx = HubLayout.taskbarLeftBtnX(FRIENDS_BTN_INDEX, TASKBAR_BTN_W);
        if (mouseX >= fx && mouseX < fx + TASKBAR_BTN_W
                && mouseY >= btnY && mouseY < btnY + btnH) {
            // Acts as a toggle: a click while the dropdown is open on the friends slot closes it,
            // otherwise the dropdown opens anchored to the taskbar top.
            if (inviteDropdown.isOpen() && inviteDropdown.getActiveSlot() == FRIENDS_SLOT) {
                inviteDropdown.close();
            } else {
                inviteDropdown.openHub(FRIENDS_SLOT, fx, hubLayout.taskbarY(), TASKBAR_BTN_W, font, width);
            }
            return true;
        }

        if (isAdmin()) {
            int ax = HubLayout.taskbarLeftBtnX(ADMIN_BTN_INDEX, TASKBAR_BTN_W);
            if (mouseX >= ax && mouseX < ax + TASKBAR_BTN_W
                    && mouseY >= btnY && mouseY < btnY + btnH) {
                minecraft.setScreen(new AdminPanelScreen());
                return true;
            }
        }

        // Must match the label count in renderTaskbarButtons so both use the same positions; index
        // 0 is shop, 1 settings, 2 exit.
        int rightCount = 3;
        for (int i = 0; i < rightCount; i++) {
            int bx = taskbarRightBtnX(i, rightCount);
            if (mouseX >= bx && mouseX < bx + TASKBAR_BTN_W
                    && mouseY >= btnY && mouseY < btnY + btnH) {
                // Exit pushes the pause menu as a layer over the hub, while settings replaces the
                // screen with this hub as parent, which re-runs init when the hub comes back.
                if (i == 2) {
                    // EXIT — pause menu
                    minecraft.pushGuiLayer(new PauseScreen(true));
                } else if (i == 0) {
                    // SHOP — switch hub tab
                    switchTab(HubNavTab.SHOP);
                } else {
                    // SETTINGS — vanilla Options screen
                    minecraft.setScreen(new net.minecraft.client.gui.screens.options.OptionsScreen(this, minecraft.options));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Right-aligns the group so it ends at width − 16. For count 3 the total is 3 × 72 + 2 × 6 =
     * 228, so at width 800 the buttons start at 556, 634 and 712, and the last ends at 784.
     */
    private int taskbarRightBtnX(int index, int count) {
        int gap = 6;
        int totalW = count * TASKBAR_BTN_W + Math.max(0, count - 1) * gap;
        return width - 16 - totalW + index * (TASKBAR_BTN_W + gap);
    }

    /**
     * These tabs are reached from the taskbar and skipped in nav hit testing.
     */
    private static boolean isTaskbarOnlyTab(HubNavTab tab) {
        return tab == HubNavTab.HIDEOUT
                || tab == HubNavTab.TRADE
                || tab == HubNavTab.SHOP;
    }

    private boolean isAdmin() {
        // False whenever there is no player; otherwise needs permission level 2 or higher.
        return minecraft.player != null && minecraft.player.getPermissionLevel() >= 2;
    }

    /**
     * Switches to its tab on press, plays the mod click sound instead of the default, and draws as
     * selected whenever the screen's active tab equals its target.
     */
    private class TaskbarNavButton extends net.minecraft.client.gui.components.Button {
        private final HubNavTab targetTab;

        TaskbarNavButton(HubNavTab targetTab, int x, int y, int w, int h) {
            this(targetTab, x, y, w, h, btn -> SafeZoneHubScreen.this.switchTab(targetTab));
        }

        TaskbarNavButton(HubNavTab targetTab, int x, int y, int w, int h,
                         net.minecraft.client.gui.components.Button.OnPress onPress) {
            super(x, y, w, h,
                  net.minecraft.network.chat.Component.literal(targetTab.label()),
                  onPress, net.minecraft.client.gui.components.Button.DEFAULT_NARRATION);
            this.targetTab = targetTab;
        }

        @Override
        public void playDownSound(net.minecraft.client.sounds.SoundManager handler) {
            handler.play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(syvilor.sounds.ModSounds.BUTTON_CLICK.get(), 1.0F));
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            // The screen state, not the button's own focus, decides the active look, so it updates
            // as soon as activeTab changes.
            if (!this.visible) return;
            boolean active = SafeZoneHubScreen.this.activeTab == targetTab;
            boolean hover  = this.isHoveredOrFocused();
            int bg     = active ? 0xCC2A3A2A : (hover ? 0xCC2A3A2A : 0x00000000);
            int accent = active ? 0xFFE0A04A : (hover ? 0xFFE0A04A : 0x00000000);
            int text   = active ? 0xFFFFFFFF : (hover ? 0xFFFFFFFF : 0xFF6F766B);
            if (bg != 0)     g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), bg);
            if (accent != 0) g.fill(getX(), getY(), getX() + getWidth(), getY() + 2, accent);
            g.drawCenteredString(SafeZoneHubScreen.this.font, getMessage(),
                    getX() + getWidth() / 2, getY() + (getHeight() - font.lineHeight) / 2, text);
        }
    }

    private class FriendTaskbarButton extends net.minecraft.client.gui.components.Button {
        FriendTaskbarButton(int x, int y, int w, int h) {
            super(x, y, w, h, net.minecraft.network.chat.Component.literal("FRIENDS"),
                    btn -> {}, net.minecraft.client.gui.components.Button.DEFAULT_NARRATION);
        }

        @Override
        public void onPress() {
            HubLayout hl = SafeZoneHubScreen.this.layout();
            int fx = HubLayout.taskbarLeftBtnX(FRIENDS_BTN_INDEX, TASKBAR_BTN_W);
            if (inviteDropdown.isOpen() && inviteDropdown.getActiveSlot() == FRIENDS_SLOT) {
                inviteDropdown.close();
            } else {
                inviteDropdown.openHub(FRIENDS_SLOT, fx, hl.taskbarY(), TASKBAR_BTN_W,
                        SafeZoneHubScreen.this.font, SafeZoneHubScreen.this.width);
            }
        }

        @Override
        public void playDownSound(net.minecraft.client.sounds.SoundManager handler) {
            handler.play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .forUI(syvilor.sounds.ModSounds.BUTTON_CLICK.get(), 1.0F));
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            if (!this.visible) return;
            boolean isOpen = inviteDropdown.isOpen()
                    && inviteDropdown.getActiveSlot() == FRIENDS_SLOT;
            boolean hover = this.isHoveredOrFocused();
            int bg = isOpen ? 0xCC3B3C37 : (hover ? 0x663B3C37 : 0x00000000);
            int border = isOpen ? 0xFF7AB06A : (hover ? 0x553B3C37 : 0x00000000);
            g.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), bg);
            if (border != 0) g.renderOutline(getX(), getY(), getWidth(), getHeight(), border);
            int textColor = isOpen ? 0xFF7AB06A : (hover ? 0xFFFFFFFF : 0xFF6F766B);
            // Star icon above the label
            g.drawCenteredString(SafeZoneHubScreen.this.font, Component.literal("\u2605"),
                    getX() + getWidth() / 2, getY() + 2, textColor);
            g.drawCenteredString(SafeZoneHubScreen.this.font, getMessage(),
                    getX() + getWidth() / 2, getY() + (getHeight() - font.lineHeight) / 2 + 1, textColor);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        shellRenderer.renderShell(g, buildRenderContext());
        taskbarRenderer.render(g, buildRenderContext());

        HubLayout hubLayout = layout();

        // Clips the panel to the band from contentY to taskbarY so it cannot paint over the nav
        // row or taskbar; widgets drawn later by super.render are not clipped.
        g.enableScissor(0, hubLayout.contentY(), width, hubLayout.taskbarY());
        activePanel().render(g, mouseX, mouseY, partialTick);
        g.disableScissor();

        renderTaskbarButtons(g, mouseX, mouseY);

        super.render(g, mouseX, mouseY, partialTick);
        // Drawn last so the dropdown appears on top of every panel and widget.
        inviteDropdown.render(g, font, mouseX, mouseY);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running underneath instead of pausing it.
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape is handled in keyPressed instead, which opens the pause menu rather than closing
        // the hub.
        return false;
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {}

    private boolean routeToContent(double mouseX, double mouseY) {
        HubLayout hubLayout = layout();
        // Half-open band: a click exactly on taskbarY belongs to the taskbar, not the panel.
        return mouseY >= hubLayout.contentY() && mouseY < hubLayout.taskbarY();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // A click the dropdown does not consume falls through to the handlers below.
        if (inviteDropdown.isOpen()) {
            if (inviteDropdown.handleClick(mouseX, mouseY, font)) {
                return true;
            }
        }

        if (handleNavTabClick(mouseX, mouseY)) return true;
        if (handleTaskbarClick(mouseX, mouseY)) return true;

        // The panel sees the click only inside the content band; anything left over, such as the
        // HIDEOUT and TRADE buttons, is handled by super.
        if (routeToContent(mouseX, mouseY) && activePanel().mouseClicked(mouseX, mouseY, button)) {
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean isDragging = activePanel() instanceof AbstractHubStashPanel sp && sp.isDragging();
        // While dragging, the release goes to the panel even outside the content band, so the drag
        // can finish.
        if ((isDragging || routeToContent(mouseX, mouseY)) && activePanel().mouseReleased(mouseX, mouseY, button)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Forwarded without a band check, so a drag keeps reaching the panel after the cursor
        // leaves the content area.
        if (activePanel().mouseDragged(mouseX, mouseY, button, dragX, dragY)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Asked first, so the dropdown can use scrolling before the content panel does.
        if (inviteDropdown.handleScroll(scrollY)) {
            return true;
        }
        if (routeToContent(mouseX, mouseY) && activePanel().mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Always consumed here, so panels never receive Escape.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            minecraft.pushGuiLayer(new PauseScreen(true));
            return true;
        }
        // Returning false means neither the panel nor super sees the inventory key.
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return false;
        }
        if (activePanel().keyPressed(keyCode, scanCode, modifiers)) {
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters go to the active panel before the screen's own widgets.
        if (activePanel().charTyped(codePoint, modifiers)) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }
}
