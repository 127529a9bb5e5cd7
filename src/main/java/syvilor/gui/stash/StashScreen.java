package syvilor.gui.stash;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.gui.context.AmmoPickerRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ConfirmPopupRenderer;
import syvilor.gui.context.ConfirmPopupState;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.playerinventory.render.OverallTabRenderer;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.drag.HandleRigDrop;
import syvilor.gui.stash.drag.StashClickHandler;
import syvilor.gui.stash.drag.StashDragHandler;
import syvilor.gui.stash.drag.StashEquipmentHandler;
import syvilor.gui.stash.drag.StashSplitHandler;
import syvilor.gui.stash.render.BodyPartsRenderer;
import syvilor.gui.stash.render.CharacterRenderer;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.gui.stash.render.RendererY;
import syvilor.gui.stash.render.SplitPopupRenderer;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.VitalsHudRenderer;
import syvilor.gui.stash.render.WaterUsePopupRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.network.lootcontainer.OpenPlayerContainerPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

// Inventory screen
public class StashScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider, PreviewStashDropProvider {

    // Tabs
    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    // View shown when the screen is embedded in the hub.
    public enum StashFocus { FULL, STASH, CHARACTER, HEALTH }

    /**
     * Order and count must match Tab, because tabLabel takes an index into this array. An index
     * outside 0..6 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] TAB_KEYS = {
            "gui.syvilor.tab.overall",
            "gui.syvilor.tab.gear",
            "gui.syvilor.tab.health",
            "gui.syvilor.tab.skills",
            "gui.syvilor.tab.map",
            "gui.syvilor.tab.tasks",
            "gui.syvilor.tab.achievements"
    };
    private static final int TAB_BAR_H = 22;
    private static final int QUICK_USE_BAR_TOP_MARGIN = 52;
    private static String tabLabel(int index) {
        return Component.translatable(TAB_KEYS[index]).getString();
    }
    private Tab activeTab = Tab.GEAR;
    // Non-null when embedded in the hub.
    private HubEmbedSettings embed;
    private StashFocus stashFocus = StashFocus.FULL;

    // Dragging
    private PlacedItem draggedItem;

    // Stash bounds
    private static final int STASH_X = 605;
    private static final int STASH_Y = 50;
    private int dragStartX;
    private int dragStartY;
    private int dragOffsetX;
    private int dragOffsetY;

    private static final int STASH_COLS = 11;
    // Stash viewport height is capped to 12 rows; the grid scrolls when the
    // content has more rows than fit the viewport.
    private static final int STASH_MAX_VISIBLE_ROWS = 12;
    private static final int SLOT_SIZE = 30;
    private int stashScroll = 0; // row the user is scrolled to (0 = top)

    public boolean hasDraggedItem() {
        return draggedItem != null;
    }

    // Binds the dragged item to a quick-use hotbar slot; the drag ends when the binding succeeds.
    public boolean bindDraggedToHotbarSlot(int hotbarSlot) {
        // A negative slot or a missing drag returns false and leaves the drag untouched.
        if (draggedItem != null && dragSource != null && hotbarSlot >= 0) {
            boolean moved = QuickUseHotbarRenderer.bindSlot(hotbarSlot, dragSource, draggedItem.getGridX(),
                    draggedItem.getGridY(), draggedPocketSlot);
            // The drag state is cleared only when the binding succeeds. Otherwise the item stays
            // on the cursor.
            if (moved) {
                draggedItem = null;
                dragSource = null;
                draggedEquipmentSlot = null;
                draggedPocketSlot = -1;
                splitMode = false;
            }
            return moved;
        }
        return false;
    }

    private static int getTotalRows() {
        return ClientPlayerData.getStash().getStash().getHeight();
    }

    // Rows spanned by the stash grid, extended by any item that reaches below it.
    private static int getContentRows() {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        int rows = stash.getHeight();
        for (PlacedItem item : stash.getItems()) {
            // An item can reach past the grid height. For example, an item at row 10 with height 3
            // in an 11-row stash gives 13 content rows.
            rows = Math.max(rows, item.getGridY() + item.getItem().getHeight());
        }
        return rows;
    }

    // How many rows can be scrolled through when the content overflows the viewport.
    private static int getScrollableRows() {
        return getContentRows();
    }

    private int getVisibleStashRows() {
        // For example, 8 content rows show 8 rows (240 px). 20 content rows are capped at 12 rows
        // (360 px) and the rest scroll.
        return Math.min(STASH_MAX_VISIBLE_ROWS, getScrollableRows());
    }

    private int getStashViewportHeight() {
        return getVisibleStashRows() * SLOT_SIZE;
    }

    private int getStashGridRight() {
        // 605 + 11 * 30 + 1 = 936.
        return STASH_X + STASH_COLS * SLOT_SIZE + 1;
    }

    private int getStashGridBottom() {
        return STASH_Y + getStashViewportHeight();
    }

    // Scissor clips item icons and quantity text to the scrollable grid viewport.
    private int getStashItemScissorTop() {
        // The clip starts one slot below STASH_Y, at 80.
        return STASH_Y + SLOT_SIZE;
    }

    private int getStashItemScissorBottom() {
        // With 12 visible rows the grid bottom is 410, so the clip ends at 410 + 30 + 6 = 446.
        return getStashGridBottom() + SLOT_SIZE + 6;
    }

    private final List<PlacedItem> items = new ArrayList<>();

    // Split state.
    private boolean splitMode = false;
    // Split drag anchor and its threshold.
    private double splitDragStartScreenX;
    private double splitDragStartScreenY;
    private static final int SPLIT_DRAG_THRESHOLD = 6; // px

    // Right panel scroll. Separate from the stash grid's own scrolling.
    private static final int MAX_RIGHT_PANEL_SCROLL = 260;

    private static final int RIGHT_PANEL_X = 300;
    private static final int RIGHT_PANEL_Y = 20;
    private static final int RIGHT_PANEL_W = 290;
    // Embedded panels follow the window height, clamped to 300..500.
    private int computePanelHeight() {
        if (embed != null) {
            // For example, height 300 gives 260, raised to 300. Height 700 gives 660, capped to
            // 500. A standalone stash always uses 500.
            return Math.min(500, Math.max(300, height - 40));
        }
        return 500;
    }

    // Panel bounds
    private static final int PANEL_X = 450;
    private static final int PANEL_Y = 30;
    private static final int PANEL_WIDTH = 220;
    private static final int PANEL_HEIGHT = 620;

    private static final int RIGHT_PANEL_CONTENT_Y = RIGHT_PANEL_Y + 50;

    // Right panel scroll — separate from the stash grid scroll.
    private static int rightPanelScroll = 0;

    private int draggedPocketSlot = -1;

    private int getRightPanelBottom() {
        // Never extends past the window. For example, standalone at height 480 gives min(480, 520)
        // = 480.
        return Math.min(height, RIGHT_PANEL_Y + computePanelHeight());
    }

    private int getRightPanelViewportHeight() {
        // At least 60 px, even when the window is shorter than the content start at 70.
        return Math.max(60, getRightPanelBottom() - RIGHT_PANEL_CONTENT_Y);
    }

    private int getRightPanelContentBottom() {
        // The content always reaches at least MAX_RIGHT_PANEL_SCROLL below the panel bottom, so
        // getMaxRightPanelScroll is never below 260, even when nothing overflows.
        int bottom = getRightPanelBottom() + MAX_RIGHT_PANEL_SCROLL;
        bottom = Math.max(bottom, RendererY.getPouchContentTopY() + 70);
        for (CharacterSlot slot : RIGHT_PANEL_SLOTS) {
            int slotBottom;
            // The backpack box moves down with the rig's rendered Y. The pouch box ignores its own
            // y and sits at the pouch content top.
            if (slot.type() == EquipmentSlotType.BACKPACK) {
                slotBottom = slot.y() + RendererY.getrigY() + slot.height();
            } else if (slot.type() == EquipmentSlotType.POUCH) {
                slotBottom = RendererY.getPouchContentTopY() + slot.height();
            } else {
                slotBottom = slot.y() + slot.height();
            }
            bottom = Math.max(bottom, slotBottom);
        }
        return bottom;
    }

    private int getMaxRightPanelScroll() {
        return Math.max(0, getRightPanelContentBottom() - getRightPanelBottom());
    }

    private void clampRightPanelScroll() {
        // Keeps the scroll within 0..getMaxRightPanelScroll(). Call this again after the window
        // height or the rig layout changes.
        rightPanelScroll = Math.max(0, Math.min(rightPanelScroll, getMaxRightPanelScroll()));
    }

    // Every equipment slot on the character.
    private static final List<CharacterSlot> CHARACTER_SLOTS = List.of(
            new CharacterSlot(EquipmentSlotType.EARPIECE, 40, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.HEADWEAR, 120, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.FACE_COVER, 200, 80, 60, 60),

            new CharacterSlot(EquipmentSlotType.ARMBAND, 40, 160, 60, 30),
            new CharacterSlot(EquipmentSlotType.DOGTAG, 40, 200, 60, 30),
            new CharacterSlot(EquipmentSlotType.BODY_ARMOR, 120, 160, 60, 60),
            new CharacterSlot(EquipmentSlotType.EYEWEAR, 200, 160, 60, 60),

            new CharacterSlot(EquipmentSlotType.ON_SLING, 40, 240, 140, 60),
            new CharacterSlot(EquipmentSlotType.BACKPACK, 310, 210, 60, 60),

            new CharacterSlot(EquipmentSlotType.ON_BACK, 40, 320, 140, 60),
            new CharacterSlot(EquipmentSlotType.POUCH, 310, 380, 60, 60),
            new CharacterSlot(EquipmentSlotType.HOLSTER, 200, 240, 60, 60),

            new CharacterSlot(EquipmentSlotType.TACTICAL_RIG, 310, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.SCABBARD, 200, 320, 60, 60)
    );

    // Left-side equipment boxes. Rig, backpack and pouch are in RIGHT_PANEL_SLOTS.
    private static final List<CharacterSlot> LEFT_PANEL_SLOTS = List.of(
            new CharacterSlot(EquipmentSlotType.EARPIECE, 40, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.HEADWEAR, 120, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.FACE_COVER, 200, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.ARMBAND, 40, 160, 60, 30),
            new CharacterSlot(EquipmentSlotType.DOGTAG, 40, 200, 60, 30),
            new CharacterSlot(EquipmentSlotType.BODY_ARMOR, 120, 160, 60, 60),
            new CharacterSlot(EquipmentSlotType.EYEWEAR, 200, 160, 60, 60),
            new CharacterSlot(EquipmentSlotType.ON_SLING, 40, 240, 140, 60),
            new CharacterSlot(EquipmentSlotType.ON_BACK, 40, 320, 140, 60),
            new CharacterSlot(EquipmentSlotType.HOLSTER, 200, 240, 60, 60),
            new CharacterSlot(EquipmentSlotType.SCABBARD, 200, 320, 60, 60)
    );

    // Right-side equipment boxes: rig, backpack and pouch.
    private static final List<CharacterSlot> RIGHT_PANEL_SLOTS = List.of(
            new CharacterSlot(EquipmentSlotType.TACTICAL_RIG, 310, 80, 60, 60),
            new CharacterSlot(EquipmentSlotType.BACKPACK, 310, 210, 60, 60),
            new CharacterSlot(EquipmentSlotType.POUCH, 310, 380, 60, 60)
    );

    // Renderers + interaction handlers.
    private final HandleRigDrop handleRigDrop = new HandleRigDrop();
    private final StashDragHandler dragHandler = new StashDragHandler();
    private final StashSplitHandler splitHandler = new StashSplitHandler();
    private final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();
    private final StashRenderer renderer = new StashRenderer();
    private final VitalsHudRenderer vitalsHud = new VitalsHudRenderer();
    private final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    private final CharacterRenderer characterRenderer = new CharacterRenderer();
    private final StashClickHandler clickHandler = new StashClickHandler();
    private final SplitPopupRenderer splitPopupRenderer = new SplitPopupRenderer();
    private final StashSplitState split = new StashSplitState();
    private final WaterUsePopupRenderer waterUseRenderer = new WaterUsePopupRenderer();
    private final WaterUseState waterUse = new WaterUseState();
    private final ContextMenuState contextMenu = new ContextMenuState();
    private final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();
    private final AmmoPickerState ammoPicker = new AmmoPickerState();
    private final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();
    private final ConfirmPopupState confirmPopup = new ConfirmPopupState();
    private final ConfirmPopupRenderer confirmPopupRenderer = new ConfirmPopupRenderer();
    private OverallTabRenderer overallTabRenderer;
    // Hover/highlight detection and client-side container inventory lookup.
    private StashHoverDetector hoverDetector;

    // Equipment slot the current drag started from.
    private EquipmentSlotType draggedEquipmentSlot;
    /** Zone the current drag grabbed the item from. */
    private DragSource dragSource;

    // Open container popups.
    private final PopupManager popupManager = new PopupManager();

    // The popup currently being dragged by its title bar.
    private ContainerPopup draggingPopup;

    // Last slot click — used to detect double-click on popup-opening equipment slots.
    private EquipmentSlotType lastPopupClickSlot;
    private long lastPopupClickTime;
    private static final long DOUBLE_CLICK_MS = 300;

    // Each opened popup cascades by this much so they don't stack directly on top of
    // each other. Wraps every 6 spawns so popups stay roughly on-screen.
    private int popupSpawnCount = 0;

    // Last container cell clicked, for double-click-to-open detection.
    private DragSource lastItemPopupZone;
    private int lastItemPopupX = -1;
    private int lastItemPopupY = -1;

    // Host zone and coords of the nested container currently being dragged.
    private DragSource draggedNestedHostZone;
    private int draggedNestedHostX = -1;
    private int draggedNestedHostY = -1;

    // Hub screen the stash is shown in. Set via {@link #configureHubEmbed};
    // null when the stash is opened on its own.
    private Screen hubHost;

    private static final int SORT_BTN_W = 46;
    private static final int SORT_BTN_H = 13;
    // Z offset that draws popups above the base stash panels.
    private static final float POPUP_Z = 1000f;

    private TaskBoardRenderer taskBoard;
    private HubSkillsPanel skillsPanel;

    public StashScreen(StashMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Copies width and height as they are at construction. init pins leftPos and topPos but
        // never updates imageWidth or imageHeight.
        this.imageWidth = this.width;
        this.imageHeight = this.height;
    }

    /**
     * Switches this screen into hub-embed mode with a single view
     * ({@link StashFocus#FULL}/{@link StashFocus#STASH}/{@link StashFocus#CHARACTER}/{@link StashFocus#HEALTH}).
     */
    public void configureHubEmbed(HubEmbedSettings embed, StashFocus focus) {
        // Without a host, dialogParent falls back to this screen.
        configureHubEmbed(embed, focus, null);
    }

    /**
     * Variant that also accepts the hub host screen the stash is shown in.
     */
    public void configureHubEmbed(HubEmbedSettings embed, StashFocus focus,
                                  Screen hubHost) {
        this.embed = embed;
        this.stashFocus = focus;
        this.hubHost = hubHost;
    }

    /**
     * Resolve the screen to use as {@code parent} when a confirm dialog returns:
     * the hub host if one was set, else this stash itself.
     */
    private Screen dialogParent() {
        return hubHost != null ? hubHost : this;
    }

    public boolean isHubEmbedded() {
        return embed != null;
    }

    /** True when the inventory (grid / character panels) should render this frame. */
    private boolean isStashViewVisible() {
        // When embedded, only the focus matters and the active tab is ignored. Standalone, the
        // inventory hides only on the HEALTH tab.
        if (embed != null) {
            return stashFocus == StashFocus.FULL || stashFocus == StashFocus.STASH;
        }
        return activeTab != Tab.HEALTH;
    }

    /**
     * True when displaying the full health panel — {@code activeTab == HEALTH} on a
     * standalone stash, OR the embed's {@link StashFocus#HEALTH} mode.
     */
    private boolean isHealthView() {
        // The HEALTH tab counts even when embedded, whatever the focus.
        return activeTab == Tab.HEALTH
                || (embed != null && stashFocus == StashFocus.HEALTH);
    }

    /** True when {@code mouseX} is over the HEALTH-mode panel. */
    private boolean isOverHealthPanel(double mouseX) {
        // The 300 px edge is the same x as RIGHT_PANEL_X.
        return isHealthView() && mouseX < 300;
    }


    @Override
    protected void init() {
        super.init();

        // Pin the container origin to the screen's top-left corner.
        this.leftPos = 0;
        this.topPos = 0;

        // Created in init, so any popup supplier must be made after init. The method references in
        // openPopupFor capture whichever detector exists when the popup opens. If init runs again,
        // those popups keep reading through the older detector.
        hoverDetector = new StashHoverDetector(minecraft, renderer);

        overallTabRenderer = new OverallTabRenderer(
                font,
                minecraft,
                this::drawPanel,
                this::renderPlayerModelInInventory
        );

    }

    @Override
    public void removed() {
        super.removed();
        // Closes every container popup so none stays open after the screen is removed.
        popupManager.closeAll();
    }

    /**
     * Open the container popup for an equipped backpack, rig or pouch.
     */
    private void openPopupFor(EquipmentSlotType slotType) {
        DragSource zone;
        String fallbackTitle;
        Supplier<GridInventory> supplier;
        // Only backpack, rig and pouch have a grid. Any other slot returns without opening
        // anything.
        switch (slotType) {
            case BACKPACK -> {
                zone = DragSource.BACKPACK;
                fallbackTitle = "BACKPACK";
                supplier = hoverDetector::getBackpackInventoryClient;
            }
            case TACTICAL_RIG -> {
                zone = DragSource.RIG;
                fallbackTitle = "RIG";
                supplier = hoverDetector::getRigInventoryClient;
            }
            case POUCH -> {
                zone = DragSource.POUCH;
                fallbackTitle = "POUCH";
                supplier = hoverDetector::getPouchInventoryClient;
            }
            default -> { return; }  // other slots have no inventory grid
        }

        EquipmentSlotData slotData = ClientPlayerData.getCharacter().getSlot(slotType);

        // An unsearched container is opened by the server instead of a local popup.
        if (slotData != null && !slotData.isEmpty()) {
            ItemStack heldStack = slotData.getItem().getItem().getStack();
            if (GroundContainerUtil.isContainer(heldStack) && !GroundContainerUtil.isSearched(heldStack)) {
                PacketDistributor.sendToServer(new OpenPlayerContainerPacket(slotType));
                return;
            }
        }

        // Prefer the equipped item's short name as the popup title.
        String title = fallbackTitle;
        if (slotData != null && !slotData.isEmpty()) {
            String shortName = ItemShortNameRegistry.getShortName(slotData.getItem().getItem().getStack());
            // An empty short name keeps the fallback title.
            if (!shortName.isEmpty()) title = shortName;
        }
        // For a rig, surface its authored cell layout so the popup renders only the legal cells.
        List<RigSlot> layout = null;
        // A layout is passed only for a rig slot holding a RigItem. Otherwise the popup gets null.
        if (slotType == EquipmentSlotType.TACTICAL_RIG && slotData != null && !slotData.isEmpty()
                && slotData.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            layout = rig.getLayout();
        }
        // Cascade so successive popups don't sit exactly on top of each other.
        int cascade = (popupSpawnCount++ % 6) * 18;
        ContainerPopup popup = new ContainerPopup(zone, slotType, title, supplier, 700 + cascade, 60 + cascade, layout);
        // A newly opened popup is raised above those already open.
        popupManager.bringToFront(popupManager.open(popup));
    }

    /**
     * Double-click detection on a container item at its own grid position; see
     * {@link #tryOpenNestedContainerPopup(DragSource, PlacedItem, int, int)}.
     */
    private boolean tryOpenNestedContainerPopup(DragSource hostZone, PlacedItem placed) {
        if (placed == null) return false;
        int gx = placed.getGridX();
        int gy = placed.getGridY();
        // Uses the item's top-left cell as the host coordinate, so two clicks on different cells
        // of one multi-cell item still count as the same cell.
        return tryOpenNestedContainerPopup(hostZone, placed, gx, gy);
    }

    /** Track detected double-click on a stash/nested cell. Returns true when the
     *  caller should consume the click (a popup was opened), false otherwise. */
    private boolean tryOpenNestedContainerPopup(DragSource hostZone, PlacedItem placed, int hostX, int hostY) {
        if (placed == null) return false;
        ItemStack stack = placed.getItem().getStack();
        if (!GroundContainerUtil.isContainer(stack)) return false;

        long now = System.currentTimeMillis();
        boolean sameCell = (lastItemPopupZone == hostZone)
                && lastItemPopupX == hostX
                && lastItemPopupY == hostY;
        // The window is inclusive: a second click exactly 300 ms after the first still counts.
        boolean withinWindow = (now - lastPopupClickTime) <= DOUBLE_CLICK_MS;
        if (sameCell && withinWindow) {
            openPopupForContainer(hostZone, hostX, hostY, stack);
            // Disarms after opening, so a third quick click starts a new pair instead of opening a
            // second popup.
            lastItemPopupZone = null;
            lastItemPopupX = -1;
            lastItemPopupY = -1;
            return true;
        }

        // Arm the grid-popup double-click timer.
        lastItemPopupZone = hostZone;
        lastItemPopupX = hostX;
        lastItemPopupY = hostY;
        lastPopupClickTime = now;
        return false;
    }

    private void openPopupForContainer(DragSource hostZone, int hostX, int hostY,
                                       ItemStack initialStack) {
        // Prefer the item's short name as the popup title; fall back to
        // {@link ItemDiscoveryScreenHandler#displayNameString} when none is registered.
        String title = ItemShortNameRegistry.getShortName(initialStack);
        // Without a registered short name, the discovery display name is used.
        if (title.isEmpty()) title = ItemDiscoveryScreenHandler.displayNameString(initialStack);
        // For a rig container, surface its authored cell layout so the popup renders only
        // the legal cells.
        List<RigSlot> layout = null;
        if (initialStack.getItem() instanceof RigItem rig) {
            layout = rig.getLayout();
        }
        // Re-resolves the host cell on every call instead of holding the inventory. It yields null
        // once the item at hostX,hostY is gone or is no longer a container. Needs minecraft.player
        // to be non-null when called.
        Supplier<GridInventory> supplier = () -> {
            PlacedItem p = getHostContainerItem(hostZone, hostX, hostY);
            if (p == null) return null;
            ItemStack s = p.getItem().getStack();
            if (!GroundContainerUtil.isContainer(s)) return null;
            return GroundContainerUtil.getInventory(s, minecraft.player.registryAccess());
        };
        int cascade = (popupSpawnCount++ % 6) * 18;
        // A nested popup has no equipment slot, so null is passed. It carries the host zone and
        // cell its supplier reads from.
        ContainerPopup popup = new ContainerPopup(DragSource.NESTED_CONTAINER, null, title, supplier,
                700 + cascade, 60 + cascade, layout, hostZone, hostX, hostY);
        popupManager.bringToFront(popupManager.open(popup));
    }

    /** Resolve a host zone to the backing GridInventory. */
    private GridInventory resolveHostInventory(DragSource zone) {
        // A null zone, and every zone other than STASH, RIG, BACKPACK and POUCH, has no host grid
        // here.
        if (zone == null) return null;
        return switch (zone) {
            case STASH -> ClientPlayerData.getStash().getStash();
            case RIG -> hoverDetector.getRigInventoryClient();
            case BACKPACK -> hoverDetector.getBackpackInventoryClient();
            case POUCH -> hoverDetector.getPouchInventoryClient();
            default -> null;
        };
    }

    /** Resolve a (zone, x, y) host coordinate to the PlacedItem at that cell;
     *  for pockets {@code hostX} is the pocket index. */
    private PlacedItem getHostContainerItem(DragSource zone, int hostX, int hostY) {
        // For pockets hostX is the pocket index and hostY is unused. A negative index yields null.
        if (zone == DragSource.POCKET) {
            return hostX >= 0 ? ClientPlayerData.getCharacter().getPocketInventory().getItem(hostX) : null;
        }
        GridInventory host = resolveHostInventory(zone);
        return host != null ? host.getItemAt(hostX, hostY) : null;
    }

    /** Opens the context menu for the item under the cursor in a popup's grid.
     *  Returns false when there is no item there. */
    private boolean openPopupContextMenu(ContainerPopup popup, double mouseX, double mouseY) {
        if (popup != null && popup.isOverGrid(mouseX, mouseY)) {
            int[] cell = popup.cellAt(mouseX, mouseY);
            GridInventory inv = popup.getInventory();
            PlacedItem item = (cell != null && inv != null) ? inv.getItemAt(cell[0], cell[1]) : null;
            if (item == null) return false;
            // Nested popups address the item by host cell plus inner cell. Other popups address it
            // by their own zone and cell. The action list follows the same split.
            ContextItemSource src = popup.getZone() == DragSource.NESTED_CONTAINER
                    ? ContextItemSource.fromNestedContainer(
                            popup.getHostZone(), popup.getHostX(), popup.getHostY(),
                            item.getGridX(), item.getGridY())
                    : ContextItemSource.fromGrid(
                            popup.getZone(), item.getGridX(), item.getGridY());
            List<ContextAction> actions =
                    popup.getZone() == DragSource.NESTED_CONTAINER
                            ? buildNestedPopupContextActions(item.getItem().getStack(), popup.getHostZone())
                            : buildStashContextActions(item.getItem().getStack(), popup.getZone());
            // Mouse coordinates are truncated to int for the menu position.
            contextMenu.open(item, item.getItem().getStack(), src, actions, (int) mouseX, (int) mouseY);
            return true;
        }
        return false;
    }

    // Context actions for an item inside a nested container popup.
    private List<ContextAction> buildNestedPopupContextActions(ItemStack stack, DragSource hostZone) {
        List<ContextAction> actions = new ArrayList<>();
        // OPEN appears only for containers. SELL appears only when the host is the stash and the
        // stack can be listed. INSPECT is always offered. DISCARD depends on the host zone.
        if (GroundContainerUtil.isContainer(stack)) {
            actions.add(ContextAction.OPEN);
        }
        if (hostZone == DragSource.STASH && ContextActionBuilder.canListOnFlea(stack)) {
            actions.add(ContextAction.SELL);
        }
        actions.add(ContextAction.INSPECT);
        if (ContextActionBuilder.canActInsideNested(hostZone)) {
            actions.add(ContextAction.DISCARD);
        }
        return actions;
    }

    // First stash cell where the stack fits, or null.
    private int[] findFreeStashCell(ItemStack stack) {
        // The probe uses the registry size for the stack, so the fit test matches the footprint
        // the item would have once placed.
        GridItemSizeRegistry.ItemSize size =
                GridItemSizeRegistry.getSize(stack);
        GridItem probe =
                new GridItem(stack, size.width(), size.height());
        GridInventory stash =
                ClientPlayerData.getStash().getStash();
        // Scans row by row from the top-left and returns the first fit as {x, y}. Only rows inside
        // the stash height are tried. Returns null when the stash is full.
        for (int y = 0; y < stash.getHeight(); y++) {
            for (int x = 0; x < stash.getWidth(); x++) {
                if (stash.canPlace(probe, x, y)) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

}
