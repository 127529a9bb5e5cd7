package syvilor.gui.playerinventory;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.gui.context.AmmoPickerRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.playerinventory.render.OverallTabRenderer;
import syvilor.gui.stash.StashHoverDetector;
import syvilor.gui.stash.StashSplitState;
import syvilor.gui.stash.WaterUseState;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.drag.HandleRigDrop;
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
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class PlayerInventoryScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider {

    protected OverallTabRenderer overallTabRenderer;

    /**
     * This state is static, so it is shared by every screen instance and tracks at most one
     * magazine at a time. removed() clears it so progress does not carry over into the next
     * screen.
     */
    public static class ClientMagLoadingState {
        private static int magSrc = -1;
        private static int magGx = -1, magGy = -1, magPocket = -1;
        private static int loaded = 0, total = 0;

        /**
         * Starting a new load replaces any earlier one and resets the loaded count to 0.
         */
        public static void start(int src, int gx, int gy, int pocket, int totalRounds) {
            magSrc = src; magGx = gx; magGy = gy; magPocket = pocket;
            loaded = 0; total = totalRounds;
        }

        public static void onRoundLoaded() {
            // The count stops at total, so extra round events cannot push progress past 1.
            if (loaded < total) loaded++;
        }

        public static void clear() {
            magSrc = -1; magGx = -1; magGy = -1; magPocket = -1;
            loaded = 0; total = 0;
        }

        public static boolean isActive() {
            // Inactive once every round is loaded, and also when start was called with zero
            // rounds.
            return total > 0 && loaded < total;
        }

        public static boolean isActiveMag(int src, int gx, int gy, int pocket) {
            if (!isActive()) return false;
            // Source 4 is keyed by pocket slot instead of grid position
            if (src == 4) return magSrc == 4 && magPocket == pocket;
            return magSrc == src && magGx == gx && magGy == gy;
        }

        public static float getProgress() {
            // For example, 3 loaded of 10 gives 0.3. Zero total returns 0 instead of dividing by
            // zero.
            return total > 0 ? (float) loaded / total : 0f;
        }
    }

    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    /**
     * Indexed by Tab ordinal, so the order must match the Tab enum. An index outside 0..6 throws.
     */
    protected static final String[] TAB_KEYS = {
        "gui.syvilor.tab.overall",
        "gui.syvilor.tab.gear",
        "gui.syvilor.tab.health",
        "gui.syvilor.tab.skills",
        "gui.syvilor.tab.map",
        "gui.syvilor.tab.tasks",
        "gui.syvilor.tab.achievements"
    };

    protected static final int TAB_BAR_H = 22;

    /**
     * The key is translated on every call, so the label follows the current language.
     */
    protected static String tabLabel(int index) {
        return net.minecraft.network.chat.Component.translatable(TAB_KEYS[index]).getString();
    }

    protected Tab activeTab = Tab.GEAR;

    protected PlacedItem draggedItem;
    protected int dragOffsetX, dragOffsetY;

    private static final int SLOT_SIZE = 30;
    protected boolean splitMode = false;

    private double splitDragStartScreenX, splitDragStartScreenY;
    private static final int SPLIT_DRAG_THRESHOLD = 6;

    private static final int MAX_RIGHT_PANEL_SCROLL = 260;
    private static final int RIGHT_PANEL_X = 300;
    private static final int RIGHT_PANEL_Y = 20;
    private static final int RIGHT_PANEL_CONTENT_Y = 70;
    private static final int RIGHT_PANEL_W = 280;

    private static final int PANEL_X = 450;
    private static final int PANEL_Y = 30;
    private static final int PANEL_WIDTH = 220;
    private static final int PANEL_HEIGHT = 620;

    /**
     * Static, so the scroll position survives closing and reopening the screen.
     */
    protected static int rightPanelScroll = 0;
    /**
     * -1 when the drag did not come from a pocket.
     */
    protected int draggedPocketSlot = -1;

    /**
     * This is exactly LEFT_PANEL_SLOTS plus RIGHT_PANEL_SLOTS with the same rectangles. A change
     * to one list must be repeated in the others.
     */
    private static final java.util.List<syvilor.inventory.equipment.CharacterSlot> CHARACTER_SLOTS = java.util.List.of(
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.EARPIECE, 40, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.HEADWEAR, 120, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.FACE_COVER, 200, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.ARMBAND, 40, 160, 60, 30),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.DOGTAG, 40, 200, 60, 30),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.BODY_ARMOR, 120, 160, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.EYEWEAR, 200, 160, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.ON_SLING, 40, 240, 140, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.BACKPACK, 310, 210, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.ON_BACK, 40, 320, 140, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.POUCH, 310, 380, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.HOLSTER, 200, 240, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG, 310, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.SCABBARD, 200, 320, 60, 60)
    );

    private static final java.util.List<syvilor.inventory.equipment.CharacterSlot> LEFT_PANEL_SLOTS = java.util.List.of(
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.EARPIECE, 40, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.HEADWEAR, 120, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.FACE_COVER, 200, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.ARMBAND, 40, 160, 60, 30),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.DOGTAG, 40, 200, 60, 30),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.BODY_ARMOR, 120, 160, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.EYEWEAR, 200, 160, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.ON_SLING, 40, 240, 140, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.ON_BACK, 40, 320, 140, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.HOLSTER, 200, 240, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.SCABBARD, 200, 320, 60, 60)
    );

    private static final java.util.List<syvilor.inventory.equipment.CharacterSlot> RIGHT_PANEL_SLOTS = java.util.List.of(
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG, 310, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.BACKPACK, 310, 210, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.POUCH, 310, 380, 60, 60)
    );

    /**
     * The panel ends at y 520, or at the screen height on shorter screens.
     */
    protected int getRightPanelBottom() {
        return Math.min(this.height, 520);
    }

    protected int getRightPanelViewportHeight() {
        // The viewport is never shorter than 60 px, even when the panel bottom is close to the
        // content top.
        return Math.max(60, getRightPanelBottom() - RIGHT_PANEL_CONTENT_Y);
    }

    /**
     * The content bottom starts at the panel bottom plus MAX_RIGHT_PANEL_SCROLL, so the scroll
     * range computed from it is never below 260. Slots only widen it. For example, with a screen
     * height of 480 the panel bottom is 480, the bottom starts at 740, and the range is at least
     * 260.
     */
    protected int getRightPanelContentBottom() {
        int panelBottom = getRightPanelBottom();
        int bottom = panelBottom + MAX_RIGHT_PANEL_SCROLL;
        bottom = Math.max(bottom, RendererY.getPouchContentTopY() + 70);

        for (var slot : RIGHT_PANEL_SLOTS) {
            int slotBottom;
            // The backpack slot moves down with the rig, so its y is offset by the rig's Y. The
            // pouch ignores its own y and sits at the pouch content top.
            if (slot.type() == syvilor.inventory.equipment.EquipmentSlotType.BACKPACK) {
                slotBottom = slot.y() + RendererY.getrigY() + slot.height();
            } else if (slot.type() == syvilor.inventory.equipment.EquipmentSlotType.POUCH) {
                slotBottom = RendererY.getPouchContentTopY() + slot.height();
            } else {
                slotBottom = slot.y() + slot.height();
            }
            bottom = Math.max(bottom, slotBottom);
        }

        return bottom;
    }

    protected int getMaxRightPanelScroll() {
        // For example, a content bottom of 740 and a panel bottom of 480 allow 260 px of scroll.
        // The result is never negative.
        return Math.max(0, getRightPanelContentBottom() - getRightPanelBottom());
    }

    protected void clampRightPanelScroll() {
        rightPanelScroll = Math.max(0, Math.min(rightPanelScroll, getMaxRightPanelScroll()));
    }

    protected final HandleRigDrop handleRigDrop = new HandleRigDrop();
    protected final StashSplitHandler splitHandler = new StashSplitHandler();
    protected final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();

    protected final StashRenderer renderer = new StashRenderer();
    protected final VitalsHudRenderer vitalsHud = new VitalsHudRenderer();
    protected final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    protected final CharacterRenderer characterRenderer = new CharacterRenderer();
    
    protected final SplitPopupRenderer splitPopupRenderer = new SplitPopupRenderer();
    protected final StashSplitState split = new StashSplitState();

    protected final WaterUsePopupRenderer waterUseRenderer = new WaterUsePopupRenderer();
    protected final WaterUseState waterUse = new WaterUseState();

    protected final ContextMenuState contextMenu = new ContextMenuState();
    protected final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();
    protected final AmmoPickerState ammoPicker = new AmmoPickerState();
    protected final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();

    public final MagLoadingState magLoading = new MagLoadingState();
    public final LooseRoundLoadingState looseLoading = new LooseRoundLoadingState();

    protected StashHoverDetector hoverDetector;
    protected EquipmentSlotType draggedEquipmentSlot;
    protected DragSource dragSource;

    protected DragSource draggedNestedHostZone;
    /**
     * -1 on both axes when no nested-container drag is in progress.
     */
    protected int draggedNestedHostX = -1;
    protected int draggedNestedHostY = -1;

    /**
     * Pocket items are bound by pocket slot with grid coordinates 0,0. Grid items are bound by
     * grid position with pocket -1. The drag ends only if binding succeeds; otherwise it stays
     * active.
     */
    protected boolean bindDraggedToHotbarSlot(int hotbarSlot) {
        if (draggedItem == null || dragSource == null || hotbarSlot < 0) return false;
        int sGridX = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridX();
        int sGridY = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridY();
        int sPocket = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
        boolean moved = QuickUseHotbarRenderer.bindSlot(hotbarSlot, dragSource, sGridX, sGridY, sPocket);
        if (moved) {
            draggedItem = null;
            dragSource = null;
            draggedEquipmentSlot = null;
            draggedPocketSlot = -1;
            splitMode = false;
        }
        return moved;
    }

    public PlayerInventoryScreen(StashMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = this.width;
        this.imageHeight = this.height;
    }

    @Override
    protected void init() {
        super.init();
        // These are set after super.init(), which has already centred the GUI. Forcing them to 0
        // makes every coordinate on this screen an absolute screen pixel.
        this.leftPos = 0;
        this.topPos = 0;
        // Created here rather than in the constructor because minecraft is set by init. It is
        // rebuilt on every init, including resizes.
        this.hoverDetector = new StashHoverDetector(minecraft, renderer);
        overallTabRenderer = new OverallTabRenderer(this.font, this.minecraft, this::drawPanel, this::renderPlayerModelInInventory);
    }

    @Override
    public void removed() {
        super.removed();
        magLoading.cancel();
        looseLoading.cancel();
        ClientMagLoadingState.clear();
        popupManager.closeAll();
    }

    /**
     * Only backpack, rig and pouch slots open a popup. Any other slot type returns without doing
     * anything.
     */
    private void openPopupFor(EquipmentSlotType slotType) {
        java.util.function.Supplier<GridInventory> src;
        DragSource zone;
        String fallbackTitle;

        switch (slotType) {
            case BACKPACK -> {
                zone = DragSource.BACKPACK;
                fallbackTitle = "BACKPACK";
                src = hoverDetector::getBackpackInventoryClient;
            }
            case TACTICAL_RIG -> {
                zone = DragSource.RIG;
                fallbackTitle = "RIG";
                src = hoverDetector::getRigInventoryClient;
            }
            case POUCH -> {
                zone = DragSource.POUCH;
                fallbackTitle = "POUCH";
                src = hoverDetector::getPouchInventoryClient;
            }
            default -> { return; }
        }

        EquipmentSlotData eqData = ClientPlayerData.getCharacter().getSlot(slotType);
        // A container that has not been searched yet is not opened locally. The server is asked to
        // open it, and no popup is created here.
        if (eqData != null && !eqData.isEmpty()) {
            ItemStack eqStack = eqData.getItem().getItem().getStack();
            if (syvilor.items.equipment.GroundContainerUtil.isContainer(eqStack)
                    && !syvilor.items.equipment.GroundContainerUtil.isSearched(eqStack)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new syvilor.network.lootcontainer.OpenPlayerContainerPacket(slotType));
                return;
            }
        }

        String title = fallbackTitle;
        if (eqData != null && !eqData.isEmpty()) {
            String shortName = syvilor.inventory.grid.ItemShortNameRegistry.getShortName(eqData.getItem().getItem().getStack());
            // An empty short name keeps the fallback title.
            if (!shortName.isEmpty()) title = shortName;
        }

        java.util.List<syvilor.items.equipment.rigs.RigSlot> layout = null;
        // A slot layout is passed only when the rig slot holds a RigItem. Otherwise the popup gets
        // null.
        if (slotType == EquipmentSlotType.TACTICAL_RIG && eqData != null && !eqData.isEmpty()
                && eqData.getItem().getItem().getStack().getItem() instanceof syvilor.items.equipment.rigs.RigItem rigItem) {
            layout = rigItem.getLayout();
        }

        // Popups start at (700, 60). The cascade adds 0, 18, 36, 54, 72 or 90 px and wraps after
        // six, so the seventh popup opens at the first position again.
        int basePopupX = 700;
        int basePopupY = 60;
        // Offset successive popups so they do not stack on top of each other
        int cascade = (popupSpawnCount++ % 6) * 18;
        syvilor.gui.popup.ContainerPopup popup = new syvilor.gui.popup.ContainerPopup(zone, slotType, title, src, basePopupX + cascade, basePopupY + cascade, layout);

        popupManager.bringToFront(popupManager.open(popup));
    }

    /**
     * Uses the item's own grid position as the host cell.
     */
    protected boolean tryOpenNestedContainerPopup(DragSource hostZone, PlacedItem placed) {
        if (placed == null) return false;
        int gx = placed.getGridX();
        int gy = placed.getGridY();
        return tryOpenNestedContainerPopup(hostZone, placed, gx, gy);
    }

    protected boolean tryOpenNestedContainerPopup(DragSource hostZone, PlacedItem placed, int hostX, int hostY) {
        if (placed == null) return false;
        ItemStack stack = placed.getItem().getStack();
        // Non-containers return false without touching the double-click state.
        if (!GroundContainerUtil.isContainer(stack)) return false;

        long now = System.currentTimeMillis();
        // A second click on the same host zone and cell within DOUBLE_CLICK_MS opens the popup.
        // The stored cell is then reset, so a third quick click starts a new pair instead of
        // opening again.
        if (lastItemPopupZone == hostZone
                && lastItemPopupX == hostX
                && lastItemPopupY == hostY
                && now - lastPopupClickTime <= DOUBLE_CLICK_MS) {
            openPopupForContainer(hostZone, hostX, hostY, stack);
            lastItemPopupZone = null;
            lastItemPopupX = -1;
            lastItemPopupY = -1;
            return true;
        }
        lastItemPopupZone = hostZone;
        lastItemPopupX = hostX;
        lastItemPopupY = hostY;
        lastPopupClickTime = now;
        // The first click only records the position and returns false, so the caller can still
        // handle it as a normal click.
        return false;
    }

    protected void openPopupForContainer(DragSource hostZone, int hostX, int hostY, ItemStack initialStack) {
        String title = syvilor.inventory.grid.ItemShortNameRegistry.getShortName(initialStack);
        // Falls back to the display name when there is no short name.
        if (title.isEmpty()) title = syvilor.client.discovery.ItemDiscoveryScreenHandler.displayNameString(initialStack);
        java.util.List<syvilor.items.equipment.rigs.RigSlot> layout = initialStack.getItem() instanceof syvilor.items.equipment.rigs.RigItem rig
                ? rig.getLayout()
                : null;

        // The inventory is looked up again on every call. If the host item has moved or is no
        // longer a container, the popup receives null instead of a stale inventory.
        java.util.function.Supplier<syvilor.inventory.grid.GridInventory> src = () -> {
            syvilor.inventory.grid.PlacedItem live = getHostContainerItem(hostZone, hostX, hostY);
            if (live == null) return null;
            ItemStack s = live.getItem().getStack();
            if (!GroundContainerUtil.isContainer(s)) return null;
            return GroundContainerUtil.getInventory(s, minecraft.player.registryAccess());
        };
        int basePopupX = 700;
        int basePopupY = 60;
        // This shares popupSpawnCount with slot popups, so both kinds cascade in one sequence.
        int cascade = (popupSpawnCount++ % 6) * 18;
        syvilor.gui.popup.ContainerPopup popup = new syvilor.gui.popup.ContainerPopup(syvilor.gui.stash.drag.DragSource.NESTED_CONTAINER, null, title, src, basePopupX + cascade, basePopupY + cascade, layout, hostZone, hostX, hostY);

        popupManager.bringToFront(popupManager.open(popup));
    }

    protected boolean tryDropIntoOpenPopup(double mouseX, double mouseY) {
        // Only whole-item drags count here, and only onto the grid of a nested-container popup.
        // Split drags and drops on other popups return false with the drag untouched.
        if (draggedItem == null || dragSource == null || splitMode) return false;

        syvilor.gui.popup.ContainerPopup target = popupManager.hitTest(mouseX, mouseY);
        if (target == null) return false;
        if (target.getZone() != syvilor.gui.stash.drag.DragSource.NESTED_CONTAINER) return false;
        if (!target.isOverGrid(mouseX, mouseY)) return false;

        // The host zone is sent as its enum name string.
        String targetZone = target.getHostZone().name();
        int cx = target.getHostX();
        int cy = target.getHostY();
        boolean rotated = draggedItem.getItem().isRotated();

        int targetCorpseEntityId = resolveTargetCorpseEntityId(targetZone);
        net.minecraft.core.BlockPos targetContainerPos = resolveTargetContainerPos(targetZone);

        switch (dragSource) {
            case RIG -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(new syvilor.network.grid.MoveRigItemIntoContainerPacket(draggedItem.getGridX(), draggedItem.getGridY(), targetZone, cx, cy, rotated, targetCorpseEntityId, targetContainerPos));
            case BACKPACK -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(new syvilor.network.grid.MoveBackpackItemIntoContainerPacket(draggedItem.getGridX(), draggedItem.getGridY(), targetZone, cx, cy, rotated, targetCorpseEntityId, targetContainerPos));
            case POUCH -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(new syvilor.network.grid.MovePouchItemIntoContainerPacket(draggedItem.getGridX(), draggedItem.getGridY(), targetZone, cx, cy, rotated, targetCorpseEntityId, targetContainerPos));
            case POCKET -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(new syvilor.network.grid.MovePocketItemIntoContainerPacket(draggedPocketSlot, targetZone, cx, cy, rotated, targetCorpseEntityId, targetContainerPos));
            case EQUIPMENT -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(new syvilor.network.grid.MoveEquipItemIntoContainerPacket(draggedEquipmentSlot, targetZone, cx, cy, rotated, targetCorpseEntityId, targetContainerPos));
            case CONTAINER -> {
                net.minecraft.core.BlockPos sourceContainerPos = resolveSourceContainerPos();
                // A source position equal to BlockPos.ZERO is treated as unresolved. Nothing is
                // sent, and the drag stays active.
                if (sourceContainerPos.equals(net.minecraft.core.BlockPos.ZERO)) return false;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new syvilor.network.grid.MoveContainerItemIntoContainerPacket(sourceContainerPos, draggedItem.getGridX(), draggedItem.getGridY(), targetZone, cx, cy, rotated, targetCorpseEntityId, targetContainerPos));
            }
            case NESTED_CONTAINER -> {
                if (draggedNestedHostZone == null) return false;
                // A drop back into the popup the item came from is sent as a "SELF" move to the
                // target cell. Dropping on the cell it already occupies does nothing and leaves
                // the drag in place.
                boolean samePopup = target.getHostZone() == draggedNestedHostZone
                        && target.getHostX() == draggedNestedHostX
                        && target.getHostY() == draggedNestedHostY;
                if (samePopup) {
                    int[] cell = target.cellAt(mouseX, mouseY, dragOffsetX, dragOffsetY);
                    if (cell == null) return false;
                    if (cell[0] == draggedItem.getGridX() && cell[1] == draggedItem.getGridY()) return false;
                    sendMoveFromNestedContainer("SELF", cell[0], cell[1], -1, -1, "", targetContainerPos, targetCorpseEntityId);
                } else {
                    // A drop into a different popup passes -1 for the cell and identifies the
                    // target only by its host container coordinates.
                    sendMoveFromNestedContainer(targetZone, -1, -1, cx, cy, "", targetContainerPos, targetCorpseEntityId);
                }
            }
            default -> { return false; }
        }

        // Drag state is cleared as soon as the packet is sent, without waiting for the server to
        // reply.
        draggedItem = null;
        dragSource = null;
        draggedEquipmentSlot = null;
        draggedNestedHostZone = null;
        draggedNestedHostX = -1;
        draggedNestedHostY = -1;
        return true;
    }

    protected void sendMoveFromNestedContainer(String targetZone, int targetX, int targetY,
                                               int targetContainerX, int targetContainerY) {
        sendMoveFromNestedContainer(targetZone, targetX, targetY, targetContainerX, targetContainerY, "");
    }

    protected final syvilor.gui.popup.PopupManager popupManager = new syvilor.gui.popup.PopupManager();
    protected syvilor.gui.popup.ContainerPopup draggingPopup;

    private EquipmentSlotType lastPopupClickSlot;
    private long lastPopupClickTime;
    private static final long DOUBLE_CLICK_MS = 300L;

    private int popupSpawnCount = 0;

    /**
     * The host zone and cell of the last single click on a container item. -1 means no click is
     * pending.
     */
    private syvilor.gui.stash.drag.DragSource lastItemPopupZone;
    private int lastItemPopupX = -1;
    private int lastItemPopupY = -1;

    protected static final float POPUP_Z = 1000f;

    private static final int LOAD_BAR_WIDTH = 120;
    private static final int LOAD_BAR_HEIGHT = 6;
    private syvilor.client.screen.tasks.TaskBoardRenderer taskBoard;
    private syvilor.client.screen.hub.panels.HubSkillsPanel skillsPanel;

}
