/*
 * Runs the client-side gear and stash screen. It draws the tab bar, the character's equipment
 * slots, the worn rig, backpack, pockets and pouch, the scrollable stash grid and floating
 * container popups, and turns mouse and key input into server packets that move, split, equip,
 * use, load, repair and sell items. A press in mouseClicked records the grabbed item in
 * draggedItem together with dragSource, the start cell, grab offsets and the pocket, equipment or
 * nested-host fields. Each frame, render and renderBg draw from that shared state, and
 * mouseReleased resolves the drop target in a fixed priority order and then clears the drag
 * fields. The context menu, ammo picker, split, water-use and confirm popups are modal layers that
 * are checked before ordinary drags. The same instance can be embedded in a hub, where
 * configureHubEmbed picks a focused view instead of the tab layout.
 */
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
import com.mojang.blaze3d.systems.RenderSystem;
import syvilor.client.screen.flea.FleaSellPopupScreen;
import syvilor.items.ModItems;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacket;
import syvilor.network.grid.MoveEquipItemIntoContainerPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;
import syvilor.network.grid.MoveStashItemIntoContainerPacket;
import net.minecraft.client.gui.GuiGraphics;
import syvilor.character.CharacterData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.eating.ClientEatingState;
import syvilor.network.grid.QuickMoveFromContainerPacket;
import net.minecraft.core.BlockPos;
import syvilor.client.ClientFirearmHandler;
import syvilor.gui.stash.drag.SplitResult;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.pouch.PouchCell;
import syvilor.items.equipment.rigs.RigCell;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModInstallTarget;
import syvilor.medical.BodyPart;
import syvilor.network.context.UseItemPacket;
import syvilor.network.equipment.MoveEquipToEquipPacket;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacket;
import syvilor.network.equipment.backpack.MoveBackpackToPocketPacket;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacket;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacket;
import syvilor.network.equipment.backpack.MoveFromBackpackPacket;
import syvilor.network.equipment.backpack.MoveInsideBackpackPacket;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacket;
import syvilor.network.equipment.pocket.MoveEquipToPocketPacket;
import syvilor.network.equipment.pocket.MoveFromPocketPacket;
import syvilor.network.equipment.pocket.MoveInsidePocketPacket;
import syvilor.network.equipment.pocket.MovePocketToEquipPacket;
import syvilor.network.equipment.pocket.MoveToPocketPacket;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacket;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacket;
import syvilor.network.equipment.pouch.MoveFromPouchPacket;
import syvilor.network.equipment.pouch.MoveInsidePouchPacket;
import syvilor.network.equipment.pouch.MovePocketToPouchPacket;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacket;
import syvilor.network.equipment.pouch.MovePouchToEquipPacket;
import syvilor.network.equipment.pouch.MovePouchToPocketPacket;
import syvilor.network.equipment.pouch.MovePouchToRigPacket;
import syvilor.network.equipment.pouch.MoveRigToPouchPacket;
import syvilor.network.equipment.pouch.MoveToPouchPacket;
import syvilor.network.equipment.rig.MoveEquipToRigPacket;
import syvilor.network.equipment.rig.MoveFromRigPacket;
import syvilor.network.equipment.rig.MoveInsideRigPacket;
import syvilor.network.equipment.rig.MovePocketToRigPacket;
import syvilor.network.equipment.rig.MoveRigToBackpackPacket;
import syvilor.network.equipment.rig.MoveRigToEquipPacket;
import syvilor.network.equipment.rig.MoveRigToPocketPacket;
import syvilor.network.firearm.LoadMagPacket;
import syvilor.network.firearm.ReloadWithMagPacket;
import syvilor.network.firearm.WeaponModSlotPacket;
import com.mojang.blaze3d.vertex.PoseStack;
import syvilor.client.GuiModelRenderState;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.WeightCalculator;
import syvilor.network.stash.SortStashPacket;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import syvilor.gui.stash.render.TooltipRenderer;
import java.util.Optional;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.gui.context.WeaponModInstallTarget;
import syvilor.network.context.DiscardItemPacket;
import syvilor.network.context.DropItemPacket;
import syvilor.network.equipment.backpack.MoveToBackpackPacket;
import syvilor.network.equipment.rig.MoveToRigPacket;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.repair.RepairItemPacket;
import syvilor.repair.RepairSystem;
import syvilor.client.discovery.ClientItemDiscovery;
import syvilor.client.screen.hub.HubLayout;
import syvilor.items.equipment.EquipmentItem;
import syvilor.network.eating.CancelEatingPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

// Inventory screen
public class StashScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider, PreviewStashDropProvider {

    /**
     * Tabs in declaration order. renderTabBar and handleTabBarClick index Tab.values() by the
     * position in TAB_KEYS, so both must keep the same order, and TAB_KEYS must never be longer
     * than this enum or the lookup throws.
     */
    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    /** Which section of the screen to show inside the Hub embed. FULL = the whole stash tab. */
    public enum StashFocus { FULL, STASH, CHARACTER, HEALTH }

    /**
     * Translation keys for the tab captions, read through tabLabel. Each key is resolved again
     * every time a label is drawn or hit-tested, so a language change shows up on the next frame
     * without rebuilding anything.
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
    /**
     * The tab strip is 22 px tall, matching the literal bounds that renderTabBar and
     * handleTabBarClick use for drawing and for click detection.
     */
    private static final int TAB_BAR_H = 22;
    private static final int QUICK_USE_BAR_TOP_MARGIN = 52;
    /**
     * Resolves the caption for one tab through Component.translatable. An index outside TAB_KEYS
     * throws ArrayIndexOutOfBoundsException, so callers loop only over TAB_KEYS.length.
     */
    private static String tabLabel(int index) {
        return Component.translatable(TAB_KEYS[index]).getString();
    }

    /**
     * A standalone screen opens on GEAR. The active tab decides what renderBg draws and which
     * branches of mouseClicked and mouseScrolled run; when embedded, stashFocus takes over for the
     * non-FULL views.
     */
    private Tab activeTab = Tab.GEAR;
    // Non-null when embedded in the hub.
    private HubEmbedSettings embed;
    /**
     * Only read while embed is non-null. FULL falls through to the tab-based layout in renderBg;
     * STASH, CHARACTER and HEALTH each draw a single reduced view and return early.
     */
    private StashFocus stashFocus = StashFocus.FULL;
    /**
     * Item currently held by the cursor, or null when nothing is dragged. Nearly every input
     * handler tests it first, and each drop path in mouseReleased sets it back to null together
     * with dragSource before returning.
     */
    private PlacedItem draggedItem;

    // Stash bounds
    private static final int STASH_X = 605;
    /**
     * Top edge of the stash grid. Many methods repeat 605 and 50 as literals for hit tests and
     * drawing, so moving the grid means changing those literals as well as these constants.
     */
    private static final int STASH_Y = 50;
    /**
     * Grid cell the stash drag started from, as returned by StashClickHandler. Stash-source
     * packets and HandleRigDrop use these values, not draggedItem's current position, to name the
     * item being moved.
     */
    private int dragStartX;
    private int dragStartY;
    /**
     * Cell offset of the grab point inside the dragged item. It is subtracted from the cursor cell
     * so the item lands where it was held; popup and non-stash pickups reset it to 0, and the R
     * key rewrites it when the item rotates.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Number of stash columns. With 30 px cells the grid is 330 px wide, so its right edge sits at
     * 605 + 330 = 935, the literal used by drop, ghost and mask code.
     */
    private static final int STASH_COLS = 11;
    // Stash viewport height is capped to 12 rows; the grid scrolls when the
    // content has more rows than fit the viewport.
    private static final int STASH_MAX_VISIBLE_ROWS = 12;
    /**
     * Pixel size of one grid cell. Cell coordinates are derived everywhere as (mouse - origin) /
     * 30 with integer division, so x 634 gives column (634 - 605) / 30 = 0 and x 635 gives column
     * 1.
     */
    private static final int SLOT_SIZE = 30;
    /**
     * Index of the top visible stash row. Hit tests add it to the viewport row under the cursor to
     * get a stash row, and clampStashScroll keeps it within 0..getMaxStashScroll().
     */
    private int stashScroll = 0;

    /**
     * Public query for whether the cursor currently holds an item.
     */
    public boolean hasDraggedItem() {
        return draggedItem != null;
    }

    // Binds the dragged item to a quick-use hotbar slot; the drag ends when the binding succeeds.
    public boolean bindDraggedToHotbarSlot(int hotbarSlot) {
        // A negative slot means the cursor is not over the hotbar. bindSlot receives the source
        // zone, the item's grid cell and the pocket slot rather than the stack itself.
        if (draggedItem != null && dragSource != null && hotbarSlot >= 0) {
            boolean moved = QuickUseHotbarRenderer.bindSlot(hotbarSlot, dragSource, draggedItem.getGridX(),
                    draggedItem.getGridY(), draggedPocketSlot);
            // Only a successful bind ends the drag and resets every drag field. On failure the
            // item stays held and mouseReleased goes on to try the other drop targets.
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

    /**
     * Declared stash height, without rows added by items that reach past it. Used as the row limit
     * for first-empty-spot searches and as the denominator for the scrollbar knob size.
     */
    private static int getTotalRows() {
        return ClientPlayerData.getStash().getStash().getHeight();
    }

    // Rows spanned by the stash grid, extended by any item that reaches below it.
    private static int getContentRows() {
        // Starts at the declared height and grows to the lowest edge of any item. With a 20-row
        // stash and an item at row 19 that is 3 cells tall, 19 + 3 = 22 rows are returned, so the
        // scroll range can reach the overhanging part.
        GridInventory stash = ClientPlayerData.getStash().getStash();
        int rows = stash.getHeight();
        for (PlacedItem item : stash.getItems()) {
            rows = Math.max(rows, item.getGridY() + item.getItem().getHeight());
        }
        return rows;
    }

    // How many rows can be scrolled through when the content overflows the viewport.
    private static int getScrollableRows() {
        // Returns the content row count unchanged; getVisibleStashRows and getMaxStashScroll both
        // go through it, so changing what counts as scrollable only needs this one method.
        return getContentRows();
    }

    private int getVisibleStashRows() {
        // Caps the viewport at 12 rows. A stash with 8 content rows shows all 8 rows, gets a 240
        // px viewport and has nothing to scroll.
        return Math.min(STASH_MAX_VISIBLE_ROWS, getScrollableRows());
    }

    private int getStashViewportHeight() {
        // Pixel height of the stash viewport; 12 visible rows give 12 * 30 = 360 px.
        return getVisibleStashRows() * SLOT_SIZE;
    }

    private int getStashGridRight() {
        // Right edge for the item scissor: 605 + 11 * 30 + 1 = 936, one pixel past the last column
        // so the grid's right border line at x 935 is not clipped.
        return STASH_X + STASH_COLS * SLOT_SIZE + 1;
    }

    private int getStashGridBottom() {
        // Bottom of the visible stash grid in screen pixels, derived from the viewport height;
        // with 8 visible rows it is 50 + 240 = 290.
        return STASH_Y + getStashViewportHeight();
    }

    // Scissor clips item icons and quantity text to the scrollable grid viewport.
    private int getStashItemScissorTop() {
        // The clip starts at STASH_Y, at 50.
        return STASH_Y;
    }

    private int getStashItemScissorBottom() {
        // With 12 visible rows the grid bottom is 410, so the clip ends at 410.
        return getStashGridBottom();
    }

    private final List<PlacedItem> items = new ArrayList<>();
    /**
     * Set when a pickup happens with Ctrl held. On release, a near-stationary release counts as a
     * click and quick-moves the item, otherwise a drop on a valid target opens the split popup
     * instead of moving the whole stack.
     */
    private boolean splitMode = false;
    // Split drag anchor and its threshold.
    private double splitDragStartScreenX;
    private double splitDragStartScreenY;
    /**
     * A release closer than 6 px on both axes to the press point counts as a click. Moving 4 px
     * right and 2 px down quick-moves the item, while moving 6 px in either direction is treated
     * as a drag.
     */
    private static final int SPLIT_DRAG_THRESHOLD = 6; // px

    // Right panel scroll. Separate from the stash grid's own scrolling.
    private static final int MAX_RIGHT_PANEL_SCROLL = 260;

    /**
     * The right panel spans x 300..590. Scissor, scrolling and hit tests elsewhere repeat these
     * bounds as literals, so the constants and literals must be kept in step.
     */
    private static final int RIGHT_PANEL_X = 300;
    private static final int RIGHT_PANEL_Y = 20;
    private static final int RIGHT_PANEL_W = 290;
    // Embedded panels follow the window height, clamped to 300..500.
    private int computePanelHeight() {
        if (embed != null) {
            // A 400 px window gives 400 - 40 = 360. A 260 px window gives 220, raised to the 300
            // floor, and a 700 px window gives 660, cut to the 500 ceiling.
            return Math.min(500, Math.max(300, height - 40));
        }
        // A standalone screen uses a fixed 500 px panel height whatever the window size;
        // getRightPanelBottom limits it to the window afterwards.
        return 500;
    }

    // Panel bounds
    private static final int PANEL_X = 450;
    private static final int PANEL_Y = 30;
    private static final int PANEL_WIDTH = 220;
    private static final int PANEL_HEIGHT = 620;

    /**
     * Right panel content starts 50 px below its top, at y 70, the same top used by its scissor,
     * its scrollbar and the right-panel scroll hit area.
     */
    private static final int RIGHT_PANEL_CONTENT_Y = RIGHT_PANEL_Y + 50;
    /**
     * Static, so the offset survives closing and reopening the screen and is shared by every
     * StashScreen instance; clampRightPanelScroll brings it back into range when the content
     * height has changed.
     */
    private static int rightPanelScroll = 0; // Shared scroll for the right panel
    /**
     * Pocket index of a pocket-source drag, or -1. Pocket packets name the item by this index
     * instead of grid coordinates, and pickups read it from the hover detector.
     */
    private int draggedPocketSlot = -1;

    private int getRightPanelBottom() {
        // Bottom of the right panel, limited to the window height so a short window does not draw
        // or scroll past its lower edge.
        return Math.min(height, RIGHT_PANEL_Y + computePanelHeight());
    }

    private int getRightPanelViewportHeight() {
        // Floors the viewport at 60 px so the scrollbar track keeps a usable height even when the
        // window is barely taller than the content top at y 70.
        return Math.max(60, getRightPanelBottom() - RIGHT_PANEL_CONTENT_Y);
    }

    private int getRightPanelContentBottom() {
        // Starting from the panel bottom plus MAX_RIGHT_PANEL_SCROLL means getMaxRightPanelScroll
        // returns at least 260. The pouch floor and the slot loop can only raise the bottom
        // further.
        int bottom = getRightPanelBottom() + MAX_RIGHT_PANEL_SCROLL;
        bottom = Math.max(bottom, RendererY.getPouchContentTopY() + 70);
        for (CharacterSlot slot : RIGHT_PANEL_SLOTS) {
            int slotBottom;
            // The backpack and pouch sit below content whose height varies, so their bottoms come
            // from RendererY offsets instead of the slot's fixed y; other slots use their declared
            // y plus height.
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
        // How far the content extends past the visible panel bottom, or 0 when it all fits; both
        // the scroll clamp and the scrollbar use this.
        return Math.max(0, getRightPanelContentBottom() - getRightPanelBottom());
    }

    private void clampRightPanelScroll() {
        // Keeps rightPanelScroll in 0..max. It is called before drawing the scrollbar and after
        // each wheel step, because equipping or removing containers changes the maximum.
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
    
    // ===== Helpers (delegate to focused classes) =====
    private final HandleRigDrop handleRigDrop = new HandleRigDrop();
    /**
     * Each helper below is created once per screen and kept for its lifetime. State objects such
     * as split, waterUse, contextMenu, ammoPicker and confirmPopup hold the modal layers that
     * mouseClicked checks before starting drags.
     */
    private final StashDragHandler dragHandler = new StashDragHandler();
    private final StashSplitHandler splitHandler = new StashSplitHandler();
    private final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();
    private final StashRenderer renderer = new StashRenderer();
    private final VitalsHudRenderer vitalsHud = new VitalsHudRenderer();
    private final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    private final CharacterRenderer characterRenderer = new CharacterRenderer();
    private final StashClickHandler clickHandler = new StashClickHandler();
    private final SplitPopupRenderer splitPopupRenderer = new SplitPopupRenderer();
    /**
     * Split popup state. split.begin stores the source and target zone, both cells, the pocket
     * slot and the starting amount; while it is active it takes clicks, wheel steps and Enter
     * ahead of drag handling.
     */
    private final StashSplitState split = new StashSplitState();
    private final WaterUsePopupRenderer waterUseRenderer = new WaterUsePopupRenderer();
    /**
     * State of the water-use popup that USE_SINGLE opens for items that are neither food nor one
     * of the listed medical items.
     */
    private final WaterUseState waterUse = new WaterUseState();
    /**
     * Holds the item, stack, source and action list of the right-click menu. executeContextAction
     * reads them after a click picks an action, so they must stay unchanged until the action has
     * run.
     */
    private final ContextMenuState contextMenu = new ContextMenuState();
    private final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();
    /**
     * State of the ammo picker opened by LOAD_MAG. It keeps the magazine's source and the list of
     * ammo options until the player picks one or closes it.
     */
    private final AmmoPickerState ammoPicker = new AmmoPickerState();
    private final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();
    /**
     * Yes/no dialog whose confirm callback runs the packet send that DISCARD and REPAIR defer
     * until the player agrees.
     */
    private final ConfirmPopupState confirmPopup = new ConfirmPopupState();

/**
 * Runs the chosen action against the item captured when the menu opened, addressed through the
 * stored source location rather than by stack identity. Each case turns that location into a
 * packet, a popup or another screen.
 */
private void executeContextAction(ContextAction action) {
        ContextItemSource ci;
        ci = contextMenu.getSource();
        switch (action) {
            case OPEN -> {
                // Items inside a popup are opened through their host container's zone and cell.
                // Pockets pass the pocket index as host x and 0 as host y, which is how
                // getHostContainerItem reads pocket hosts.
                if (ci.source() == DragSource.NESTED_CONTAINER && ci.nestedHostZone() != null) {
                    openPopupForContainer(ci.nestedHostZone(), ci.nestedHostX(), ci.nestedHostY(), contextMenu.getStack());
                } else if (canOpenContainerFromContext(contextMenu.getStack(), ci.source())) {
                    int hostX = ci.source() == DragSource.POCKET ? ci.pocketSlot() : ci.gridX();
                    int hostY = ci.source() == DragSource.POCKET ? 0 : ci.gridY();
                    openPopupForContainer(ci.source(), hostX, hostY, contextMenu.getStack());
                }
            }

            // Installs the stack through WeaponModInstallTarget, using the source location
            // captured with the menu.
            case INSTALL -> WeaponModInstallTarget.install(contextMenu.getStack(), ci);

            case DISCARD -> {
                // The item name is upper-cased only for the prompt. The packet is built inside a
                // lambda and sent only when the confirm popup's yes is clicked; the source is
                // captured now, so it still names the original slot after the menu closes.
                String itemName = ItemDiscoveryScreenHandler.displayNameString(contextMenu.getStack()).toUpperCase();
                confirmPopup.open("DISCARD " + itemName + "?", () ->
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new DiscardItemPacket(ci.source(),
                                        ci.gridX(),
                                        ci.gridY(),
                                        ci.pocketSlot(),
                                        ci.equipmentSlot(),
                                        ci.hostZoneName(),
                                        ci.nestedHostX(),
                                        ci.nestedHostY())));
            }

            case SPLIT -> {
                PlacedItem item = contextMenu.getItem();
                // The popup starts at half the maximum, at least 1: a max of 7 starts at 3, and a
                // max of 1 opens nothing. Source and target are the same cell, since a split from
                // the menu has no drop location.
                int max = split.getMaxAmountFor(item);
                if (max > 1) {
                    StashSplitState.SplitTarget tgt = toSplitTarget(ci.source());
                    split.begin(item, tgt, tgt,
                            (ci.source() == DragSource.POCKET ? ci.pocketSlot() : ci.gridX()), ci.gridY(),
                            (ci.source() == DragSource.POCKET ? ci.pocketSlot() : ci.gridX()), ci.gridY(), ci.pocketSlot(),
                            Math.max(1, max / 2));
                }
            }

            case EQUIP -> {
                PlacedItem item = contextMenu.getItem();
                // Prefers the first valid slot that is currently empty and falls back to the
                // item's primary slot type. When every valid slot is occupied, the primary type is
                // still used, and the server receives the move into an occupied slot.
                if (item.getItem().getStack().getItem() instanceof syvilor.items.equipment.EquipmentItem eq) {
                    EquipmentSlotType targetSlot = eq.getValidSlots().stream()
                            .filter(s -> {
                                var d = syvilor.character.data.ClientPlayerData.getCharacter().getSlot(s);
                                return d != null && d.isEmpty();
                            })
                            .findFirst()
                            .orElseGet(eq::getSlotType);
                    // Stash items equip locally through equipmentHandler with the matching
                    // CHARACTER_SLOTS entry. Worn grids and pockets send their own move packet,
                    // and any other source falls through the switch without action.
                    switch (ci.source()) {
                        case STASH -> {
                            CharacterSlot matchedSlot = CHARACTER_SLOTS.stream()
                                    .filter(s -> s.type() == targetSlot)
                                    .findFirst()
                                    .orElse(null);
                            if (matchedSlot != null) equipmentHandler.equip(matchedSlot, item);
                        }
                        // Worn grids name the item by its cell and pockets by slot index; the
                        // server equips it into targetSlot.
                        case RIG -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new MoveRigToEquipPacket(ci.gridX(), ci.gridY(), targetSlot));
                        case BACKPACK -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new MoveBackpackToEquipPacket(ci.gridX(), ci.gridY(), targetSlot));
                        case POUCH -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new MovePouchToEquipPacket(ci.gridX(), ci.gridY(), targetSlot));
                        case POCKET -> net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new MovePocketToEquipPacket(ci.pocketSlot(), targetSlot));
                    }
                }
            }

            case USE -> {
                // Food uses every remaining portion, and anything else sends 99 as the amount.
                int useAmount = getFoodUseAmountForContext(true);
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new UseItemPacket(ci.source(), ci.gridX(), ci.gridY(),
                                ci.pocketSlot(), ci.equipmentSlot(), true, useAmount));
                PlacedItem useItem = contextMenu.getItem();
                // After the request, a consumable keeps the screen open, while any other used item
                // closes it by setting the screen to null.
                boolean isConsumable = useItem != null && syvilor.event.EatingHandler.isConsumable(useItem.getItem().getStack());
                if (!isConsumable) minecraft.setScreen(null);
            }

            case USE_SINGLE -> {
                PlacedItem useSingleItem = contextMenu.getItem();
                if (useSingleItem != null) {
                    // Food uses one portion. The listed medkits, drugs, balms, splints, bandages,
                    // tourniquet and hemostat are sent with the use-all flag and amount 99.
                    // Anything else goes to the water-use popup below.
                    if (syvilor.event.EatingHandler.isFoodConsumable(useSingleItem.getItem().getStack())) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new UseItemPacket(ci.source(), ci.gridX(), ci.gridY(),
                                        ci.pocketSlot(), ci.equipmentSlot(), false, 1));
                    } else if (useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.SalewaMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.CarFirstAidKitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.Ai2MedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.IfakMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.AfakMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.GrizzlyMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.CmsMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof syvilor.items.medical.Surv12Item
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.ANALGIN.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.AUGMENTIN.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.IBUPROFEN.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.VASELINE_BALM.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.GOLDENSTAR_BALM.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.SPLINT.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.ALUMINUM_SPLINT.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.TIGZRESQ_SPLINT.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.BANDAGE.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.ARMY_BANDAGE.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.TOURNIQUET.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.HEMOSTAT.get())
                            || useSingleItem.getItem().getStack().is(syvilor.items.ModItems.CALOK_B.get())) {
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new UseItemPacket(ci.source(), ci.gridX(), ci.gridY(),
                                        ci.pocketSlot(), ci.equipmentSlot(), true, 99));
                    } else {
                        // The water-use popup takes over with the item and its location. The
                        // packet is sent later, when that popup is confirmed.
                        waterUse.begin(useSingleItem, ci.source(), ci.gridX(), ci.gridY(),
                                ci.pocketSlot(), ci.equipmentSlot());
                    }
                }
            }

            case DROP -> {
                // Drops the item from its source location; the container position carried by the
                // source goes with it.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new DropItemPacket(ci.source(), ci.gridX(), ci.gridY(),
                                ci.pocketSlot(), ci.equipmentSlot(), ci.containerPos()));
            }

            case RELOAD -> {
                // The client handler decides first whether a reload may start, told whether the
                // weapon sits in the active weapon slot. The packet is only sent when it returns
                // true.
                boolean isActiveWeapon = ci.source() == DragSource.EQUIPMENT
                        && ci.equipmentSlot() == syvilor.character.data.ClientPlayerData.getCharacter().getActiveWeaponSlot();
                if (ClientFirearmHandler.triggerReloadFromInventory(contextMenu.getStack(), isActiveWeapon)) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new ReloadPacket(ci.source(), ci.gridX(), ci.gridY(),
                                    ci.pocketSlot(), ci.equipmentSlot()));
                }
            }

            case DETACH_MAG -> {
                // The client-side detach is started with the source's equipment slot before the
                // packet is sent.
                ClientFirearmHandler.triggerDetachFromInventory(ci.equipmentSlot());
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new DetachMagPacket(ci.source(), ci.gridX(), ci.gridY(),
                                ci.pocketSlot(), ci.equipmentSlot()));
            }

            case LOAD_MAG -> openAmmoPicker(ci);

            case UNLOAD -> {
                // This packet takes the source as its enum ordinal instead of the enum value,
                // unlike the neighbouring item packets.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new UnloadMagPacket(ci.source().ordinal(), ci.gridX(), ci.gridY(), ci.pocketSlot(), ci.equipmentSlot()));
            }

            case REPAIR -> {
                ItemStack repairStack = contextMenu.getStack();
                // Cost and new durability ceiling are computed locally only for the prompt text: a
                // ceiling of 0.85 shows as 85%. The repair packet itself waits for confirmation.
                int cost = RepairSystem.repairCost(repairStack);
                int newMaxPct = Math.round(RepairSystem.ceilingAfterRepair(repairStack) * 100.0F);
                confirmPopup.open("REPAIR FOR " + cost + " RUB? (MAX -> " + newMaxPct + "%)", () ->
                        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                                new RepairItemPacket(ci.source(), ci.gridX(), ci.gridY(), ci.pocketSlot(), ci.equipmentSlot())));
            }

            case SELL -> {
                // Stash items open the flea sell screen directly. Items in a stash-hosted popup
                // and items in worn gear first need a free stash cell, handled by the helpers
                // below.
                if (ci.source() == DragSource.STASH) {
                    // dialogParent makes the sell screen return to the hub when embedded,
                    // otherwise to this screen.
                    minecraft.setScreen(new syvilor.client.screen.flea.FleaSellPopupScreen(
                            dialogParent(), ci.gridX(), ci.gridY()));
                } else if (ci.source() == DragSource.NESTED_CONTAINER && ci.nestedHostZone() == DragSource.STASH
                        && contextMenu.getItem() != null) {
                    sellFromNestedContainer(ci, contextMenu.getItem());
                } else if (contextMenu.getItem() != null) {
                    sellFromGear(ci, contextMenu.getItem());
                }
            }

            case INSPECT -> PreviewManager.open(contextMenu.getStack(), ci);
        }
    }

    /**
     * Returns 99 when there is no item or it is not food. For food, useAll yields the remaining
     * use count with a floor of 1, and otherwise exactly 1.
     */
    private int getFoodUseAmountForContext(boolean useAll) {
        PlacedItem item = contextMenu.getItem();
        if (item == null) return 99;
        ItemStack stack = item.getItem().getStack();
        if (!syvilor.event.EatingHandler.isFoodConsumable(stack)) return 99;
        return useAll ? Math.max(1, syvilor.event.EatingHandler.getConsumableUses(stack)) : 1;
    }

    // ── Mod install ────────────────────────────────────────────────

    private static boolean canInstallModOn(ItemStack weaponStack, ItemStack modStack) {
        // A mod fits when ModInstallTarget.resolve finds a slot for it on the weapon. The same
        // resolve is called again when the install packet is built.
        return ModInstallTarget.resolve(weaponStack, modStack) != null;
    }

    private static boolean isMagOrLooseRound(ItemStack stack) {
        // True for the magazine item class and for any AmmoItem. This gates the reload-on-drop
        // branch of mouseReleased.
        return stack.getItem() instanceof syvilor.items.firearm.M9A3Mag17Item
                || stack.getItem() instanceof syvilor.items.ammo.AmmoItem;
    }

    private static boolean canReloadWith(ItemStack weapon, ItemStack dragged) {
        // Non-firearms are rejected. A magazine is checked with isCompatibleMagazine, and anything
        // else is asked whether the gun accepts it as loose rounds.
        if (!(weapon.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return false;
        if (dragged.getItem() instanceof syvilor.items.firearm.M9A3Mag17Item)
            return gun.isCompatibleMagazine(dragged);
        return gun.acceptsLooseRound(dragged);
    }

    private void openAmmoPicker(ContextItemSource magSrc) {
        // Nothing opens for a missing or empty stack, or when no compatible ammo was found
        // anywhere scanned. The picker is placed 5 px right of the context menu's anchor.
        ItemStack magStack = contextMenu.getStack();
        if (magStack == null || magStack.isEmpty()) return;
        java.util.List<AmmoPickerState.AmmoOption> options = scanAvailableAmmos(magStack);
        if (options.isEmpty()) return;
        ammoPicker.open(magSrc, options, contextMenu.getAnchorX() + 5, contextMenu.getAnchorY());
    }

    private java.util.List<AmmoPickerState.AmmoOption> scanAvailableAmmos(ItemStack magStack) {
        // Keyed by ammo item in insertion order, so options appear in scan order. Each option
        // keeps the location of the first stack found and sums the counts of later ones: 30 rounds
        // in the stash at (2,3) plus 20 of the same round in the rig become one option at stash
        // (2,3) with count 50.
        java.util.LinkedHashMap<net.minecraft.world.item.Item, AmmoPickerState.AmmoOption> map = new java.util.LinkedHashMap<>();
        // coords carries source code, grid x, grid y and pocket slot. As the calls below pass
        // them, 0 marks the stash, 2 the rig, 3 the backpack and 4 a pocket.
        java.util.function.BiConsumer<ItemStack, int[]> add = (stack, coords) -> {
            if (!syvilor.items.firearm.M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack, stack)) return;
            net.minecraft.world.item.Item key = stack.getItem();
            if (map.containsKey(key)) {
                AmmoPickerState.AmmoOption old = map.get(key);
                // Records are immutable, so the merged option is rebuilt with the new total and
                // the first location.
                map.put(key, new AmmoPickerState.AmmoOption(old.ammoItem(), old.srcId(), old.gridX(), old.gridY(), old.pocketSlot(), old.count() + stack.getCount()));
            } else {
                map.put(key, new AmmoPickerState.AmmoOption(key, coords[0], coords[1], coords[2], coords[3], stack.getCount()));
            }
        };

        // The stash is scanned first, so its stacks become the load source whenever the same ammo
        // also lies elsewhere.
        syvilor.inventory.grid.GridInventory stash = syvilor.character.data.ClientPlayerData.getStash().getStash();
        for (syvilor.inventory.grid.PlacedItem pi : stash.getItems())
            add.accept(pi.getItem().getStack(), new int[]{0, pi.getGridX(), pi.getGridY(), -1});

        syvilor.inventory.equipment.EquipmentSlotData rigData = syvilor.character.data.ClientPlayerData.getCharacter().getSlot(syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG);
        if (rigData != null && !rigData.isEmpty() && rigData.getItem().getItem().getStack().getItem() instanceof syvilor.items.equipment.rigs.RigItem rig) {
            // Rig contents are decoded from the equipped stack with the level's registry access,
            // so this needs minecraft.level to be loaded.
            syvilor.inventory.grid.GridInventory rigInv = syvilor.items.equipment.rigs.RigUtils.getInventory(rigData.getItem().getItem().getStack(), rig.getGridWidth(), rig.getGridHeight(), minecraft.level.registryAccess());
            for (syvilor.inventory.grid.PlacedItem pi : rigInv.getItems())
                add.accept(pi.getItem().getStack(), new int[]{2, pi.getGridX(), pi.getGridY(), -1});
        }

        syvilor.inventory.equipment.EquipmentSlotData bpData = syvilor.character.data.ClientPlayerData.getCharacter().getSlot(syvilor.inventory.equipment.EquipmentSlotType.BACKPACK);
        // Backpack contents are decoded the same way and scanned after the rig.
        if (bpData != null && !bpData.isEmpty() && bpData.getItem().getItem().getStack().getItem() instanceof syvilor.items.equipment.backpack.BackpackItem bp) {
            syvilor.inventory.grid.GridInventory bpInv = syvilor.items.equipment.backpack.BackpackUtils.getInventory(bpData.getItem().getItem().getStack(), bp.getGridWidth(), bp.getGridHeight(), minecraft.level.registryAccess());
            for (syvilor.inventory.grid.PlacedItem pi : bpInv.getItems())
                add.accept(pi.getItem().getStack(), new int[]{3, pi.getGridX(), pi.getGridY(), -1});
        }

        // Pocket indices 0 to 6 are checked; each hit passes 0,0 as the cell and the index as the
        // pocket slot.
        for (int i = 0; i < 7; i++) {
            syvilor.inventory.grid.PlacedItem pi = syvilor.character.data.ClientPlayerData.getCharacter().getPocketInventory().getItem(i);
            if (pi != null) add.accept(pi.getItem().getStack(), new int[]{4, 0, 0, i});
        }

        return new java.util.ArrayList<>(map.values());
    }

    /**
     * The ammo location comes from the chosen option and the magazine location from the source
     * captured when the picker opened. The magazine zone is sent as its DragSource ordinal.
     */
    private void sendLoadSpecificAmmo(AmmoPickerState.AmmoOption opt, ContextItemSource magSrc) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new LoadMagPacket(opt.srcId(), opt.gridX(), opt.gridY(), opt.pocketSlot(),
                        magSrc.source().ordinal(), magSrc.gridX(), magSrc.gridY(), magSrc.pocketSlot()));
    }

    private static StashSplitState.SplitTarget toSplitTarget(DragSource source) {
        // Maps grid zones to split targets. EQUIPMENT, NESTED_CONTAINER and any other source fall
        // back to STASH.
        return switch (source) {
            case STASH -> StashSplitState.SplitTarget.STASH;
            case RIG -> StashSplitState.SplitTarget.RIG;
            case BACKPACK -> StashSplitState.SplitTarget.BACKPACK;
            case POUCH -> StashSplitState.SplitTarget.POUCH;
            case POCKET -> StashSplitState.SplitTarget.POCKET;
            default -> StashSplitState.SplitTarget.STASH;
        };
    }

    /**
     * Used when a stash item is dropped on the rig, backpack or pouch slot icon. If that container
     * is worn, a move with target -1,-1 is sent and true is returned; otherwise false lets
     * mouseReleased keep trying other targets.
     */
    private boolean autoPlaceInContainerIcon(EquipmentSlotType slotType, int stashX, int stashY, PlacedItem item) {
        // The current rotation is forwarded so the server places the item in the same orientation
        // it was held.
        boolean rotated = item.getItem().isRotated();
        if (slotType == EquipmentSlotType.TACTICAL_RIG) {
            EquipmentSlotData rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot != null && !rigSlot.isEmpty()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new MoveToRigPacket(stashX, stashY, -1, -1, rotated));
                return true;
            }
            return false;
        }
        if (slotType == EquipmentSlotType.BACKPACK) {
            EquipmentSlotData bpSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
            if (bpSlot != null && !bpSlot.isEmpty()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new MoveToBackpackPacket(stashX, stashY, -1, -1, rotated));
                return true;
            }
            return false;
        }
        if (slotType == EquipmentSlotType.POUCH) {
            EquipmentSlotData pouchSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
            if (pouchSlot != null && !pouchSlot.isEmpty()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new MoveToPouchPacket(stashX, stashY, -1, -1, rotated));
                return true;
            }
            return false;
        }
        return false;
    }

    // ── Scrollbar ─────────────────────────────────────────────────
    private void renderRightPanelScrollbar(GuiGraphics g) {
        // Clamps first so a shrunken content height cannot leave the thumb past the track. With a
        // 600 px window the viewport is 450 px; if the content bottom comes to 780, maxScroll is
        // 260, content height max(450, 710) = 710, and the thumb max(40, 450 * 450 / 710) = 285
        // px.
        clampRightPanelScroll();
        int barX = 574;
        int barY = 70;
        int barHeight = getRightPanelViewportHeight();
        g.fill(barX, barY, barX + 6, barY + barHeight, 0xFF202020);
        // The dark track is drawn even when nothing scrolls. The thumb only appears when maxScroll
        // is positive, which also keeps the division below off a zero range.
        int maxScroll = getMaxRightPanelScroll();
        if (maxScroll <= 0) return;
        int contentHeight = Math.max(getRightPanelViewportHeight(),
                getRightPanelContentBottom() - 70);
        int thumbHeight = Math.max(40, getRightPanelViewportHeight() * barHeight / contentHeight);
        // The thumb moves over barHeight minus its own height: continuing the example, at full
        // scroll 260 it sits at 70 + 260 * 165 / 260 = 235.
        int thumbY = barY + rightPanelScroll * (barHeight - thumbHeight) / Math.max(1, maxScroll);
        g.fill(barX, thumbY, barX + 6, thumbY + thumbHeight, 0xFFFFAA00);
    }

    private boolean isValidEquipSwap(CharacterSlot slot, PlacedItem item) {
        // Asks EquipmentCompatibility whether the item may go into that slot. Drop code uses a
        // false answer to send the item into the worn container behind the slot icon instead.
        return slot != null && syvilor.gui.equipment.EquipmentCompatibility
                .canEquip(ClientPlayerData.getCharacter(), slot.type(), item);
    }

    private boolean isWorn(EquipmentSlotType type) {
        // True when the slot exists in the client character data and holds an item.
        EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(type);
        return d != null && !d.isEmpty();
    }
    private final ConfirmPopupRenderer confirmPopupRenderer = new ConfirmPopupRenderer();
    /**
     * Created in init because it needs font and minecraft. It is null before init, which
     * mouseScrolled and renderBg check.
     */
    private OverallTabRenderer overallTabRenderer;
    // Hover/highlight detection and client-side container inventory lookup.
    private StashHoverDetector hoverDetector;
    private EquipmentSlotType draggedEquipmentSlot; // paperdoll slot being dragged to nested container
    /** Zone the current drag grabbed the item from. */
    private DragSource dragSource;

    // Container popup windows — multiple can be open at once
    private final PopupManager popupManager = new PopupManager();

    /**
     * Draws popups in list order so later popups paint over earlier ones. The tooltip for the
     * hovered popup item is drawn after every popup, so a later popup frame cannot cover it.
     */
    private void renderPopupsContent(GuiGraphics g, int mouseX, int mouseY) {
        PlacedItem hoveredPopupItem = null;
        for (ContainerPopup popup : popupManager.getPopups()) {
            int x = popup.getX(), y = popup.getY();
            int w = popup.getWidth(), h = popup.getHeight();

            // Body fill, a 16 px title band, light top and left edges and dark bottom and right
            // edges give each popup a bevelled frame.
            g.fill(x, y, x + w, y + h, 0xFF101418);
            g.fill(x, y, x + w, y + 16, 0xFF1C3030);
            g.fill(x, y, x + w, y + 1, 0xFF444444);
            g.fill(x, y, x + 1, y + h, 0xFF444444);
            g.fill(x, y + h - 1, x + w, y + h, 0xFF000000);
            g.fill(x + w - 1, y, x + w, y + h, 0xFF000000);

            g.drawString(font, popup.getTitle(), x + 4, y + 4, 0xFFFFFFFF, false);

            // The close box is the rightmost 16 px of the title band. It turns red when
            // isOverCloseButton reports the cursor over it, the same test mouseClicked uses to
            // close the popup.
            int closeX = x + w - 16;
            boolean closeHovered = popup.isOverCloseButton(mouseX, mouseY);
            g.fill(closeX, y, x + w, y + 16, closeHovered ? 0xFFAA3333 : 0x00000000);
            g.drawString(font, "X", closeX + 5, y + 4, 0xFFFFFFFF, false);

            GridInventory inv = popup.getInventory();
            // A popup whose inventory cannot be resolved keeps its frame and title but draws no
            // cells or items.
            if (inv == null) continue;

            // Rig popups draw the rig's authored slot rectangles, which can span several cells.
            // Other popups draw one 30 px cell for every grid position.
            if (popup.getLayout() != null) {
                for (RigSlot slot : popup.getLayout()) {
                    int cellX = popup.getGridOriginX() + slot.x() * 30;
                    int cellY = popup.getGridOriginY() + slot.y() * 30;
                    StashRenderer.drawSlot(g, cellX, cellY, slot.width() * 30, slot.height() * 30);
                }
            } else {
                for (int gy = 0; gy < inv.getHeight(); gy++) {
                    for (int gx = 0; gx < inv.getWidth(); gx++) {
                        int cellX = popup.getGridOriginX() + gx * 30;
                        int cellY = popup.getGridOriginY() + gy * 30;
                        StashRenderer.drawSlot(g, cellX, cellY, 30, 30);
                    }
                }
            }

            for (PlacedItem placed : inv.getItems()) {
                int cellX = popup.getGridOriginX() + placed.getGridX() * 30;
                int cellY = popup.getGridOriginY() + placed.getGridY() * 30;
                int itemW = placed.getItem().getWidth() * 30;
                int itemH = placed.getItem().getHeight() * 30;
                // Hover highlighting is suppressed while an item is held. If item rectangles
                // overlap, the last one in the list wins.
                boolean hoveredCell = draggedItem == null && popup.isOverGrid(mouseX, mouseY)
                        && mouseX >= cellX && mouseX < cellX + itemW
                        && mouseY >= cellY && mouseY < cellY + itemH;
                if (hoveredCell) hoveredPopupItem = placed;
                StashRenderer.renderInventoryItem(g, placed, cellX, cellY, itemW, itemH, popup.getZone().name(), -1, hoveredCell);
            }
        }

        // The tooltip is skipped while the context menu is open so it does not cover the menu.
        if (hoveredPopupItem != null && !contextMenu.isOpen()) {
            g.renderTooltip(font, TooltipRenderer.buildTooltipLines(hoveredPopupItem.getItem().getStack()),
                    Optional.empty(), mouseX, mouseY);
        }
    }

    private void drawStashScrollbar(GuiGraphics g) {
        // A 30-row stash with no overhang and 12 visible rows has a 360 px bar and maxScroll 18.
        // The knob is max(30, 12 * 360 / 30) = 144 px and travels 216 px, so at scroll 18 its top
        // is 50 + 18 * 216 / 18 = 266.
        clampStashScroll();

        int barX = 936;
        int barY = 50;
        int barWidth = 4;
        int barHeight = getStashViewportHeight();

        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF1A1A1A);

        // The declared height is floored at 1 so an empty grid cannot divide by zero. maxScroll
        // comes from content rows, so it also counts overhanging items.
        int totalRows = Math.max(1, getTotalRows());
        int visibleRows = Math.min(getVisibleStashRows(), totalRows);
        int maxScroll = getMaxStashScroll();
        // With nothing to scroll only the track is shown, and the division by maxScroll below is
        // avoided.
        if (maxScroll <= 0) return;

        int knobHeight = Math.max(30, visibleRows * barHeight / totalRows);
        int track = barHeight - knobHeight;
        int knobY = barY + stashScroll * track / maxScroll;
        g.fill(barX, knobY, barX + barWidth, knobY + knobHeight, 0xFFFFAA00);
    }

    /**
     * Current top row of the stash viewport, exposed for other code that reads or restores the
     * scroll position.
     */
    public int getStashScroll() {
        return stashScroll;
    }

    /**
     * Only floors the value at 0. The upper bound is applied by clampStashScroll on the next
     * drawStash or scrollbar draw.
     */
    public void setStashScroll(int scroll) {
        stashScroll = Math.max(0, scroll);
    }

    /**
     * Content rows minus visible rows, or 0: a 20-row stash with 12 visible rows allows a top row
     * of at most 8.
     */
    private int getMaxStashScroll() {
        return Math.max(0, getScrollableRows() - getVisibleStashRows());
    }

    private void clampStashScroll() {
        // Called before drawing and after wheel steps, so a stash that shrank cannot leave the
        // viewport past its last row.
        stashScroll = Math.max(0, Math.min(stashScroll, getMaxStashScroll()));
    }

    /**
     * Draws the frame in layers after super.render has drawn the background: popups at z 1000,
     * tooltips, the placement ghost, the hotbar, the held item at z 1100, and last the water,
     * split, context, ammo and confirm overlays so the modal layers end on top.
     */
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        // Passes the held stack, or EMPTY when nothing is held, to StashRenderer's highlight state
        // before anything else is drawn this frame.
        StashRenderer.setDraggedForHighlight(draggedItem != null ? draggedItem.getItem().getStack() : ItemStack.EMPTY);

        // Pruning runs before popups are drawn and before hitTest below, so drawing and hover
        // testing see the same popup list.
        popupManager.pruneStale();

        renderPopups(guiGraphics, mouseX, mouseY);

        // Computed once and reused, so every tooltip branch below agrees on whether a popup covers
        // the cursor.
        boolean overPopup = popupManager.hitTest(mouseX, mouseY) != null;
        boolean overHealthPanel = isOverHealthPanel(mouseX);
        // Stash hover is ignored when a popup or the health panel lies under the cursor, and on
        // OVERALL and SKILLS, where the grid is not drawn.
        PlacedItem hovered = (overPopup || overHealthPanel || activeTab == Tab.OVERALL || activeTab == Tab.SKILLS) ? null : hoverDetector.getHoveredItem(mouseX, mouseY, stashScroll, getVisibleStashRows());
        // Right-panel tooltips are only looked up when nothing else is going on: no stash hover,
        // no held item, no split popup, no context menu, not over the health panel or a popup.
        if (activeTab != Tab.OVERALL && activeTab != Tab.SKILLS && hovered == null && draggedItem == null
                && !split.isActive() && !contextMenu.isOpen() && !overHealthPanel && !overPopup) {
            PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem pouchItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
            // When several grids report an item, the rig wins, then the backpack, the pockets and
            // the pouch. Equipment slot tooltips are only tried when none of these is hovered.
            PlacedItem rightPanelHovered = rigItem != null ? rigItem :
                    backpackItem != null ? backpackItem :
                            pocketItem != null ? pocketItem : pouchItem;

            if (rightPanelHovered != null) {
                guiGraphics.renderTooltip(font, TooltipRenderer.buildTooltipLines(
                        rightPanelHovered.getItem().getStack()), Optional.empty(), mouseX, mouseY);
            } else {
                CharacterSlot hoveredSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
                if (hoveredSlot != null) {
                    // An empty equipment slot yields a null item, and no tooltip is shown.
                    PlacedItem equipItem = ClientPlayerData.getCharacter().getSlot(hoveredSlot.type()).getItem();
                    if (equipItem != null) {
                        guiGraphics.renderTooltip(font, TooltipRenderer.buildTooltipLines(
                                equipItem.getItem().getStack()), Optional.empty(), mouseX, mouseY);
                    }
                }
            }
        }

        // Stash item tooltip, suppressed while dragging, splitting or showing the context menu.
        if (hovered != null && draggedItem == null && !split.isActive() && !contextMenu.isOpen()) {
            guiGraphics.renderTooltip(font, TooltipRenderer.buildTooltipLines(
                    hovered.getItem().getStack()), Optional.empty(), mouseX, mouseY);
        }

        // Health panel body-part tooltip.
        if (overHealthPanel && draggedItem == null
                && !split.isActive() && !contextMenu.isOpen() && !overPopup) {
            // Body-part status lines come from the renderer's hit test and are shown only when a
            // part lies under the cursor.
            List<Component> statusLines = bodyPartsRenderer.getStatusTooltipAt(mouseX, mouseY);
            if (statusLines != null) {
                guiGraphics.renderTooltip(font, statusLines, Optional.empty(), mouseX, mouseY);
            }
        }

        // The container screen's own slot tooltip is skipped on OVERALL and while the context menu
        // is open.
        if (!contextMenu.isOpen() && activeTab != Tab.OVERALL) {
            renderTooltip(guiGraphics, mouseX, mouseY);
        }

        renderGhostPlacement(guiGraphics, mouseX, mouseY);

        // The quick-use hotbar is drawn only on GEAR and in the health view.
        if (activeTab == Tab.GEAR || isHealthView()) {
            QuickUseHotbarRenderer.render(guiGraphics, font, width, height);
        }

        // The held item follows the cursor, centred on it, at its cell size in pixels. The rotated
        // flag is passed only for non-square items, where rotation changes the shape.
        if (draggedItem != null) {
            int w = draggedItem.getItem().getWidth() * 30;
            int h = draggedItem.getItem().getHeight() * 30;
            PoseStack pose = guiGraphics.pose();
            pose.pushPose();
            float scale = Math.min(w, h) / 18.0f;
            float iconSize = 16.0f * scale;
            // Translated to z 1100, above popups at z 1000, so the held item is never hidden under
            // a popup.
            pose.translate(0.0f, 0.0f, 1100.0f);
            // Translucent dark backing behind the held item's icon.
            guiGraphics.fill(mouseX - w / 2, mouseY - h / 2, mouseX + w / 2, mouseY + h / 2, 0x88202020);
            StashRenderer.renderGridItem(guiGraphics, draggedItem.getItem().getStack(),
                    mouseX - w / 2, mouseY - h / 2, w, h,
                    draggedItem.getItem().isRotated() && draggedItem.getItem().getWidth() != draggedItem.getItem().getHeight());
            pose.popPose();
        }

        if (waterUse.isActive()) {
            waterUseRenderer.render(guiGraphics, font, width, height, waterUse);
        }

        if (split.isActive()) {
            splitPopupRenderer.render(guiGraphics, font, width, height,
                    split.getItem(), split.getAmount(), split.getMaxAmount());
        }

        // Hover indices for the context menu and ammo picker are refreshed from the cursor every
        // frame just before they are drawn.
        if (contextMenu.isOpen()) {
            int ctxHovered = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            contextMenu.setHoveredIndex(ctxHovered);
            contextMenuRenderer.render(guiGraphics, font, contextMenu, width, height);
        }

        if (ammoPicker.isOpen()) {
            int apHovered = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
            ammoPicker.setHoveredIndex(apHovered);
            ammoPickerRenderer.render(guiGraphics, font, ammoPicker, width, height);
        }

        // Called every frame; whether anything shows depends on the popup state passed in.
        confirmPopupRenderer.render(guiGraphics, font, confirmPopup, width, height);
    }

    // The popup currently being dragged by its title bar.
    private ContainerPopup draggingPopup;
    // Fractional popup drag movement not yet applied as whole pixels.
    private double popupDragRemX, popupDragRemY;

    // Last slot click — used to detect double-click on popup-opening equipment slots.
    private EquipmentSlotType lastPopupClickSlot;
    /**
     * Time of the last arming click. tryOpenNestedContainerPopup reads and writes the same field,
     * so the equipped-slot and grid-item double-click checks share this timer.
     */
    private long lastPopupClickTime;
    /**
     * Largest gap between two clicks that still counts as a double-click.
     */
    private static final long DOUBLE_CLICK_MS = 300;

    // Each opened popup cascades by this much so they don't stack directly on top of
    // each other. Wraps every 6 spawns so popups stay roughly on-screen.
    private int popupSpawnCount = 0;

    // Last container cell clicked, for double-click-to-open detection.
    private DragSource lastItemPopupZone;
    /**
     * -1 means no cell is armed. The zone, x and y must all match for a second click to open the
     * popup.
     */
    private int lastItemPopupX = -1;
    private int lastItemPopupY = -1;
    
    /**
     * Zone of the container hosting a nested-popup drag, set with draggedNestedHostX and
     * draggedNestedHostY at pickup. sendMoveFromNestedContainer uses all three to locate the
     * item's parent.
     */
    private DragSource draggedNestedHostZone;

    /**
     * Resolves a drop in a fixed order: popup title drag, health panel, hotbar, open nested
     * popups, modal split and water popups, then per-source branches for nested, magazine loading,
     * mod install, reload, pocket, stash, equipment, rig, backpack and pouch drags. The first
     * branch that handles the drop clears the drag fields and returns true.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Check for popup dragging first - always consume the event
        if (draggingPopup != null) {
            // Ending a title-bar drag consumes the release so it cannot also act as an item drop.
            draggingPopup = null;
            return true;
        }

        // Drop onto health figure -> use item (medical)
        if (isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.SALEWA.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.IFAK.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.AFAK.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.GRIZZLY.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.CAR_FIRST_AID_KIT.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.AI2.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.CMS.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.SURV12.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.SPLINT.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.ALUMINUM_SPLINT.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.TIGZRESQ_SPLINT.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.BANDAGE.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.ARMY_BANDAGE.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.TOURNIQUET.get())
            || isOverHealthPanel(mouseX) && draggedItem != null && draggedItem.getItem().getStack().is(ModItems.HEMOSTAT.get())) {
            // The body part is hit-tested with the same origin (30, 35) that the health screen is
            // drawn at. If no part is hit, the held item is released without a packet.
            BodyPart part = bodyPartsRenderer.getBodyPartAt(mouseX, mouseY, 30, 35);
            if (part != null) {
                // Pocket items are named by pocket slot with a 0,0 cell; other sources by their
                // grid cell and -1 for the pocket.
                int gx = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridX();
                int gy = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridY();
                int ps = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
                // The part's ordinal travels in the amount argument of UseItemPacket, with the
                // use-all flag off.
                PacketDistributor.sendToServer(new UseItemPacket(
                        dragSource, gx, gy, ps, null, false, part.ordinal()));
            }
            // Only draggedItem and dragSource are reset here; the other drag fields keep their
            // values until the next pickup overwrites them.
            draggedItem = null; dragSource = null;
            return true;
        }

        // Don't allow drops onto health panel except medical/splint items
        if (isOverHealthPanel(mouseX)) {
            // Any other item released over the health panel is dropped back without a packet, so
            // the left side of the health view accepts no other moves.
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null; splitMode = false;
            return true;
        }

        // The hotbar is not hit-tested on OVERALL. A release over a slot binds the held item and
        // ends the drag when binding succeeds; otherwise resolution continues.
        int hotbarSlot = activeTab == Tab.OVERALL
                ? -1
                : QuickUseHotbarRenderer.hotbarSlotAt(width, height, mouseX, mouseY);
        if (hotbarSlot >= 0 && bindDraggedToHotbarSlot(hotbarSlot)) {
            return true;
        }

        // Each grid lookup receives half the held item's width and height as an offset: 1 for a
        // 3-wide item, 0 when nothing is held.
        RigCell rigCell = hoverDetector.getHoveredRigCell(mouseX, mouseY, rightPanelScroll,
                draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0,
                draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0);
        int[] backpackCell = hoverDetector.getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll,
                draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0,
                draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0);
        PouchCell pouchCell = hoverDetector.getHoveredPouchCell(mouseX, mouseY, rightPanelScroll,
                draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0,
                draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0);
        // -1 when the cursor is over no pocket slot.
        int pocketSlot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);

        // Same half-size offsets, reused for the popup cell lookups below.
        int centerOffX = draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0;
        int centerOffY = draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0;
        
        // An open container popup overrides the hovered cell of its zone
        var rigPopup = popupManager.findByZone(DragSource.RIG);
        if (rigPopup != null) {
            // cellAt returns null when the cursor is outside that popup's grid, in which case the
            // panel cell found above is kept.
            int[] c = rigPopup.cellAt(mouseX, mouseY, centerOffX, centerOffY);
            if (c != null) rigCell = new RigCell(c[0], c[1]);
        }
        
        var backpackPopup = popupManager.findByZone(DragSource.BACKPACK);
        if (backpackPopup != null) {
            int[] c = backpackPopup.cellAt(mouseX, mouseY, centerOffX, centerOffY);
            if (c != null) backpackCell = c;
        }
        
        var pouchPopup = popupManager.findByZone(DragSource.POUCH);
        if (pouchPopup != null) {
            int[] c = pouchPopup.cellAt(mouseX, mouseY, centerOffX, centerOffY);
            if (c != null) pouchCell = new PouchCell(c[0], c[1]);
        }
        
        // Check if mouse is over any open container popup
        if (tryDropIntoOpenPopup(mouseX, mouseY)) return true;

        // Finish water filling/boiling
        if (waterUse.isActive()) { waterUse.stopDragging(); return true; }

        // Finish split mode
        if (split.isActive()) { split.stopDragging(); return true; }

        // Check if we're dragging a grid item
        if (draggedItem == null) return super.mouseReleased(mouseX, mouseY, button);

        // === NESTED_CONTAINER DRAGS ===
        if (dragSource == DragSource.NESTED_CONTAINER && draggedNestedHostZone != null) {
            // Targets are tried in order: equipment slot, pocket, rig, backpack, pouch, then the
            // stash viewport. Inside a grid, a container at the cell receives the item by its own
            // position with -1,-1 as the cell; otherwise the cell itself is the target.
            CharacterSlot nestedTargetSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (nestedTargetSlot != null) {
                // Equipment targets send no cells and name the slot by its enum name.
                sendMoveFromNestedContainer("EQUIPMENT", -1, -1, -1, -1, nestedTargetSlot.type().name());
                clearNestedDrag(); return true;
            }
            if (pocketSlot != -1) {
                sendMoveFromNestedContainer("POCKET", pocketSlot, -1, -1, -1);
                clearNestedDrag(); return true;
            }
            if (rigCell != null) {
                // ContainerDropHelper looks up a container at the rig cell through the hover
                // detector's client grids.
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
                if (nested != null) sendMoveFromNestedContainer("RIG", -1, -1, nested.getGridX(), nested.getGridY());
                else sendMoveFromNestedContainer("RIG", rigCell.x(), rigCell.y(), -1, -1);
                clearNestedDrag(); return true;
            }
            if (backpackCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) sendMoveFromNestedContainer("BACKPACK", -1, -1, nested.getGridX(), nested.getGridY());
                else sendMoveFromNestedContainer("BACKPACK", backpackCell[0], backpackCell[1], -1, -1);
                clearNestedDrag(); return true;
            }
            if (pouchCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) sendMoveFromNestedContainer("POUCH", -1, -1, nested.getGridX(), nested.getGridY());
                else sendMoveFromNestedContainer("POUCH", pouchCell.x(), pouchCell.y(), -1, -1);
                clearNestedDrag(); return true;
            }
            // The stash test uses the raw cursor cell without grab offsets, because nested pickups
            // start with zero offsets. x 605..935 is the eleven-column grid width.
            if (mouseX >= 605 && mouseX < 935 && mouseY >= 50 && mouseY < 50 + getStashViewportHeight()) {
                // Integer cell from the cursor: x 700 gives (700 - 605) / 30 = 3, and stashScroll
                // turns the viewport row into a stash row.
                int stashGx = (int) (mouseX - 605) / 30;
                int stashGy = (int) (mouseY - 50) / 30 + stashScroll;
                // A container under the cursor takes the item inside itself, addressed by its
                // top-left cell, not the cursor cell.
                PlacedItem nested = ClientPlayerData.getStash().getStash().getItemAt(stashGx, stashGy);
                if (nested != null && GroundContainerUtil.isContainer(nested.getItem().getStack()))
                    sendMoveFromNestedContainer("STASH", -1, -1, nested.getGridX(), nested.getGridY());
                else sendMoveFromNestedContainer("STASH", stashGx, stashGy, -1, -1);
                clearNestedDrag(); return true;
            }
            // A nested drag released anywhere else is cancelled without a packet.
            clearNestedDrag();
            return true;
        }

        // === MAGAZINE LOAD-ON-DROP ===
        // Dropping compatible ammo onto an M9A3 magazine in stash/rig/backpack/pouch/pocket loads it.
        if (M9A3Mag17Item.isCompatibleAmmo(draggedItem.getItem().getStack())) {
            // Hover lookups run stash, rig, backpack, pouch, pocket, and the first magazine found
            // becomes the target. In LoadMagPacket, codes 0, 2, 3, 5 and 4 name those zones.
            PlacedItem magTarget = null;
            int magSrc = -1, magGx = 0, magGy = 0, magPocket = -1;
            // Stash hit tests need integer coordinates plus the current scroll and visible rows.
            PlacedItem stashMag = hoverDetector.getHoveredItem((int)mouseX, (int)mouseY, stashScroll, getVisibleStashRows());
            if (stashMag != null && stashMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                magTarget = stashMag; magSrc = 0; magGx = stashMag.getGridX(); magGy = stashMag.getGridY();
            }
            if (magTarget == null) {
                PlacedItem rigMag = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
                if (rigMag != null && rigMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = rigMag; magSrc = 2; magGx = rigMag.getGridX(); magGy = rigMag.getGridY();
                }
            }
            if (magTarget == null) {
                PlacedItem bpMag = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpMag != null && bpMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = bpMag; magSrc = 3; magGx = bpMag.getGridX(); magGy = bpMag.getGridY();
                }
            }
            if (magTarget == null) {
                PlacedItem pouchMag = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchMag != null && pouchMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = pouchMag; magSrc = 5; magGx = pouchMag.getGridX(); magGy = pouchMag.getGridY();
                }
            }
            // Pocket magazines are addressed by slot index only, so their grid cell stays 0,0.
            if (magTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketMag = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketMag != null && pocketMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                        magTarget = pocketMag; magSrc = 4; magPocket = ps;
                    }
                }
            }
            // Compatibility with this particular magazine is checked before sending. An
            // incompatible drop falls through to the mod, reload and move branches below.
            if (magTarget != null && M9A3Mag17Item.isCompatibleAmmoForMagazine(magTarget.getItem().getStack(), draggedItem.getItem().getStack())) {
                // The ammo source is sent as dragSource's ordinal.
                int ammoSrc = dragSource.ordinal();
                // Stash drags name the ammo by the start cell, other grids by the item's own cell,
                // and pocket drags by pocket slot.
                int ammoGx = dragSource == DragSource.STASH ? dragStartX : draggedItem.getGridX();
                int ammoGy = dragSource == DragSource.STASH ? dragStartY : draggedItem.getGridY();
                int ammoPocket = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
                PacketDistributor.sendToServer(new LoadMagPacket(ammoSrc, ammoGx, ammoGy, ammoPocket, magSrc, magGx, magGy, magPocket));
                draggedItem = null; dragSource = null; return true;
            }
        }

        // === WEAPON MOD INSTALL-ON-DROP ===
        // Dropping a weapon mod onto an equipped weapon or a weapon in stash/rig/backpack/pouch/pocket installs it.
        if (ModHost.isInstallable(draggedItem.getItem().getStack())) {
            // The mod's own location is fixed first. Then an equipped weapon under the cursor is
            // preferred, then a weapon in the stash, rig, backpack, pouch or a pocket, in that
            // order.
            int modGx = dragSource == DragSource.STASH ? dragStartX : draggedItem.getGridX();
            int modGy = dragSource == DragSource.STASH ? dragStartY : draggedItem.getGridY();
            int modPocket = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
            ItemStack modStack = draggedItem.getItem().getStack();

            // Any character slot under the cursor is tested; canInstallModOn filters out slots
            // whose item cannot take the mod.
            CharacterSlot hoveredWeapon = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (hoveredWeapon != null) {
                EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(hoveredWeapon.type());
                // An empty slot or a weapon that cannot take this mod skips to the grid candidates
                // below.
                if (weaponSlotData != null && !weaponSlotData.isEmpty() && canInstallModOn(weaponSlotData.getItem().getItem().getStack(), modStack)) {
                    ModInstallTarget target = ModInstallTarget.resolve(weaponSlotData.getItem().getItem().getStack(), modStack);
                    // The equipped weapon is named by slot type with DragSource.EQUIPMENT and zero
                    // cells, the mod by its drag source and location. Both container positions are
                    // BlockPos.ZERO.
                    PacketDistributor.sendToServer(new WeaponModSlotPacket(WeaponModSlotPacket.Action.INSTALL, target.modSlot(), DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO, hoveredWeapon.type(), dragSource, modGx, modGy, modPocket, BlockPos.ZERO, target.hostModSlot()));
                    draggedItem = null; dragSource = null; return true;
                }
            }

            // Holds the first grid weapon found under the cursor that can take the mod, together
            // with its zone and cell.
            PlacedItem weaponTarget = null;
            DragSource weaponSrc = null;
            int weaponGx = 0, weaponGy = 0, weaponPocket = -1;

            // Candidates are checked one zone at a time; each later check runs only while no
            // target is found yet.
            PlacedItem stashGun = hoverDetector.getHoveredItem((int)mouseX, (int)mouseY, stashScroll, getVisibleStashRows());
            if (stashGun != null && canInstallModOn(stashGun.getItem().getStack(), modStack)) {
                weaponTarget = stashGun; weaponSrc = DragSource.STASH; weaponGx = stashGun.getGridX(); weaponGy = stashGun.getGridY();
            }
            if (weaponTarget == null) {
                PlacedItem rigGun = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
                if (rigGun != null && canInstallModOn(rigGun.getItem().getStack(), modStack)) {
                    weaponTarget = rigGun; weaponSrc = DragSource.RIG; weaponGx = rigGun.getGridX(); weaponGy = rigGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                PlacedItem bpGun = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpGun != null && canInstallModOn(bpGun.getItem().getStack(), modStack)) {
                    weaponTarget = bpGun; weaponSrc = DragSource.BACKPACK; weaponGx = bpGun.getGridX(); weaponGy = bpGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                PlacedItem pouchGun = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchGun != null && canInstallModOn(pouchGun.getItem().getStack(), modStack)) {
                    weaponTarget = pouchGun; weaponSrc = DragSource.POUCH; weaponGx = pouchGun.getGridX(); weaponGy = pouchGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketGun = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketGun != null && canInstallModOn(pocketGun.getItem().getStack(), modStack)) {
                        weaponTarget = pocketGun; weaponSrc = DragSource.POCKET; weaponPocket = ps;
                    }
                }
            }
            // The resolved target supplies the mod slot and host mod slot sent to the server; the
            // grid weapon carries a null equipment slot.
            if (weaponTarget != null) {
                ModInstallTarget target = ModInstallTarget.resolve(weaponTarget.getItem().getStack(), modStack);
                PacketDistributor.sendToServer(new WeaponModSlotPacket(
                        WeaponModSlotPacket.Action.INSTALL, target.modSlot(),
                        weaponSrc, weaponGx, weaponGy, weaponPocket, BlockPos.ZERO, null,
                        dragSource, modGx, modGy, modPocket, BlockPos.ZERO, target.hostModSlot()));
                draggedItem = null; dragSource = null; return true;
            }
        }

        // === FIREARM MAGAZINE/LOOSE ROUND RELOAD-ON-DROP ===
        // Dropping a magazine or box of loose rounds onto a firearm instance reloads that specific instance.
        if (isMagOrLooseRound(draggedItem.getItem().getStack())) {
            // The magazine or rounds are located the same way as a mod: stash by start cell, grids
            // by own cell, pockets by slot index.
            int magGx = dragSource == DragSource.STASH ? dragStartX : draggedItem.getGridX();
            int magGy = dragSource == DragSource.STASH ? dragStartY : draggedItem.getGridY();
            int magPocket = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;

            CharacterSlot hoveredWeapon = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (hoveredWeapon != null) {
                EquipmentSlotType weaponType = hoveredWeapon.type();
                // Only the four weapon slot types accept a reload on their slot icon; other slots
                // fall through to the grid checks.
                if (weaponType == EquipmentSlotType.ON_SLING || weaponType == EquipmentSlotType.HOLSTER
                        || weaponType == EquipmentSlotType.ON_BACK || weaponType == EquipmentSlotType.SCABBARD) {
                    EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(weaponType);
                    // The equipped weapon must accept this magazine or these loose rounds before
                    // anything is sent.
                    if (weaponSlotData != null && !weaponSlotData.isEmpty() && canReloadWith(weaponSlotData.getItem().getItem().getStack(), draggedItem.getItem().getStack())) {
                        // The client reload handler is triggered with the slot type before the
                        // packet goes out.
                        ClientFirearmHandler.triggerReloadWithMag(weaponType);
                        PacketDistributor.sendToServer(new ReloadWithMagPacket(dragSource, magGx, magGy, magPocket, weaponType));
                        draggedItem = null; dragSource = null; return true;
                    }
                }
            }

            // Grid weapons are searched in the same zone order as for mods.
            PlacedItem weaponTarget = null;
            DragSource weaponSrc = null;
            int weaponGx = 0, weaponGy = 0, weaponPocket = -1;

            PlacedItem stashGun = hoverDetector.getHoveredItem((int)mouseX, (int)mouseY, stashScroll, getVisibleStashRows());
            if (stashGun != null && canReloadWith(stashGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                weaponTarget = stashGun; weaponSrc = DragSource.STASH; weaponGx = stashGun.getGridX(); weaponGy = stashGun.getGridY();
            }
            if (weaponTarget == null) {
                PlacedItem rigGun = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
                if (rigGun != null && canReloadWith(rigGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = rigGun; weaponSrc = DragSource.RIG; weaponGx = rigGun.getGridX(); weaponGy = rigGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                PlacedItem bpGun = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpGun != null && canReloadWith(bpGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = bpGun; weaponSrc = DragSource.BACKPACK; weaponGx = bpGun.getGridX(); weaponGy = bpGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                PlacedItem pouchGun = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchGun != null && canReloadWith(pouchGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = pouchGun; weaponSrc = DragSource.POUCH; weaponGx = pouchGun.getGridX(); weaponGy = pouchGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketGun = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketGun != null && canReloadWith(pocketGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                        weaponTarget = pocketGun; weaponSrc = DragSource.POCKET; weaponPocket = ps;
                    }
                }
            }
            if (weaponTarget != null) {
                // For a weapon lying in a grid the client handler is triggered with null, and the
                // packet names the weapon by zone, cell and pocket slot.
                ClientFirearmHandler.triggerReloadWithMag(null);
                PacketDistributor.sendToServer(new ReloadWithMagPacket(dragSource, magGx, magGy, magPocket, weaponSrc, weaponGx, weaponGy, weaponPocket, null));
                draggedItem = null; dragSource = null; return true;
            }
        }

        // Character slot under the cursor, if any
        CharacterSlot slot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);

        // === POCKET DRAGS ===
        if (dragSource == DragSource.POCKET) {
            // In split mode a near-stationary release quick-moves the pocket item. Otherwise a
            // stack worth splitting opens the split popup for the first target that can take it:
            // an empty other pocket, the rig, the backpack, the pouch, then the stash.
            if (splitMode) {
                // Click test against the press point, for the example thresholds see
                // SPLIT_DRAG_THRESHOLD.
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.POCKET, 0, 0, draggedPocketSlot);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                // The maximum split amount for the held item; 1 or less means nothing to split.
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    // A pocket target must be a different, empty slot.
                    if (pocketSlot != -1 && pocketSlot != draggedPocketSlot
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.POCKET,
                                draggedPocketSlot, 0, 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (rigCell != null) {
                        // Worn grids are checked with canPlace on the hover detector's client copy
                        // before the popup opens.
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        if (rigInv != null && rigInv.canPlace(draggedItem.getItem(), rigCell.x(), rigCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.RIG,
                                    draggedPocketSlot, 0, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.BACKPACK,
                                    draggedPocketSlot, 0, backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.POUCH,
                                    draggedPocketSlot, 0, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    // Stash split targets subtract the grab offsets, unlike the plain
                    // pocket-to-stash move below, which uses the raw cursor cell.
                    int gridX = (int) (mouseX - 605) / 30 - dragOffsetX;
                    int gridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
                    GridInventory stash = ClientPlayerData.getStash().getStash();
                    // canPlaceIgnoring with null ignores no item, so the whole area must be free.
                    if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.STASH,
                                draggedPocketSlot, 0, gridX, gridY, -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                // A split release with no valid target, or a stack of one, ends the drag without a
                // packet.
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }

            // Dropping on a container slot icon the item cannot be equipped into moves it into
            // that worn container.
            if (slot != null && !isValidEquipSwap(slot, draggedItem) && autoPlaceFromPocket(slot.type(), draggedPocketSlot, draggedItem)) {
                draggedItem = null; dragSource = null; return true;
            }
            // Any other slot hit sends an equip request and leaves validation to the server.
            if (slot != null) {
                PacketDistributor.sendToServer(new MovePocketToEquipPacket(draggedPocketSlot, slot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on another pocket slot — reorder
            if (pocketSlot != -1) {
                // Reorders pockets; dropping on the pocket's own slot also sends both indices.
                PacketDistributor.sendToServer(new MoveInsidePocketPacket(draggedPocketSlot, pocketSlot));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Check if dropping onto a container inside RIG
            if (rigCell != null) {
                // A container under the cursor receives the item inside it, addressed by its own
                // cell, with -1 and BlockPos.ZERO for the inner fields.
                PlacedItem nested = getNestedContainerAt("RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                            draggedPocketSlot, "RIG", nested.getGridX(), nested.getGridY(),
                            draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Check if dropping onto a container inside BACKPACK
            if (backpackCell != null) {
                PlacedItem nested = getNestedContainerAt("BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                            draggedPocketSlot, "BACKPACK", nested.getGridX(), nested.getGridY(),
                            draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            
            // Check if dropping onto a container inside POUCH
            if (pouchCell != null) {
                PlacedItem nested = getNestedContainerAt("POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                            draggedPocketSlot, "POUCH", nested.getGridX(), nested.getGridY(),
                            draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Drop on rig grid with space for the item — move to rig
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                // The rig is the only worn grid checked with fitsInRig before moving.
                PacketDistributor.sendToServer(new MovePocketToRigPacket(draggedPocketSlot, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on backpack grid — move to backpack
            if (backpackCell != null) {
                // Backpack drops are sent without a client-side fit check; the server decides
                // whether the cell takes the item.
                PacketDistributor.sendToServer(new MovePocketToBackpackPacket(draggedPocketSlot, backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pouch grid — move to pouch
            if (pouchCell != null) {
                PacketDistributor.sendToServer(new MovePocketToPouchPacket(draggedPocketSlot, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on stash — check for container first
            int gridX = (int) (mouseX - 605) / 30;
            int gridY = (int) (mouseY - 50) / 30 + stashScroll;
            GridInventory stash = ClientPlayerData.getStash().getStash();
            PlacedItem stashContainer = stash.getItemAt(gridX, gridY);
            // A stash container under the cursor receives the pocket item inside it.
            if (stashContainer != null && GroundContainerUtil.isContainer(stashContainer.getItem().getStack())) {
                PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                        draggedPocketSlot, "STASH", stashContainer.getGridX(), stashContainer.getGridY(),
                        draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on stash grid — move to stash
            if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)
                    || stash.getItemAt(gridX, gridY) != null) {
                // Also sent when the cell is occupied, leaving merging or rejection to the server.
                // When neither test holds, nothing is sent and the drag ends at the bottom of the
                // method.
                PacketDistributor.sendToServer(new MoveFromPocketPacket(draggedPocketSlot, gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
        }

        // === STASH ITEM DRAGS ===
        if (dragSource == DragSource.STASH) {
            // Equip or auto-place if dropped over a slot
            if (slot != null) {
                // An equip attempt comes first. If the slot refuses the item and stands for a worn
                // rig, backpack or pouch, the item is auto-placed into that container instead.
                if (equipmentHandler.equip(slot, draggedItem)) {
                    draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                    return true;
                }
                // The start cell names the item, since stash packets refer to where the drag
                // began.
                if (autoPlaceInContainerIcon(slot.type(), dragStartX, dragStartY, draggedItem)) {
                    draggedItem = null; dragSource = null; return true;
                }
            }

            // Stash split targets are tested in an else-if chain, so only the first grid reported
            // under the cursor is considered even if its check fails.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.STASH, dragStartX, dragStartY, -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    // The rig check runs first; a failing canPlace there still blocks the
                    // backpack, pocket and pouch branches.
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        if (rigInv != null && rigInv.canPlace(draggedItem.getItem(), rigCell.x(), rigCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.STASH, StashSplitState.SplitTarget.RIG,
                                    dragStartX, dragStartY, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    } else if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.STASH, StashSplitState.SplitTarget.BACKPACK,
                                    dragStartX, dragStartY, backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    } else if (pocketSlot != -1) {
                        // Pocket targets must be empty and the item must fit that pocket's size.
                        if (PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                                && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.STASH, StashSplitState.SplitTarget.POCKET,
                                    dragStartX, dragStartY, 0, 0, pocketSlot, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    } else if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.STASH, StashSplitState.SplitTarget.POUCH,
                                    dragStartX, dragStartY, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    } else {
                        // Only with no worn grid under the cursor is the stash itself the split
                        // target, with grab offsets applied.
                        int gridX = (int) (mouseX - 605) / 30 - dragOffsetX;
                        int gridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
                        // splitHandler returns the source and target cells and the starting
                        // amount, or null when the split is not possible.
                        SplitResult result = splitHandler.handleSplit(draggedItem, dragStartX, dragStartY, gridX, gridY, max);
                        if (result != null) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.STASH, StashSplitState.SplitTarget.STASH,
                                    result.sourceX(), result.sourceY(), result.targetX(), result.targetY(), -1, result.amount());
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                }
                // A split release that found nowhere to go ends the drag without a packet.
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }

            // Check if dropping onto a container inside RIG
            if (rigCell != null) {
                // A container in the rig receives the stash item inside it, addressed by the start
                // cell and the container's cell.
                PlacedItem nested = getNestedContainerAt("RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveStashItemIntoContainerPacket(
                            dragStartX, dragStartY, "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated()));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Check if dropping onto a container inside BACKPACK
            if (backpackCell != null) {
                PlacedItem nested = getNestedContainerAt("BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveStashItemIntoContainerPacket(
                            dragStartX, dragStartY, "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated()));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            
            // Check if dropping onto a container inside POUCH
            if (pouchCell != null) {
                PlacedItem nested = getNestedContainerAt("POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveStashItemIntoContainerPacket(
                            dragStartX, dragStartY, "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated()));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Drop on rig grid with space for the item
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                // Rig and backpack drops go through HandleRigDrop, which reports whether it
                // handled the move; false lets resolution continue to the next target.
                boolean result = handleRigDrop.handleRigDrop(rigCell.x(), rigCell.y(), dragStartX, dragStartY, draggedItem.getItem().isRotated());
                if (result) {
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Drop on backpack grid
            if (backpackCell != null) {
                boolean result = handleRigDrop.handleBackpackDrop(backpackCell[0], backpackCell[1], dragStartX, dragStartY, draggedItem.getItem().isRotated());
                if (result) {
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Drop on pocket — move to pocket
            if (pocketSlot != -1) {
                // Sent without a client fit check; the server decides whether the stash item fits
                // the pocket.
                PacketDistributor.sendToServer(new MoveToPocketPacket(dragStartX, dragStartY, pocketSlot));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pouch — move to pouch
            if (pouchCell != null) {
                // The pouch move is only sent when the client copy says the item fits at that
                // cell.
                GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                    PacketDistributor.sendToServer(new MoveToPouchPacket(dragStartX, dragStartY, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Equip into an empty weapon slot (SLING, HOLSTER, ON_BACK)
            CharacterSlot hoveredWeaponSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            // Only reached when the earlier equip attempt did not take the item; an empty weapon
            // slot asks the equip handler again.
            if (hoveredWeaponSlot != null) {
                EquipmentSlotType slotType = hoveredWeaponSlot.type();
                if (slotType == EquipmentSlotType.ON_SLING ||
                    slotType == EquipmentSlotType.HOLSTER ||
                    slotType == EquipmentSlotType.ON_BACK) {
                    
                    EquipmentSlotData targetSlot = ClientPlayerData.getCharacter().getSlot(slotType);
                    if (targetSlot != null && targetSlot.isEmpty()) {
                        // Equip directly - using existing equipment handler logic
                        if (equipmentHandler.equip(hoveredWeaponSlot, draggedItem)) {
                            draggedItem = null; dragSource = null;
                            return true;
                        }
                    }
                }
            }

            // Check if dropping onto a container in the stash
            int containerGridX = (int) (mouseX - 605) / 30 - dragOffsetX;
            // Stash-internal targets use the grab offsets, matching where the held item's top-left
            // cell would land.
            int containerGridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
            GridInventory stashInv = ClientPlayerData.getStash().getStash();
            // The cell under the held item's top-left corner is tested for a container.
            PlacedItem containerItem = stashInv.getItemAt(containerGridX, containerGridY);

            // The held item itself is excluded so an item cannot be dropped into itself.
            if (containerItem != null && containerItem != draggedItem && GroundContainerUtil.isContainer(containerItem.getItem().getStack())) {
                PacketDistributor.sendToServer(new MoveStashItemIntoContainerPacket(
                        dragStartX, dragStartY, "STASH", containerItem.getGridX(), containerItem.getGridY(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Merging into a stack at the target is tried before a plain move; both handlers
            // receive the grid origin 605,50 and the cell size 30 explicitly.
            if (dragHandler.handleMerge(draggedItem, dragStartX, dragStartY, dragOffsetX, dragOffsetY, stashScroll, 605, 50, 30, mouseX, mouseY)) {
                draggedItem = null; dragSource = null; return true;
            }
            // The move handler also receives dragSource and draggedEquipmentSlot.
            if (dragHandler.handleMove(dragSource, draggedEquipmentSlot, draggedItem, dragStartX, dragStartY, dragOffsetX, dragOffsetY, stashScroll, 605, 50, 30, mouseX, mouseY)) {
                draggedItem = null; dragSource = null; return true;
            }
        }

        // === EQUIPPED WEAPON SWAPS ===
        if (dragSource == DragSource.EQUIPMENT && draggedEquipmentSlot != null && 
            draggedEquipmentSlot.getCategory() == EquipmentSlotType.Category.WEAPON) {
            
            // Check if dropping onto a weapon slot
            CharacterSlot hoveredWeaponSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            // A weapon dropped on a different weapon slot is swapped through
            // MoveEquipToEquipPacket. Dropping it on its own slot falls through to the branches
            // below.
            if (hoveredWeaponSlot != null && 
                hoveredWeaponSlot.type().getCategory() == EquipmentSlotType.Category.WEAPON &&
                hoveredWeaponSlot.type() != draggedEquipmentSlot) {
                // Send packet to swap weapons
                PacketDistributor.sendToServer(new MoveEquipToEquipPacket(draggedEquipmentSlot, hoveredWeaponSlot.type()));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
        }

        // === EQUIPMENT DRAGS ===
        if (dragSource == DragSource.EQUIPMENT && draggedEquipmentSlot != null) {
            // Any character slot under the cursor is a candidate for the auto-place below.
            CharacterSlot hoveredContainerSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            // A worn item dropped on the rig, backpack or pouch icon goes inside when it cannot be
            // equipped there; autoPlaceFromEquip refuses to move a container into itself.
            if (hoveredContainerSlot != null && !isValidEquipSwap(hoveredContainerSlot, draggedItem)
                    && autoPlaceFromEquip(draggedEquipmentSlot, hoveredContainerSlot.type(), draggedItem)) {
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null; return true;
            }
        }

        // Check if dropping onto a container inside RIG (not the equipped rig itself)
        if (dragSource == DragSource.EQUIPMENT && rigCell != null && draggedEquipmentSlot != EquipmentSlotType.TACTICAL_RIG) {
            // The equipped rig is excluded so it cannot be put into a container inside itself.
            PlacedItem nested = getNestedContainerAt("RIG", rigCell.x(), rigCell.y());
            if (nested != null) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
        }

        // Check if dropping onto a container inside BACKPACK
        if (dragSource == DragSource.EQUIPMENT && backpackCell != null) {
            // Worn items go into a container inside the backpack, addressed by the container's
            // cell.
            PlacedItem nested = getNestedContainerAt("BACKPACK", backpackCell[0], backpackCell[1]);
            if (nested != null) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
        }
        
        // Check if dropping onto a container inside POUCH
        if (dragSource == DragSource.EQUIPMENT && pouchCell != null) {
            PlacedItem nested = getNestedContainerAt("POUCH", pouchCell.x(), pouchCell.y());
            if (nested != null) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
        }

        // Unequip onto rig grid — but not tactical rig dropping into itself
        if (dragSource == DragSource.EQUIPMENT && rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)
                && draggedEquipmentSlot != EquipmentSlotType.TACTICAL_RIG) {
            // The rig move needs a client fit and a source other than the rig itself.
            PacketDistributor.sendToServer(new MoveEquipToRigPacket(draggedEquipmentSlot, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        // Unequip onto backpack grid — but not backpack dropping into itself
        if (dragSource == DragSource.EQUIPMENT && backpackCell != null && draggedEquipmentSlot != EquipmentSlotType.BACKPACK) {
            // The backpack move has no client fit check but excludes the backpack itself.
            PacketDistributor.sendToServer(new MoveEquipToBackpackPacket(draggedEquipmentSlot, backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        // Unequip onto pocket slot
        if (dragSource == DragSource.EQUIPMENT && pocketSlot != -1) {
            // Any worn item may be sent to a pocket slot; the server decides whether it fits.
            PacketDistributor.sendToServer(new MoveEquipToPocketPacket(draggedEquipmentSlot, pocketSlot));
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        // Unequip onto pouch grid — but not pouch dropping into itself
        if (dragSource == DragSource.EQUIPMENT && pouchCell != null && draggedEquipmentSlot != EquipmentSlotType.POUCH) {
            // The pouch move excludes the pouch itself.
            PacketDistributor.sendToServer(new MoveEquipToPouchPacket(draggedEquipmentSlot, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        // Fallback for equipment drags: the stash at the cursor.
        if (dragSource == DragSource.EQUIPMENT) {
            // Unequip to stash at drop position
            int gridX = (int) (mouseX - 605) / 30;
            // Raw cursor cell; equipment pickups do not set grab offsets.
            int gridY = (int) (mouseY - 50) / 30 + stashScroll;
            GridInventory stash = ClientPlayerData.getStash().getStash();
            // A container at the cell receives the worn item inside it.
            PlacedItem stashContainer = stash.getItemAt(gridX, gridY);
            if (stashContainer != null && GroundContainerUtil.isContainer(stashContainer.getItem().getStack())) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "STASH", stashContainer.getGridX(), stashContainer.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
            // Unequipping into free stash space is applied to the client copy first, placing the
            // item and emptying the slot, and then reported to the server, so the grid updates
            // before any reply arrives.
            if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                draggedItem.setGridPosition(gridX, gridY);
                stash.placeItem(draggedItem);
                // The slot is emptied locally so the paperdoll stops drawing the item straight
                // away.
                ClientPlayerData.getCharacter().getSlot(draggedEquipmentSlot).setItem(null);
                PacketDistributor.sendToServer(new UnequipItemPacket(draggedEquipmentSlot, gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
            // Weapon slots fall back to the first free spot in the stash
            if (draggedEquipmentSlot == EquipmentSlotType.ON_SLING || draggedEquipmentSlot == EquipmentSlotType.HOLSTER
                || draggedEquipmentSlot == EquipmentSlotType.ON_BACK) {
                // Weapons released where they do not fit fall back to the first free stash spot
                // over 11 columns and the declared rows. A full stash leaves the drop unhandled.
                int[] spot = InventoryUtils.findFirstEmptySpotInStash(stash, draggedItem.getItem(), 11, getTotalRows());
                if (spot != null) {
                    draggedItem.setGridPosition(spot[0], spot[1]);
                    stash.placeItem(draggedItem);
                    ClientPlayerData.getCharacter().getSlot(draggedEquipmentSlot).setItem(null);
                    PacketDistributor.sendToServer(new UnequipItemPacket(draggedEquipmentSlot, spot[0], spot[1], draggedItem.getItem().isRotated()));
                    draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                    return true;
                }
            }
        }

        // === RIG ITEM DRAGS ===
        if (dragSource == DragSource.RIG) {
            // Same split flow as pockets. The same-rig target uses canPlaceIgnoring with the held
            // item, so its own cells count as free.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    // Rig items are named by their own grid cell.
                    handleQuickMove(draggedItem, DragSource.RIG, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        // Ignoring the held item lets a split go to a cell that overlaps the
                        // source stack.
                        if (rigInv != null && rigInv.canPlaceIgnoring(draggedItem.getItem(), rigCell.x(), rigCell.y(), draggedItem)) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.RIG,
                                    draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.BACKPACK,
                                    draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pocketSlot != -1 && PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.POCKET,
                                draggedItem.getGridX(), draggedItem.getGridY(), 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.POUCH,
                                    draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    // The stash target subtracts grab offsets, which are 0 for rig pickups.
                    int gridX = (int) (mouseX - 605) / 30 - dragOffsetX;
                    int gridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
                    GridInventory stash = ClientPlayerData.getStash().getStash();
                    if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.STASH,
                                draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                // A split that found no target ends the drag with no packet.
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }

            // Dropping on the backpack or pouch icon auto-places the rig item there when it cannot
            // be equipped into that slot.
            if (slot != null && !isValidEquipSwap(slot, draggedItem)
                    && autoPlaceFromRig(draggedItem.getGridX(), draggedItem.getGridY(), slot.type(), draggedItem)) {
                draggedItem = null; dragSource = null; return true;
            }

            // Drop on character slot
            if (slot != null) {
                // Any other slot hit sends an equip request.
                PacketDistributor.sendToServer(new MoveRigToEquipPacket(draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Check if dropping onto a container inside RIG
            if (rigCell != null) {
                PlacedItem nested = getNestedContainerAt("RIG", rigCell.x(), rigCell.y());
                // The container found must not be the held item itself, compared by grid position.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Move within the rig
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                // Moves within the rig only when the item fits at the new cell.
                PacketDistributor.sendToServer(new MoveInsideRigPacket(draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Check if dropping onto a container inside BACKPACK
            if (backpackCell != null) {
                PlacedItem nested = getNestedContainerAt("BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            
            // Check if dropping onto a container inside POUCH
            if (pouchCell != null) {
                PlacedItem nested = getNestedContainerAt("POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Drop on backpack
            if (backpackCell != null) {
                // The backpack has no client fit check.
                PacketDistributor.sendToServer(new MoveRigToBackpackPacket(draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pocket slot — rig item to pocket
            if (pocketSlot != -1) {
                // Rig item to pocket, with the fit decided by the server.
                PacketDistributor.sendToServer(new MoveRigToPocketPacket(draggedItem.getGridX(), draggedItem.getGridY(), pocketSlot));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pouch
            if (pouchCell != null) {
                PacketDistributor.sendToServer(new MoveRigToPouchPacket(draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on stash — check for container
            int gridX = (int) (mouseX - 605) / 30;
            // Raw cursor cell for the stash drop, because rig pickups have zero grab offsets.
            int gridY = (int) (mouseY - 50) / 30 + stashScroll;
            GridInventory stash = ClientPlayerData.getStash().getStash();
            PlacedItem stashContainer = stash.getItemAt(gridX, gridY);
            if (stashContainer != null && GroundContainerUtil.isContainer(stashContainer.getItem().getStack())) {
                PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), "STASH", stashContainer.getGridX(), stashContainer.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null;
                return true;
            }
            PlacedItem stashTarget = stash.getItemAt(gridX, gridY);
            // The move is allowed into free space or onto a stack that InventoryUtils.canMerge
            // accepts.
            if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null) || (stashTarget != null && InventoryUtils.canMerge(draggedItem.getItem().getStack(), stashTarget.getItem().getStack()))) {
                PacketDistributor.sendToServer(new MoveFromRigPacket(draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
        }

        // === BACKPACK ITEM DRAGS ===
        if (dragSource == DragSource.BACKPACK) {
            // Backpack drags use the same split order as the rig but try their own grid first.
            if (splitMode) {
                // Click without real drag → quick-move
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD
                        && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                // A near-stationary release quick-moves the backpack item toward the stash.
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.BACKPACK, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }

                // If still holding split while dropping on a grid, create a split instead of moving the full item.
                int max = split.getMaxAmountFor(draggedItem);
                // Targets: backpack, rig, an empty pocket the item fits in, pouch, then the stash.
                if (max > 1) {
                    if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.BACKPACK,
                                    draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        if (rigInv != null && rigInv.canPlace(draggedItem.getItem(), rigCell.x(), rigCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.RIG,
                                    draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pocketSlot != -1 && PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.POCKET,
                                draggedItem.getGridX(), draggedItem.getGridY(), 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.POUCH,
                                    draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    int gridX = (int) (mouseX - 605) / 30 - dragOffsetX;
                    int gridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
                    GridInventory stash = ClientPlayerData.getStash().getStash();
                    if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.STASH,
                                draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }

            // Dropping on the rig or pouch icon auto-places the backpack item there when it cannot
            // be equipped.
            if (slot != null && !isValidEquipSwap(slot, draggedItem)
                    && autoPlaceFromBackpack(draggedItem.getGridX(), draggedItem.getGridY(), slot.type(), draggedItem)) {
                draggedItem = null; dragSource = null; return true;
            }

            // Drop on character slot
            if (slot != null) {
                // Any other slot hit asks the server to equip the backpack item.
                PacketDistributor.sendToServer(new MoveBackpackToEquipPacket(draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Check if dropping onto a container inside BACKPACK
            if (backpackCell != null) {
                PlacedItem nested = getNestedContainerAt("BACKPACK", backpackCell[0], backpackCell[1]);
                // The container must not be the held item itself.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Drop inside backpack
            if (backpackCell != null) {
                // Moving within the backpack is sent without a client fit check.
                PacketDistributor.sendToServer(new MoveInsideBackpackPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // A container inside the rig receives the backpack item.
            if (rigCell != null) {
                PlacedItem nested = getNestedContainerAt("RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            
            // Check if dropping onto a container inside POUCH
            if (pouchCell != null) {
                PlacedItem nested = getNestedContainerAt("POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Drop on rig grid
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                // The rig move requires a client fit.
                PacketDistributor.sendToServer(new MoveBackpackToRigPacket(draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pocket slot
            if (pocketSlot != -1) {
                // Backpack item to a pocket slot.
                PacketDistributor.sendToServer(new MoveBackpackToPocketPacket(draggedItem.getGridX(), draggedItem.getGridY(), pocketSlot));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pouch grid
            if (pouchCell != null) {
                // Backpack item to the pouch grid.
                PacketDistributor.sendToServer(new MoveBackpackToPouchPacket(draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on stash — check for container
            int gridX = (int) (mouseX - 605) / 30;
            // Stash drop uses the raw cursor cell and scroll.
            int gridY = (int) (mouseY - 50) / 30 + stashScroll;
            GridInventory stash = ClientPlayerData.getStash().getStash();
            PlacedItem stashContainer = stash.getItemAt(gridX, gridY);
            if (stashContainer != null && GroundContainerUtil.isContainer(stashContainer.getItem().getStack())) {
                PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), "STASH", stashContainer.getGridX(), stashContainer.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null;
                return true;
            }
            PlacedItem stashTarget = stash.getItemAt(gridX, gridY);
            // Free space, or a stack InventoryUtils.canMerge accepts, allows the stash move.
            if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null) || (stashTarget != null && InventoryUtils.canMerge(draggedItem.getItem().getStack(), stashTarget.getItem().getStack()))) {
                PacketDistributor.sendToServer(new MoveFromBackpackPacket(draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
        }

        // === POUCH ITEM DRAGS ===
        if (dragSource == DragSource.POUCH) {
            // Drop on character slot
            if (slot != null && !isValidEquipSwap(slot, draggedItem)
                    && autoPlaceFromPouch(draggedItem.getGridX(), draggedItem.getGridY(), slot.type(), draggedItem)) {
                // Pouch drags check character slots before split mode, so even a Ctrl drag onto a
                // slot moves the whole item.
                draggedItem = null; dragSource = null;
                return true;
            }
            // Any other slot hit asks the server to equip the pouch item.
            if (slot != null) {
                PacketDistributor.sendToServer(new MovePouchToEquipPacket(draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Split from pouch
            if (splitMode) {
                // Below the slot checks, split mode behaves as for the other grids.
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.POUCH, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                // Targets: the pouch itself, rig, backpack, an empty fitting pocket, then the
                // stash.
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        // Ignoring the held item lets a split stay inside its own pouch area.
                        if (pouchInv != null && pouchInv.canPlaceIgnoring(draggedItem.getItem(), pouchCell.x(), pouchCell.y(), draggedItem)) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.POUCH,
                                    draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        if (rigInv != null && rigInv.canPlace(draggedItem.getItem(), rigCell.x(), rigCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.RIG,
                                    draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.BACKPACK,
                                    draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pocketSlot != -1 && PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.POCKET,
                                draggedItem.getGridX(), draggedItem.getGridY(), 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    int gridX = (int) (mouseX - 605) / 30 - dragOffsetX;
                    int gridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
                    GridInventory stash = ClientPlayerData.getStash().getStash();
                    if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.STASH,
                                draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }

            // Check if dropping onto a container inside POUCH
            if (pouchCell != null) {
                PlacedItem nested = getNestedContainerAt("POUCH", pouchCell.x(), pouchCell.y());
                // The container must not be the held item itself.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            
            // Drop inside pouch
            if (pouchCell != null) {
                // Moves within the pouch without a client fit check.
                PacketDistributor.sendToServer(new MoveInsidePouchPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
            
            // A container inside the rig receives the pouch item.
            if (rigCell != null) {
                PlacedItem nested = getNestedContainerAt("RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            
            if (backpackCell != null) {
                PlacedItem nested = getNestedContainerAt("BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            
            // Drop on rig grid
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                // The rig move requires a client fit.
                PacketDistributor.sendToServer(new MovePouchToRigPacket(draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
            
            // Drop on backpack grid
            if (backpackCell != null) {
                PacketDistributor.sendToServer(new MovePouchToBackpackPacket(draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
            
            // Drop on pocket slot
            if (pocketSlot != -1) {
                PacketDistributor.sendToServer(new MovePouchToPocketPacket(draggedItem.getGridX(), draggedItem.getGridY(), pocketSlot));
                draggedItem = null; dragSource = null;
                return true;
            }
            
            // Drop on stash
            int gridX = (int) (mouseX - 605) / 30;
            // Stash drop uses the raw cursor cell and scroll.
            int gridY = (int) (mouseY - 50) / 30 + stashScroll;
            GridInventory stash = ClientPlayerData.getStash().getStash();
            PlacedItem stashContainer = stash.getItemAt(gridX, gridY);
            // A stash container at the cell receives the pouch item.
            if (stashContainer != null && GroundContainerUtil.isContainer(stashContainer.getItem().getStack())) {
                PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), "STASH", stashContainer.getGridX(), stashContainer.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null;
                return true;
            }
            // Unlike rig and backpack drags, a pouch-to-stash move is only sent into free space,
            // with no merge check.
            if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                PacketDistributor.sendToServer(new MoveFromPouchPacket(draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
        }

        // Clear everything
        draggedItem = null; dragSource = null; draggedEquipmentSlot = null;

        // Returning true consumes the release even when no target accepted the item.
        return true;
    }
    /**
     * -1 when no nested drag is active.
     */
    private int draggedNestedHostX = -1;
    private int draggedNestedHostY = -1;

    // Hub screen the stash is shown in. Set via {@link #configureHubEmbed};
    // null when the stash is opened on its own.
    private Screen hubHost;

    /**
     * Sort button size; renderSortButton and clickSortButton use the same 46 by 13 as literals.
     */
    private static final int SORT_BTN_W = 46;
    private static final int SORT_BTN_H = 13;
    // Z offset that draws popups above the base stash panels.
    private static final float POPUP_Z = 1000f;

    /**
     * Created on first use by taskBoard().
     */
    private TaskBoardRenderer taskBoard;

    /**
     * Stash-only hub view: a single 340 by 500 panel at 600,20, then the shared stash column.
     */
    private void renderHubStashFocus(GuiGraphics g, int mouseX, int mouseY) {
        drawPanel(g, 600, 20, 340, 500);
        guiGraphics_stash(g, mouseX, mouseY);
    }

    /**
     * Character-only hub view: left and right panels, weapon key hints, vitals and both slot
     * lists, without the stash column.
     */
    private void renderHubCharacterFocus(GuiGraphics g, int mouseX, int mouseY) {
        int panelH = computePanelHeight();
        int panelBottom = 20 + panelH;

        // Left panel: character + HP bars
        drawPanel(g, 20, 20, 260, panelH);

        // Right panel: rig, pocket, pouch, backpack
        drawPanel(g, 300, 20, 280, panelH);

        // Weapon slot numerals
        CharacterData clientChar = ClientPlayerData.getCharacter();
        // The same active and inactive hint colours as the GEAR layout in renderBg.
        int activeSlotColor = 0xFF9ACDAF; // accent
        int inactiveSlotColor = 0xFFFFFFFF; // neutral high contrast
        // Hints appear only for occupied weapon slots, coloured as active when that slot is the
        // character's active weapon slot.
        if (!clientChar.getSlot(EquipmentSlotType.ON_SLING).isEmpty())
            g.drawString(font, "[2]", 42, 245, clientChar.getActiveWeaponSlot() == EquipmentSlotType.ON_SLING ? activeSlotColor : inactiveSlotColor);
        if (!clientChar.getSlot(EquipmentSlotType.HOLSTER).isEmpty())
            g.drawString(font, "[1]", 202, 245, clientChar.getActiveWeaponSlot() == EquipmentSlotType.HOLSTER ? activeSlotColor : inactiveSlotColor);
        if (!clientChar.getSlot(EquipmentSlotType.ON_BACK).isEmpty())
            g.drawString(font, "[3]", 42, 325, clientChar.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? activeSlotColor : inactiveSlotColor);

        // HP bar at bottom of character panel
        vitalsHud.render(g, font, 20, 260, 20 + panelH - 25, minecraft);

        // Right panel, clipped to its bounds
        g.enableScissor(300, 70, 590, getRightPanelBottom());
        // Right panel contents follow rightPanelScroll and are clipped to 300..590 horizontally
        // and y 70 to the panel bottom.
        renderer.drawCharacterSlots(g, RIGHT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(g, RIGHT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        StashRenderer.drawRigBackpackSlots(g, font, rightPanelScroll, mouseX, mouseY);
        StashRenderer.renderDropHighlight(g, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        renderRightPanelScrollbar(g);
        g.disableScissor();

        // Left panel (unclipped)
        renderer.drawCharacterSlots(g, LEFT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        // The left slots receive rightPanelScroll like the right ones.
        renderer.renderCharacterItems(g, LEFT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        // Drawn after the scissor is lifted, so the lock is not clipped by the right panel's
        // bounds.
        renderEquippedPouchLock(g);
    }

    /**
     * Tabs are laid out left to right, each label width + 20 px wide with text inset 10 px, so a
     * 40 px label gives a 60 px tab. handleTabBarClick repeats this arithmetic, so both must
     * change together.
     */
    private void renderTabBar(GuiGraphics g, int mouseX, int mouseY) {
        int barW = this.width;
        // Tab bar background
        g.fill(0, 0, barW, 22, 0xEE0A0E12);
        // Bottom border
        g.fill(0, 21, barW, 22, 0xFF1A2A2A);

        int tabX = 0;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            Tab t = Tab.values()[i];
            String label = tabLabel(i);
            // Width depends on the translated label, so tab positions shift with the language.
            int tw = font.width(label) + 20;
            boolean active = activeTab == t;
            boolean hovered = mouseX >= tabX && mouseX < tabX + tw && mouseY >= 0 && mouseY < 22;

            // Tab background
            int bg = active ? 0xFF1C3030 : (hovered ? 0xFF141E1E : 0x00000000);
            // A zero background means inactive and not hovered, and no fill is drawn.
            if (bg != 0) g.fill(tabX, 0, tabX + tw, 22, bg);
            // Active bottom accent
            if (active) g.fill(tabX, 20, tabX + tw, 22, 0xFF9ACDAF);

            // Tab text
            int textColor = active ? 0xFFFFFFFF : (hovered ? 0xFFCCCCCC : 0xFF667777);
            g.drawString(font, label, tabX + 10, 7, textColor, false);

            tabX += tw;
        }
    }

    private boolean handleTabBarClick(double mouseX, double mouseY) {
        // Only the 22 px strip is checked. A click past the last tab returns false and continues
        // through mouseClicked.
        if (mouseY < 0 || mouseY >= 22) return false;
        int tabX = 0;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            int tw = font.width(tabLabel(i)) + 20;
            // The same running tabX sum as renderTabBar, so clicks land on the drawn tab.
            if (mouseX >= tabX && mouseX < tabX + tw) {
                activeTab = Tab.values()[i];
                return true;
            }
            tabX += tw;
        }
        return false;
    }

    /**
     * Checks layers top-down: tab bar, health panel, tasks, sort button, context menu, popups, tab
     * guard, right-click menu, confirm, ammo picker, water and split popups, eating cancel, Ctrl
     * pickup, container double-click, then drag pickup from grids, equipment and the stash.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The tab bar only takes clicks when the screen is standalone.
        if (embed == null && handleTabBarClick(mouseX, mouseY)) return true;
        // The health panel swallows every click, so nothing on the left side of the health view
        // can be picked up.
        if (isOverHealthPanel(mouseX)) return true;

        if (activeTab == Tab.TASKS) {
            // On TASKS every click goes to the task board and is consumed, whatever the board does
            // with it.
            taskBoard().mouseClicked(mouseX, mouseY, button);
            return true;
        }

        // Sort button
        if (button == 0 && clickSortButton(mouseX, mouseY)) return true;

        // Context menu has priority
        if (contextMenu.isOpen()) {
            // A click anywhere closes the menu; if it landed on an action, that action runs before
            // the close.
            int index = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            if (index >= 0) {
                executeContextAction(contextMenu.getActions().get(index));
            }
            contextMenu.close();
            return true;
        }

        ContainerPopup clickedPopup = popupManager.hitTest(mouseX, mouseY);
        // A clicked popup is raised first. Right-click opens its item menu, or closes any open
        // menu when no item is there.
        if (clickedPopup != null) {
            popupManager.bringToFront(clickedPopup);
            if (button == 1) {
                if (!openPopupContextMenu(clickedPopup, mouseX, mouseY)) {
                    contextMenu.close();
                }
                return true;
            }
            // The close box, title bar and grid are tested in that order.
            if (clickedPopup.isOverCloseButton(mouseX, mouseY)) {
                popupManager.close(clickedPopup);
                return true;
            }
            // Title-bar presses start moving the popup; mouseDragged moves it and mouseReleased
            // ends it.
            if (clickedPopup.isOverHeader(mouseX, mouseY)) {
                draggingPopup = clickedPopup;
                return true;
            }
            // Items in nested popups are moved out with Ctrl+click or picked up with the host
            // recorded. Items in zone popups are picked up like panel items, with Ctrl arming
            // split mode.
            if (clickedPopup.isOverGrid(mouseX, mouseY)) {
                int[] cell = clickedPopup.cellAt(mouseX, mouseY);
                GridInventory inv = clickedPopup.getInventory();
                PlacedItem item = (cell != null && inv != null) ? inv.getItemAt(cell[0], cell[1]) : null;
                if (item != null) {
                    if (clickedPopup.getZone() == DragSource.NESTED_CONTAINER) {
                        if (Screen.hasControlDown()) {
                            PacketDistributor.sendToServer(new QuickMoveFromContainerPacket(
                                clickedPopup.getHostZone().name(), clickedPopup.getHostX(), clickedPopup.getHostY(),
                                item.getGridX(), item.getGridY(), BlockPos.ZERO
                            ));
                        } else {
                            // Nested pickups record the host zone and cell so the release can
                            // address the item's parent.
                            draggedItem = item;
                            dragSource = DragSource.NESTED_CONTAINER;
                            draggedNestedHostZone = clickedPopup.getHostZone();
                            draggedNestedHostX = clickedPopup.getHostX();
                            draggedNestedHostY = clickedPopup.getHostY();
                            dragOffsetX = 0; dragOffsetY = 0;
                            ClientItemActionSounds.playDragStart(minecraft.player, item.getItem().getStack());
                        }
                        return true;
                    }
                    if (Screen.hasControlDown()) {
                        splitDragStartScreenX = mouseX;
                        splitDragStartScreenY = mouseY;
                        splitMode = true;
                    }
                    draggedItem = item;
                    dragSource = clickedPopup.getZone();
                    dragOffsetX = 0; dragOffsetY = 0;
                    ClientItemActionSounds.playDragStart(minecraft.player, item.getItem().getStack());
                }
            }
            // Clicks anywhere on a popup are consumed so they never reach the panels underneath.
            return true;
        }

        // The stash and gear panels are not drawn on these tabs, so their items are not clickable.
        if (activeTab == Tab.OVERALL || activeTab == Tab.SKILLS) {
            // The stash and gear panels are not drawn on these tabs, so the click goes straight to
            // the container screen.
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Menu candidates are checked stash, rig, backpack, pocket, pouch, then equipment. The
        // first hit opens the menu at the cursor; a miss closes any open menu.
        if (button == 1) {
            PlacedItem rightStash = hoverDetector.getHoveredItem((int) mouseX, (int) mouseY, stashScroll, getVisibleStashRows());
            PlacedItem rightRig = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightBackpack = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightPocket = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightPouch = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
            CharacterSlot rightEquip = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            PlacedItem target = null;
            ContextItemSource src = null;
            if (rightStash != null)      { target = rightStash;      src = ContextItemSource.fromGrid(DragSource.STASH,   rightStash.getGridX(),   rightStash.getGridY()); }
            else if (rightRig != null)    { target = rightRig;         src = ContextItemSource.fromGrid(DragSource.RIG,     rightRig.getGridX(),     rightRig.getGridY()); }
            else if (rightBackpack != null){ target = rightBackpack;   src = ContextItemSource.fromGrid(DragSource.BACKPACK, rightBackpack.getGridX(), rightBackpack.getGridY()); }
            else if (rightPocket != null) { int slot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll); target = rightPocket; src = ContextItemSource.fromPocket(slot); }
            else if (rightPouch != null)  { target = rightPouch;       src = ContextItemSource.fromGrid(DragSource.POUCH,   rightPouch.getGridX(),   rightPouch.getGridY()); }
            else if (rightEquip != null)  {
                syvilor.inventory.equipment.EquipmentSlotData esd =
                    syvilor.character.data.ClientPlayerData.getCharacter().getSlot(rightEquip.type());
                // Empty equipment slots give no target, so no menu opens.
                if (!esd.isEmpty()) { target = esd.getItem(); src = ContextItemSource.fromEquipment(rightEquip.type()); }
            }
            if (target != null && src != null) {
                contextMenu.open(target, target.getItem().getStack(), src, buildStashContextActions(target.getItem().getStack(), src.source()), (int) mouseX, (int) mouseY);
                return true;
            }
            contextMenu.close();
            return true;
        }

        // Confirm popup has priority
        if (confirmPopup.isOpen()) {
            // Target 1 confirms and runs the stored action; any other click, including outside the
            // dialog, closes it without running it.
            int target = confirmPopupRenderer.getClickTarget(confirmPopup, mouseX, mouseY, width, height);
            if (target == 1) {
                confirmPopup.confirm();
            } else {
                confirmPopup.close();
            }
            return true;
        }

        // Ammo picker
        if (ammoPicker.isOpen()) {
            // Picking an option sends the load packet; a click anywhere closes the picker.
            int index = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
            if (index >= 0) {
                AmmoPickerState.AmmoOption opt = ammoPicker.getOptions().get(index);
                sendLoadSpecificAmmo(opt, ammoPicker.getMagSrc());
            }
            ammoPicker.close();
            return true;
        }

        // Water use panel has priority over drag/drop
        if (waterUse.isActive()) {
            // The water-use popup consumes all clicks while active.
            waterUse.handleClick(mouseX, mouseY, button, width, height);
            return true;
        }

        // If a split popup is pending, route to split state
        if (split.isActive()) {
            // The split popup consumes all clicks while active.
            split.handleClick(mouseX, mouseY, button, width, height);
            return true;
        }

        // Eating cancellation
        if (button == 0 && syvilor.client.eating.ClientEatingState.isEating()) {
            // A left-click on the item currently being eaten cancels eating; otherwise the click
            // continues normally.
            boolean cancelled = tryCancelEating((int) mouseX, (int) mouseY);
            if (cancelled) return true;
        }

        // Hover lookups are done once and shared by the Ctrl, double-click and pickup branches
        // below.
        CharacterSlot hovered = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
        PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pouchGridItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);

        // Ctrl+click starts a split drag from the hovered item
        if (Screen.hasControlDown()) {
            // Pouch, pocket, rig, backpack and finally the stash are tried in that order. If none
            // yields an item, splitMode is switched back off before normal click handling.
            splitDragStartScreenX = mouseX;
            splitDragStartScreenY = mouseY;
            splitMode = true;
            if (pouchGridItem != null) {
                draggedItem = pouchGridItem;
                dragSource = DragSource.POUCH;
                dragOffsetX = 0; dragOffsetY = 0;
                ClientItemActionSounds.playDragStart(minecraft.player, pouchGridItem.getItem().getStack());
                return true;
            }
            if (pocketItem != null) {
                draggedItem = pocketItem;
                dragSource = DragSource.POCKET;
                // The pocket index comes from the hover detector, because pocket packets name
                // items by slot.
                draggedPocketSlot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                dragOffsetX = 0; dragOffsetY = 0;
                ClientItemActionSounds.playDragStart(minecraft.player, pocketItem.getItem().getStack());
                return true;
            }
            if (rigItem != null) {
                draggedItem = rigItem;
                dragSource = DragSource.RIG;
                dragOffsetX = 0; dragOffsetY = 0;
                ClientItemActionSounds.playDragStart(minecraft.player, rigItem.getItem().getStack());
                return true;
            }
            if (backpackItem != null) {
                draggedItem = backpackItem;
                dragSource = DragSource.BACKPACK;
                dragOffsetX = 0; dragOffsetY = 0;
                ClientItemActionSounds.playDragStart(minecraft.player, backpackItem.getItem().getStack());
                return true;
            }
            // The stash pickup uses the same handler as a plain click, with the final flag set to
            // true here.
            StashClickHandler.DragResult qmResult = clickHandler.handleClick(mouseX, mouseY, 605, 50, 30, 11, getVisibleStashRows(), stashScroll, true);
            if (qmResult != null) {
                dragSource = DragSource.STASH;
                draggedItem = qmResult.item();
                dragStartX = qmResult.dragStartX(); dragStartY = qmResult.dragStartY();
                dragOffsetX = qmResult.dragOffsetX(); dragOffsetY = qmResult.dragOffsetY();
                ClientItemActionSounds.playDragStart(minecraft.player, qmResult.item().getItem().getStack());
                return true;
            }
            splitMode = false;
        }

        // Plain left-click opens a nested container popup if the hovered item has one
        if (button == 0 && !Screen.hasControlDown()) {
            // A single click on a container only arms the timer and falls through to the pickup
            // below, so the first click of a double-click also starts a drag.
            if (tryOpenNestedContainerPopup(DragSource.POUCH, pouchGridItem)
                || tryOpenNestedContainerPopup(DragSource.RIG, rigItem)
                || tryOpenNestedContainerPopup(DragSource.BACKPACK, backpackItem)
                || tryOpenNestedContainerPopup(DragSource.POCKET, pocketItem, hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll), 0)
                || tryOpenNestedContainerPopup(DragSource.STASH, hoverDetector.getHoveredItem((int) mouseX, (int) mouseY, stashScroll, getVisibleStashRows()))) {
                return true;
            }
        }

        // Plain pickups reset splitMode, since a click reaching here came without Ctrl or Ctrl
        // found nothing.
        if (pouchGridItem != null) {
            draggedItem = pouchGridItem;
            dragSource = DragSource.POUCH;
            dragOffsetX = 0; dragOffsetY = 0;
            splitMode = false;
            ClientItemActionSounds.playDragStart(minecraft.player, pouchGridItem.getItem().getStack());
            return true;
        }
        if (pocketItem != null) {
            draggedItem = pocketItem;
            dragSource = DragSource.POCKET;
            draggedPocketSlot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
            dragOffsetX = 0; dragOffsetY = 0;
            splitMode = false;
            ClientItemActionSounds.playDragStart(minecraft.player, pocketItem.getItem().getStack());
            return true;
        }
        if (rigItem != null) {
            draggedItem = rigItem;
            dragSource = DragSource.RIG;
            dragOffsetX = 0; dragOffsetY = 0;
            splitMode = false;
            ClientItemActionSounds.playDragStart(minecraft.player, rigItem.getItem().getStack());
            return true;
        }
        if (backpackItem != null) {
            draggedItem = backpackItem;
            dragSource = DragSource.BACKPACK;
            dragOffsetX = 0; dragOffsetY = 0;
            splitMode = false;
            ClientItemActionSounds.playDragStart(minecraft.player, backpackItem.getItem().getStack());
            return true;
        }

        // Equipped containers need two clicks on the same slot within 300 ms to open their popup;
        // the first click still falls through and picks up the worn item.
        if (hovered != null) {
            // Double-click on an equipped container opens its popup
            if (hovered.type() == EquipmentSlotType.BACKPACK
                || hovered.type() == EquipmentSlotType.TACTICAL_RIG
                || hovered.type() == EquipmentSlotType.POUCH) {
                EquipmentSlotData poppable = ClientPlayerData.getCharacter().getSlot(hovered.type());
                if (!poppable.isEmpty()) {
                    // A second click on the same slot within the window opens the popup and
                    // disarms the detector.
                    long now = System.currentTimeMillis();
                    if (lastPopupClickSlot == hovered.type() && (now - lastPopupClickTime) <= 300) {
                        openPopupFor(hovered.type());
                        lastPopupClickSlot = null;
                        return true;
                    }
                    // Any other click on a container slot arms the detector with this slot and
                    // time.
                    lastPopupClickSlot = hovered.type();
                    lastPopupClickTime = now;
                }
            }
            // The earpiece is read from vanilla inventory index 38 and wrapped in a temporary 2x2
            // item at 0,0, so the drag is driven by that stack rather than by the slot data.
            if (hovered.type() == EquipmentSlotType.EARPIECE) {
                ItemStack stack = minecraft.player.getInventory().getItem(38);
                if (!stack.isEmpty()) {
                    GridItem gridItem = new GridItem(stack, 2, 2);
                    PlacedItem equipPlaced = new PlacedItem(gridItem, 0, 0);
                    if (Screen.hasControlDown()) {
                        handleQuickMoveEquip(equipPlaced, hovered.type());
                        return true;
                    }
                    draggedItem = equipPlaced;
                    draggedEquipmentSlot = hovered.type();
                    dragSource = DragSource.EQUIPMENT;
                    ClientItemActionSounds.playDragStart(minecraft.player, stack);
                    return true;
                }
            }
            // Ctrl+click quick-moves a worn item to the first free stash spot; a plain click picks
            // it up as an EQUIPMENT drag.
            EquipmentSlotData equipment = ClientPlayerData.getCharacter().getSlot(hovered.type());
            if (!equipment.isEmpty()) {
                if (Screen.hasControlDown()) {
                    handleQuickMoveEquip(equipment.getItem(), hovered.type());
                    return true;
                }
                draggedItem = equipment.getItem();
                draggedEquipmentSlot = hovered.type();
                dragSource = DragSource.EQUIPMENT;
                ClientItemActionSounds.playDragStart(minecraft.player, equipment.getItem().getItem().getStack());
                return true;
            }
        }

        // The stash handler returns the item, start cell, offsets and split flag of the pickup.
        StashClickHandler.DragResult result = clickHandler.handleClick(mouseX, mouseY, 605, 50, 30, 11, getVisibleStashRows(), stashScroll, false);
        if (result != null) {
            dragSource = DragSource.STASH;
            splitMode = result.splitMode();
            draggedItem = result.item();
            dragStartX = result.dragStartX(); dragStartY = result.dragStartY();
            dragOffsetX = result.dragOffsetX(); dragOffsetY = result.dragOffsetY();
            // A result may carry a null item, in which case the click is still consumed, with no
            // drag sound.
            if (result.item() != null) {
                ClientItemActionSounds.playDragStart(minecraft.player, result.item().getItem().getStack());
            }
            return true;
        }

        // Clicks that hit nothing go to the container screen.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    private HubSkillsPanel skillsPanel;
    
    /**
     * Returns the container item at ({@code x}, {@code y}) inside the client grid of
     * {@code hostZone} (RIG, BACKPACK or POUCH), or null if there is none.
     */
    private PlacedItem getNestedContainerAt(String hostZone, int x, int y) {
        // Only the three worn grids are recognised by name; any other name, a missing grid, an
        // empty cell or a non-container item returns null.
        GridInventory inv = switch (hostZone) {
            case "RIG" -> hoverDetector.getRigInventoryClient();
            case "BACKPACK" -> hoverDetector.getBackpackInventoryClient();
            case "POUCH" -> hoverDetector.getPouchInventoryClient();
            default -> null;
        };
        if (inv == null) {
            return null;
        }
        PlacedItem item = inv.getItemAt(x, y);
        return (item != null && GroundContainerUtil.isContainer(item.getItem().getStack()))
                ? item
                : null;
    }

    // ==================== SHARED AUTO-PLACE METHODS ====================
    // Target position -1,-1 lets the server pick the spot in the worn container

    private boolean autoPlaceFromPocket(EquipmentSlotType targetSlotType, int pocketSlotIdx, PlacedItem item) {
        // Sends a move into the worn rig, backpack or pouch that the slot icon stands for; returns
        // false when the slot is not one of those or that container is not worn.
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(
                new MovePocketToRigPacket(pocketSlotIdx, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(
                new MovePocketToBackpackPacket(pocketSlotIdx, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(
                new MovePocketToPouchPacket(pocketSlotIdx, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        return false;
    }

    private boolean autoPlaceFromEquip(EquipmentSlotType sourceSlotType, EquipmentSlotType targetSlotType, PlacedItem item) {
        boolean rotated = item.getItem().isRotated();
        // The source check keeps a worn container from being sent into itself.
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && sourceSlotType != EquipmentSlotType.TACTICAL_RIG
                && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(
                new MoveEquipToRigPacket(sourceSlotType, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        if (targetSlotType == EquipmentSlotType.BACKPACK && sourceSlotType != EquipmentSlotType.BACKPACK
                && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(
                new MoveEquipToBackpackPacket(sourceSlotType, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && sourceSlotType != EquipmentSlotType.POUCH
                && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(
                new MoveEquipToPouchPacket(sourceSlotType, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        return false;
    }

    private boolean autoPlaceFromRig(int rigX, int rigY, EquipmentSlotType targetSlotType, PlacedItem item) {
        // Only backpack and pouch are offered; a rig item dropped on the rig icon gets false here
        // and is handled by the equip path.
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(
                new MoveRigToBackpackPacket(rigX, rigY, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(
                new MoveRigToPouchPacket(rigX, rigY, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        return false;
    }

    private boolean autoPlaceFromBackpack(int backpackX, int backpackY, EquipmentSlotType targetSlotType, PlacedItem item) {
        // Only rig and pouch are offered for backpack items.
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(
                new MoveBackpackToRigPacket(backpackX, backpackY, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        if (targetSlotType == EquipmentSlotType.POUCH && isWorn(EquipmentSlotType.POUCH)) {
            PacketDistributor.sendToServer(
                new MoveBackpackToPouchPacket(backpackX, backpackY, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        return false;
    }

    private boolean autoPlaceFromPouch(int pouchX, int pouchY, EquipmentSlotType targetSlotType, PlacedItem item) {
        // Only rig and backpack are offered for pouch items.
        boolean rotated = item.getItem().isRotated();
        if (targetSlotType == EquipmentSlotType.TACTICAL_RIG && isWorn(EquipmentSlotType.TACTICAL_RIG)) {
            PacketDistributor.sendToServer(
                new MovePouchToRigPacket(pouchX, pouchY, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        if (targetSlotType == EquipmentSlotType.BACKPACK && isWorn(EquipmentSlotType.BACKPACK)) {
            PacketDistributor.sendToServer(
                new MovePouchToBackpackPacket(pouchX, pouchY, -1, -1, rotated),
                new CustomPacketPayload[0]);
            return true;
        }
        return false;
    }
    
    /**
     * Finds the first free stash spot over 11 columns and the declared rows, updates the client
     * copy, then sends the unequip. With a full stash nothing happens.
     */
    private void handleQuickMoveEquip(PlacedItem se, EquipmentSlotType fromSlot) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        GridItem item = se.getItem();
        int[] spot = InventoryUtils.findFirstEmptySpotInStash(stash, item, 11, getTotalRows());
        if (spot != null) {
            se.setGridPosition(spot[0], spot[1]);
            stash.placeItem(se);
            ClientPlayerData.getCharacter().getSlot(fromSlot).setItem(null);
            PacketDistributor.sendToServer(
                new UnequipItemPacket(fromSlot, spot[0], spot[1], item.isRotated()), 
                new CustomPacketPayload[0]);
        }
    }
    
    // ========== LEFT-CLICK QUICK-MOVE (Shift+Left) ==========
    // Merge-first, then place-first logic
    
    private boolean handleQuickMove(PlacedItem sel, DragSource fromSource, int grabOffsetX, int grabOffsetY, int pocketSlot) {
        // Callers pass the item's source cell as the offset arguments: the stash start cell or a
        // grid item's own position. Pockets pass 0,0 and name the item by pocketSlot.
        GridItem selected = sel.getItem();
        // Each source tries merge-first, then place-first in all valid destinations
        if (fromSource == DragSource.STASH) {
            // Candidate 1: Equip item directly to a compatible equipment slot
            if (sel.getItem().getStack().getItem() instanceof EquipmentItem equipItem) {
                // Every CHARACTER_SLOTS entry the item is valid for is tried until
                // equipmentHandler accepts one.
                List<CharacterSlot> matchedSlots = CHARACTER_SLOTS.stream()
                    .filter(s -> equipItem.isValidForSlot(s.type()))
                    .toList();
                for (CharacterSlot targetSlot : matchedSlots) {
                    if (equipmentHandler.equip(targetSlot, sel)) return true;
                }
            }
            // Candidate 2: Rig interior
            ClientPlayerData.getStash().getStash();
            // The rig is used only when its grid and slot data are present and its item is a
            // RigItem, because the layout is needed to find merge targets and free cells.
            GridInventory rigInv = hoverDetector.getRigInventoryClient();
            EquipmentSlotData rigSlotData = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigInv != null && rigSlotData != null && !rigSlotData.isEmpty()) {
                net.minecraft.world.item.ItemStack rigStack = rigSlotData.getItem().getItem().getStack();
                if (rigStack.getItem() instanceof RigItem rig) {
                    // Merge first
                    PlacedItem mergeTarget = InventoryUtils.findMergeTargetInRig(rigInv, rig.getLayout(), selected);
                    // A stack that can absorb the item is preferred; HandleRigDrop receives that
                    // stack's cell as the drop target.
                    if (mergeTarget != null) {
                        handleRigDrop.handleRigDrop(mergeTarget.getGridX(), mergeTarget.getGridY(), grabOffsetX, grabOffsetY, selected.isRotated());
                        return true;
                    }
                    // Place second
                    int[] spot = InventoryUtils.findSpotInRig(rigInv, rig.getLayout(), selected);
                    if (spot != null) {
                        handleRigDrop.handleRigDrop(spot[0], spot[1], grabOffsetX, grabOffsetY, selected.isRotated());
                        return true;
                    }
                }
            }
            // Candidate 3: Backpack interior
            GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
            // The backpack is tried after the rig, again merging before placing.
            if (bpInv != null) {
                // Merge first
                PlacedItem mergeTarget = InventoryUtils.findMergeTarget(bpInv, selected.getStack());
                if (mergeTarget != null) {
                    handleRigDrop.handleBackpackDrop(mergeTarget.getGridX(), mergeTarget.getGridY(), grabOffsetX, grabOffsetY, selected.isRotated());
                    return true;
                }
                // Place second
                int[] spot = InventoryUtils.findFirstEmptySpot(bpInv, selected);
                if (spot != null) {
                    handleRigDrop.handleBackpackDrop(spot[0], spot[1], grabOffsetX, grabOffsetY, selected.isRotated());
                    return true;
                }
            }
            // Candidate 4: Pocket (1x1 items only)
            if (selected.getWidth() == 1 && selected.getHeight() == 1) {
                // Only 1x1 items go to pockets here. A merge slot is preferred, then the first
                // empty slot among pocket indices 0 to 3.
                int mergeSlot = InventoryUtils.findMergeTargetSlot(ClientPlayerData.getCharacter().getPocketInventory(), sel);
                if (mergeSlot != -1) {
                    PacketDistributor.sendToServer(new MoveToPocketPacket(grabOffsetX, grabOffsetY, mergeSlot), new CustomPacketPayload[0]);
                    return true;
                } else {
                    for (int i = 0; i < 4; i++) {
                        if (ClientPlayerData.getCharacter().getPocketInventory().getItem(i) == null) {
                            PacketDistributor.sendToServer(new MoveToPocketPacket(grabOffsetX, grabOffsetY, i), new CustomPacketPayload[0]);
                            return true;
                        }
                    }
                }
            }
            // Candidate 5: Pouch interior
            GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
            // The pouch is the last stash-source destination.
            if (pouchInv != null) {
                PlacedItem mergeTarget = InventoryUtils.findMergeTarget(pouchInv, selected.getStack());
                if (mergeTarget != null) {
                    PacketDistributor.sendToServer(
                        new MoveToPouchPacket(grabOffsetX, grabOffsetY, mergeTarget.getGridX(), mergeTarget.getGridY(), selected.isRotated()),
                        new CustomPacketPayload[0]);
                    return true;
                }
                int[] spot = InventoryUtils.findFirstEmptySpot(pouchInv, selected);
                if (spot != null) {
                    PacketDistributor.sendToServer(
                        new MoveToPouchPacket(grabOffsetX, grabOffsetY, spot[0], spot[1], selected.isRotated()),
                        new CustomPacketPayload[0]);
                    return true;
                }
            }
        } else {
            // Source is RIG, BACKPACK, POCKET or POUCH → all moves send packets
            GridInventory stash = ClientPlayerData.getStash().getStash();
            // Candidate 1: Merge into stash
            PlacedItem mergeTarget = InventoryUtils.findMergeTarget(stash, selected.getStack());
            // Other sources only return to the stash: first a merge target, then the first free
            // spot. Each source sends its own move packet, and pockets are named by pocketSlot.
            if (mergeTarget != null) {
                if (fromSource == DragSource.RIG) {
                    PacketDistributor.sendToServer(
                        new MoveFromRigPacket(grabOffsetX, grabOffsetY, mergeTarget.getGridX(), mergeTarget.getGridY(), selected.isRotated()),
                        new CustomPacketPayload[0]);
                } else if (fromSource == DragSource.BACKPACK) {
                    PacketDistributor.sendToServer(
                        new MoveFromBackpackPacket(grabOffsetX, grabOffsetY, mergeTarget.getGridX(), mergeTarget.getGridY(), selected.isRotated()),
                        new CustomPacketPayload[0]);
                } else if (fromSource == DragSource.POCKET) {
                    PacketDistributor.sendToServer(
                        new MoveFromPocketPacket(pocketSlot, mergeTarget.getGridX(), mergeTarget.getGridY(), selected.isRotated()),
                        new CustomPacketPayload[0]);
                } else if (fromSource == DragSource.POUCH) {
                    PacketDistributor.sendToServer(
                        new MoveFromPouchPacket(grabOffsetX, grabOffsetY, mergeTarget.getGridX(), mergeTarget.getGridY(), selected.isRotated()),
                        new CustomPacketPayload[0]);
                }
                return true;
            }
            // Candidate 2: Place first in stash
            int[] spot = InventoryUtils.findFirstEmptySpotInStash(stash, selected, 11, getTotalRows());
            // The free spot search scans 11 columns and the declared stash height.
            if (spot != null) {
                if (fromSource == DragSource.RIG) {
                    PacketDistributor.sendToServer(
                        new MoveFromRigPacket(grabOffsetX, grabOffsetY, spot[0], spot[1], selected.isRotated()),
                        new CustomPacketPayload[0]);
                } else if (fromSource == DragSource.BACKPACK) {
                    PacketDistributor.sendToServer(
                        new MoveFromBackpackPacket(grabOffsetX, grabOffsetY, spot[0], spot[1], selected.isRotated()),
                        new CustomPacketPayload[0]);
                } else if (fromSource == DragSource.POCKET) {
                    PacketDistributor.sendToServer(
                        new MoveFromPocketPacket(pocketSlot, spot[0], spot[1], selected.isRotated()),
                        new CustomPacketPayload[0]);
                } else if (fromSource == DragSource.POUCH) {
                    PacketDistributor.sendToServer(
                        new MoveFromPouchPacket(grabOffsetX, grabOffsetY, spot[0], spot[1], selected.isRotated()),
                        new CustomPacketPayload[0]);
                }
                return true;
            }
        }
        return false; // No available destination in any inventory
    }

    /**
     * Overridden empty so the container screen's default title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {}
    
    /**
     * Handle right-click on the item being eaten to cancel the consumption.
     */
    private boolean tryCancelEating(int mouseX, int mouseY) {
        // Picks the first hovered item in order stash, rig, backpack, pocket, pouch, and sends the
        // cancel only when ClientEatingState reports that exact zone, cell and pocket as the
        // active item.
        PlacedItem hovered = null;
        DragSource hoveredSource = null;
        int hoveredPocket = -1;

        PlacedItem stashItem = hoverDetector.getHoveredItem(mouseX, mouseY, stashScroll, getVisibleStashRows());
        PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pouchItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);

        if (stashItem != null) {
            hovered = stashItem;
            hoveredSource = DragSource.STASH;
        } else if (rigItem != null) {
            hovered = rigItem;
            hoveredSource = DragSource.RIG;
        } else if (backpackItem != null) {
            hovered = backpackItem;
            hoveredSource = DragSource.BACKPACK;
        } else if (pocketItem != null) {
            hovered = pocketItem;
            hoveredSource = DragSource.POCKET;
            hoveredPocket = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        } else if (pouchItem != null) {
            hovered = pouchItem;
            hoveredSource = DragSource.POUCH;
        }

        if (hovered == null || hoveredSource == null) {
            return false;
        }

        // The zone is compared by name, and the pocket index is -1 for grid items.
        boolean matches = ClientEatingState.isActiveItem(
            hoveredSource.name(),
            hovered.getGridX(),
            hovered.getGridY(),
            hoveredPocket
        );
        if (!matches) {
            return false;
        }

        PacketDistributor.sendToServer(new CancelEatingPacket(), new CustomPacketPayload[0]);
        return true;
    }
    
    // ==================== DRAG PREVIEW (PreviewDragProvider) ====================

    @Override
    public PlacedItem previewDraggedItem() { return draggedItem; }

    /**
     * Turns the drag state into a ContextItemSource: pockets by slot, equipment by slot type,
     * every other zone by grid cell. Returns null when nothing is held.
     */
    @Override
    public ContextItemSource previewDraggedSource() {
        if (draggedItem == null || dragSource == null) return null;
        if (dragSource == DragSource.POCKET) {
            return ContextItemSource.fromPocket(draggedPocketSlot);
        }
        if (dragSource == DragSource.EQUIPMENT) {
            return ContextItemSource.fromEquipment(draggedEquipmentSlot);
        }
        return ContextItemSource.fromGrid(dragSource, draggedItem.getGridX(), draggedItem.getGridY());
    }

    @Override
    public void previewClearDraggedItem() {
        // Drops the held item without sending anything, resetting the pocket slot to -1.
        draggedItem = null;
        dragSource = null;
        draggedEquipmentSlot = null;
        draggedPocketSlot = -1;
    }

    /**
     * Tests a stack at its registry size, unrotated, against the stash cell under the cursor. The
     * cell is the raw cursor cell plus stashScroll; outside the 330 px wide viewport, or when the
     * stack does not fit, null is returned.
     */
    @Override
    public ContextItemSource previewStashDropTarget(net.minecraft.world.item.ItemStack stack, double mx, double my) {
        if (stack == null || stack.isEmpty()) return null;
        // Derives the stash cell under the cursor and checks whether the stack fits there.
        double px = mx;
        double py = my;
        // Stash grid origin on screen; 11 columns of 30px cells
        int panelLocalX = 605;
        int panelLocalY = 50;
        if (px < panelLocalX || px >= panelLocalX + 330) return null;
        if (py < panelLocalY || py >= panelLocalY + getStashViewportHeight()) return null;
        int gridX = ((int) px - panelLocalX) / 30;
        int gridY = ((int) py - panelLocalY) / 30 + stashScroll;
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        GridItem probe = new GridItem(stack, size.width(), size.height());
        boolean fits = ClientPlayerData.getStash().getStash().canPlace(probe, gridX, gridY);
        return fits ? ContextItemSource.fromGrid(DragSource.STASH, gridX, gridY) : null;
    }

    /**
     * Created on first use and kept for the screen's lifetime.
     */
    protected TaskBoardRenderer taskBoard() {
        if (taskBoard == null) {
            taskBoard = new TaskBoardRenderer();
        }
        return taskBoard;
    }

    /**
     * The layout supplier is evaluated with the current width and height each time the panel asks,
     * so a resize is picked up.
     */
    protected HubSkillsPanel skillsPanel() {
        if (skillsPanel == null) {
            skillsPanel = new HubSkillsPanel();
            skillsPanel.initStandalone(() -> HubLayout.compute(width, height));
        }
        return skillsPanel;
    }

    @Override
    public void onClose() {
        // Any running item identification is cancelled before the screen closes.
        ClientItemDiscovery.cancelIdentify();
        super.onClose();
    }

    /**
     * Draws stash items shifted up by stashScroll rows and skips any item wholly outside the
     * viewport. The held item is skipped so it is drawn only at the cursor; partly visible items
     * are cut by the caller's scissor.
     */
    private void renderPlacedItems(GuiGraphics g, int mouseX, int mouseY) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        int stashTop = 50;
        int stashBottom = 50 + getStashViewportHeight();

        // Hover is computed once so only one item is highlighted.
        PlacedItem hovered = hoverDetector.getHoveredItem(mouseX, mouseY, stashScroll, getVisibleStashRows());

        for (PlacedItem placed : stash.getItems()) {
            if (placed == draggedItem) continue;

            int x = 605 + placed.getGridX() * 30;
            int y = 50 + (placed.getGridY() - stashScroll) * 30;
            int width = placed.getItem().getWidth() * 30;
            int height = placed.getItem().getHeight() * 30;

            // With stashScroll 3, an item at row 1 that is 2 tall gets y = -10 and bottom 50 and
            // is skipped; one at row 2 gets y = 20 and is drawn, clipped at the top.
            if (y + height <= stashTop || y >= stashBottom) continue;

            StashRenderer.renderInventoryItem(g, placed, x, y, width, height,
                    "STASH", -1, hovered == placed);
            // A cooking grenade at this stash cell gets an overlay indicator drawn over its icon.
            if (GrenadeCookClientData.isCooking("STASH", placed.getGridX(), placed.getGridY(), -1)) {
                GrenadeCookClientData.drawIndicator(g, x, y, width, height);
            }

            // РУБЛИ
            ItemStack stack = placed.getItem().getStack();
            // Stacks of the rouble item show their stored amount, read with a default of 0.
            if (stack.is(ModItems.RUB.get())) {
                int amount = stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                String text = formatMoney(amount);

                float textScale = 0.55f;
                int textWidth = font.width(text);

                PoseStack poseStack = g.pose();
                poseStack.pushPose();
                // The text is scaled to 55% and placed 2 px in from the cell's bottom-right
                // corner; z 200 lifts it above the item icon.
                float tx = x + width - (textWidth * textScale) - 2;
                float ty = y + height - (9 * textScale) - 2;
                poseStack.translate(tx, ty, 200);
                poseStack.scale(textScale, textScale, 1.0f);
                g.drawString(font, text, 0, 0, 0xFF55FF55, false);
                poseStack.popPose();
            }
        }
    }

    /** Замочек на экипированном подсумке. */
    private void renderEquippedPouchLock(GuiGraphics g) {
        // Draws a lock on the worn pouch. Its y follows RendererY's pouch position minus
        // rightPanelScroll, so it scrolls with the right panel.
        EquipmentSlotData pouchSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
        if (pouchSlot == null || pouchSlot.isEmpty()) return;

        CharacterSlot slot = CHARACTER_SLOTS.stream()
                .filter(s -> s.type() == EquipmentSlotType.POUCH)
                .findFirst().orElse(null);
        if (slot == null) return;

        int renderY = RendererY.getPouchContentTopY() - rightPanelScroll;
        // The 6 by 7 icon is inset 8 px from the right and 9 px from the bottom of the slot.
        drawLockIcon(g, slot.x() + slot.width() - 8, renderY + slot.height() - 9);
    }

    private void drawLockIcon(GuiGraphics g, int lx, int ly) {
        // Two shackle posts and a top bar above a 6 by 4 body with a dark 2 by 2 centre.
        int c = 0xFFCCCCCC;
        g.fill(lx + 1, ly, lx + 2, ly + 3, c);
        g.fill(lx + 4, ly, lx + 5, ly + 3, c);
        g.fill(lx + 1, ly, lx + 5, ly + 1, c);
        g.fill(lx, ly + 3, lx + 6, ly + 7, c);
        g.fill(lx + 2, ly + 4, lx + 4, ly + 6, 0xFF222222);
    }

    /**
     * Fixed position above the grid's top-right; the button covers x 889..935 and y 37..50.
     */
    private int sortButtonX() {
        return 889;
    }

    private int sortButtonY() {
        return 37;
    }

    private void renderSortButton(GuiGraphics g, int mouseX, int mouseY) {
        int x = sortButtonX();
        int y = sortButtonY();
        // Hover uses the same 46 by 13 rectangle that clickSortButton tests.
        boolean hovered = mouseX >= x && mouseX < x + 46
                && mouseY >= y && mouseY < y + 13;

        g.fill(x, y, x + 46, y + 13, hovered ? 0xCC2A3A24 : 0xCC1A1E18);
        g.renderOutline(x, y, 46, 13, hovered ? 0xFF8CE15D : 0xFF3A4034);
        g.drawCenteredString(font, Component.translatable("ui.syvilor.stash.sort"),
                x + 23, y + 3, hovered ? 0xFFFFFFFF : 0xFFB9C0B4);
    }

    /**
     * Ignored when the stash is not shown, a context menu is open or an item is held; otherwise a
     * click sound plays and SortStashPacket.INSTANCE is sent.
     */
    private boolean clickSortButton(double mouseX, double mouseY) {
        if (!isStashViewVisible() || contextMenu.isOpen() || draggedItem != null) {
            return false;
        }
        int x = sortButtonX();
        int y = sortButtonY();
        if (mouseX < x || mouseX >= x + 46 || mouseY < y || mouseY >= y + 13) {
            return false;
        }
        ClientItemActionSounds.playUiClick();
        PacketDistributor.sendToServer(SortStashPacket.INSTANCE);
        return true;
    }

    /**
     * Sums every currency in the stash, including money inside containers through
     * countMoneyInStack, and writes the three totals left to right from x 700 with 18 px gaps. It
     * needs a loaded level for registry access.
     */
    private void renderStashTotalValue(GuiGraphics g) {
        if (minecraft == null || minecraft.level == null) return;

        MoneyTotals totals = MoneyTotals.EMPTY;
        for (PlacedItem placed : ClientPlayerData.getStash().getStash().getItems()) {
            totals = totals.add(countMoneyInStack(placed.getItem().getStack(), minecraft.level.registryAccess()));
        }
        // Each total is grouped in threes by formatMoneyTotal.
        String rubLabel = "₽ " + formatMoneyTotal(totals.rub());
        String usdLabel = "$ " + formatMoneyTotal(totals.usd());
        String eurLabel = "€ " + formatMoneyTotal(totals.eur());

        int x = 700;
        int y = 40;
        g.drawString(font, rubLabel, x, y, 0xFFFFFFFF, false);
        // Each label starts after the previous one's measured width, so longer totals push the
        // next currency right.
        int usdX = x + font.width(rubLabel) + 18;
        g.drawString(font, usdLabel, usdX, y, 0xFF9FD7FF, false);
        int eurX = usdX + font.width(usdLabel) + 18;
        g.drawString(font, eurLabel, eurX, y, 0xFFC8B4FF, false);
    }

    /**
     * Centres the weight icon and text in the 260 px left panel: a 30 px label gives 11 + 4 + 30 =
     * 45 and a start x of 20 + 107 = 127.
     */
    private void renderTotalWeight(GuiGraphics g) {
        if (minecraft == null || minecraft.level == null) return;

        // Total weight in grams, formatted as kilograms for the label.
        int grams = WeightCalculator.calculateTotalGrams(ClientPlayerData.getCharacter());
        String label = WeightCalculator.formatKg(grams);

        // Иконка гирьки шириной 11 px + 4 px отступ + текст
        int iconW = 11;
        int gap = 4;
        int textWidth = font.width(label);
        int totalW = iconW + gap + textWidth;

        int startX = 20 + (260 - totalW) / 2;
        int y = 503;

        drawWeightIcon(g, startX, y);
        g.drawString(font, label, startX + iconW + gap, y + 1, 0xFFFFAA00, false);
    }

    /**
     * Пиксельная гирька 11×10, рисуется через g.fill.
     */
    private void drawWeightIcon(GuiGraphics g, int x, int y) {
        // Ручка
        int c = 0xFFFFAA00;
        // Icon pixels at fixed offsets from x and y, all in the same orange as the weight text.
        g.fill(x + 3, y + 0, x + 8, y + 1, c);
        g.fill(x + 2, y + 1, x + 3, y + 3, c);
        g.fill(x + 8, y + 1, x + 9, y + 3, c);

        // Тело гирьки
        g.fill(x + 0, y + 3, x + 11, y + 4, c);
        g.fill(x + 0, y + 3, x + 1, y + 10, c);
        g.fill(x + 10, y + 3, x + 11, y + 10, c);
        g.fill(x + 0, y + 9, x + 11, y + 10, c);

        // Полупрозрачная заливка внутри
        g.fill(x + 1, y + 4, x + 10, y + 9, 0x55FFAA00);
    }

    /**
     * Currency stacks return their stored amount in the matching field. Anything else is opened as
     * a possible container and its contents summed recursively, so money two containers deep still
     * counts; non-containers give EMPTY.
     */
    private MoneyTotals countMoneyInStack(ItemStack stack, RegistryAccess registryAccess) {
        if (stack.is(ModItems.RUB.get())) {
            return new MoneyTotals(stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0), 0, 0);
        }
        if (stack.is(ModItems.USD.get())) {
            return new MoneyTotals(0, stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0), 0);
        }
        if (stack.is(ModItems.EUR.get())) {
            return new MoneyTotals(0, 0, stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0));
        }

        GridInventory inv = GroundContainerUtil.getInventory(stack, registryAccess);
        if (inv == null) return MoneyTotals.EMPTY;

        MoneyTotals total = MoneyTotals.EMPTY;
        for (PlacedItem inner : inv.getItems()) {
            total = total.add(countMoneyInStack(inner.getItem().getStack(), registryAccess));
        }
        return total;
    }

    /**
     * Immutable totals per currency, held as long so adding many int amounts does not overflow;
     * add returns a new record.
     */
    private record MoneyTotals(long rub, long usd, long eur) {
        static final MoneyTotals EMPTY = new MoneyTotals(0, 0, 0);

        MoneyTotals add(MoneyTotals other) {
            return new MoneyTotals(rub + other.rub, usd + other.usd, eur + other.eur);
        }
    }

    /**
     * Groups digits in threes from the right: 1234567 has offset 7 % 3 = 1, so spaces go before
     * indices 1 and 4, giving "1 234 567"; 123456 has offset 0 and gives "123 456".
     */
    private String formatMoneyTotal(long amount) {
        String raw = String.valueOf(Math.abs(amount));
        StringBuilder sb = new StringBuilder();
        int offset = raw.length() % 3;
        for (int i = 0; i < raw.length(); i++) {
            if (i > 0 && (i - offset) % 3 == 0) sb.append(' ');
            sb.append(raw.charAt(i));
        }
        // The sign is added back after grouping the absolute value.
        return amount < 0 ? "-" + sb : sb.toString();
    }

    /**
     * Per-stack label without grouping, unlike formatMoneyTotal.
     */
    private String formatMoney(int amount) {
        return String.valueOf(amount);
    }

    /**
     * Clamping first keeps the scroll valid after the stash shrank. Only the visible rows are
     * drawn, then the right border at x 935 and the bottom border at the viewport edge.
     */
    private void drawStash(GuiGraphics g) {
        clampStashScroll();
        for (int row = 0; row < getVisibleStashRows(); row++) {
            for (int col = 0; col < 11; col++) {
                drawGridSlot(g, 605 + col * 30, 50 + row * 30);
            }
        }
        int right = 935;
        int bottom = 50 + getStashViewportHeight();
        g.fill(605, bottom, right + 1, bottom + 1, 0xFF444444);
        g.fill(right, 50, right + 1, bottom + 1, 0xFF444444);
    }

    /**
     * Translucent body with a light top and left border only.
     */
    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xCC101010);
        g.fill(x, y, x + w, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + h, 0xFF444444);
    }

    /**
     * Temporarily points the entity's body, head and view at rotationDeg, renders through
     * InventoryScreen.renderEntityInInventory, and restores all six values in finally, so the live
     * entity is left as it was even when rendering throws.
     */
    private void renderPlayerModelInInventory(GuiGraphics g, int x, int y, float rotationDeg, int scale, LivingEntity player) {
        float oldYaw = player.getYRot();
        float oldPitch = player.getXRot();
        float oldBodyYaw = player.yBodyRot;
        float oldBodyYawO = player.yBodyRotO;
        float oldHeadYaw = player.yHeadRot;
        float oldHeadYawO = player.yHeadRotO;

        try {
            player.setXRot(0);
            player.setYRot(rotationDeg); // поворот модели
            player.yBodyRot = rotationDeg;
            player.yBodyRotO = rotationDeg;
            player.yHeadRot = rotationDeg;
            player.yHeadRotO = rotationDeg;

            // A half-turn about Z is passed as the model rotation, with an identity body rotation.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf bodyRotation = new Quaternionf();

            // begin and end bracket the entity render, with end in finally so it runs even if
            // rendering throws.
            GuiModelRenderState.begin();
            try {
                // Ставим ровно туда, куда передали
                InventoryScreen.renderEntityInInventory(g, x, y, scale, new Vector3f(), modelRotation, bodyRotation, player);
            } finally {
                GuiModelRenderState.end();
            }

        } catch (Exception e) {
            // Ошибка отрисовки модели игнорируется
        } finally {
            player.setYRot(oldYaw);
            player.setXRot(oldPitch);
            player.yBodyRot = oldBodyYaw;
            player.yBodyRotO = oldBodyYawO;
            player.yHeadRot = oldHeadYaw;
            player.yHeadRotO = oldHeadYawO;
        }
    }

    /**
     * A generic slot box: translucent fill with light top and left edges.
     */
    private void drawSlot(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xCC181818);
        g.fill(x, y, x + w, y + 1, 0xFF555555);
        g.fill(x, y, x + 1, y + h, 0xFF555555);
    }

    /**
     * One 30 px stash cell with light top and left edges; drawStash adds the right and bottom
     * border once for the whole grid.
     */
    private void drawGridSlot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 30, y + 30, 0xCC181818);
        g.fill(x, y, x + 30, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + 30, 0xFF444444);
    }

    /**
     * Tab panels take the wheel first. Then the stash area scrolls one row per notch and the right
     * panel 20 px per notch; the water and split popups only get the wheel when the cursor is over
     * neither area.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {

        if (activeTab == Tab.SKILLS) {
            return skillsPanel().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        if (activeTab == Tab.TASKS) {
            return taskBoard().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        if (activeTab == Tab.OVERALL && overallTabRenderer != null
                && overallTabRenderer.handleScroll(mouseX, mouseY, scrollY)) {
            return true;
        }

        // Скролл стэша, если курсор над его областью
        if (mouseX >= 605.0 && mouseX <= 945.0
                && mouseY >= 50.0 && mouseY <= 50 + getStashViewportHeight()) {
            // The stash area reaches x 945, past the grid edge, so the wheel also works over the
            // scrollbar. scrollY is truncated, so a notch smaller than 1 does nothing.
            stashScroll -= (int) scrollY;
            clampStashScroll();
            return true;
        }

        // Скролл правой панели
        if (mouseX >= 300.0 && mouseX <= 590.0
                && mouseY >= 70.0 && mouseY <= getRightPanelBottom()) {
            // A wheel notch of 1 moves the right panel by 20 px, then the clamp keeps it in range.
            rightPanelScroll -= (int)(scrollY * 20.0); // по 20 px за шаг
            clampRightPanelScroll();
            return true;
        }

        if (waterUse.isActive()) {
            waterUse.scroll(scrollY);
            return true;
        }

        if (split.isActive()) {
            split.scroll(scrollY);
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Shades the cells the held item would cover, starting at the cursor cell minus grab offsets.
     * Rows outside the viewport are skipped; columns are not clipped.
     */
    private void renderGhostPlacement(GuiGraphics g, int mouseX, int mouseY) {
        GridInventory stash = ClientPlayerData.getStash().getStash();

        if (draggedItem == null) return;
        if (mouseX < 605 || mouseX >= 935) return;
        if (mouseY < 50 || mouseY >= 50 + getStashViewportHeight()) return;

        int gridX = (mouseX - 605) / 30 - dragOffsetX;
        int gridY = (mouseY - 50) / 30 - dragOffsetY + stashScroll;

        int itemWidth = draggedItem.getItem().getWidth();
        int itemHeight = draggedItem.getItem().getHeight();

        // The cell under the cursor is tested first to decide between a merge colour and a
        // placement colour.
        PlacedItem target = stash.getItemAt(gridX, gridY);
        boolean canMerge = false;
        if (target != null) {
            ItemStack sourceStack = draggedItem.getItem().getStack();
            ItemStack targetStack = target.getItem().getStack();

            // canMerge is true for the same currency while the total stays within its cap (1000000
            // roubles, 50000 for dollars or euros), for ammo onto a compatible magazine below
            // capacity, and for a same-item stack below its max size.
            if (sourceStack.is(ModItems.RUB.get()) && targetStack.is(ModItems.RUB.get())) {
                int sourceAmount = sourceStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                int targetAmount = targetStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                canMerge = targetAmount + sourceAmount <= 1000000;
            } else if (sourceStack.is(ModItems.USD.get()) && targetStack.is(ModItems.USD.get())) {
                int sourceAmount = sourceStack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
                int targetAmount = targetStack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
                canMerge = targetAmount + sourceAmount <= 50000;
            } else if (sourceStack.is(ModItems.EUR.get()) && targetStack.is(ModItems.EUR.get())) {
                int sourceAmount = sourceStack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
                int targetAmount = targetStack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
                canMerge = targetAmount + sourceAmount <= 50000;
            } else if (M9A3Mag17Item.isCompatibleAmmoForMagazine(targetStack, sourceStack)
                    && targetStack.getItem() instanceof M9A3Mag17Item targetMagItem) {
                canMerge = M9A3Mag17Item.getAmmo(targetStack) < targetMagItem.getCapacity();
            } else if (sourceStack.is(targetStack.getItem()) && targetStack.getCount() < targetStack.getMaxStackSize()) {
                canMerge = true;
            }
        }
        // canPlaceIgnoring skips the held item's own cells, so moving an item by one cell over its
        // old spot shows as placeable.
        boolean canPlace = stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, draggedItem);

        // An occupied target cell takes its colour from StashRenderer.resolveHighlightColor.
        // Otherwise the colour comes from canMerge, then canPlace: gold, green or red.
        int color = target != null ? StashRenderer.resolveHighlightColor(draggedItem, target, canPlace) : canMerge ? 0x66FFD700 : (canPlace ? 0x3300FF00 : 0x55FF0000);

        for (int x = 0; x < itemWidth; x++) {
            for (int y = 0; y < itemHeight; y++) {
                int screenX = 605 + (gridX + x) * 30;
                int screenY = 50 + (gridY - stashScroll + y) * 30;

                // Cells scrolled outside the viewport are skipped so the ghost never draws over
                // the header or below the grid.
                if (screenY < 50 || screenY >= 50 + getStashViewportHeight()) {
                    continue;
                }

                g.fill(screenX, screenY, screenX + 30, screenY + 30, color);

                int border = 0xAAFFFFFF;
                int size = 30;

                g.fill(screenX, screenY, screenX + size, screenY + 1, border);
                g.fill(screenX, screenY, screenX + 1, screenY + size, border);
                g.fill(screenX, screenY + size - 1, screenX + size, screenY + size, border);
                g.fill(screenX + size - 1, screenY, screenX + size, screenY + size, border);
            }
        }
    }

    /**
     * Popup dragging accumulates fractional deltas and moves by whole pixels: three drags of 0.4
     * px move 0, 0 and then 1 px, leaving 0.2 for later. Slider drags of the water and split
     * popups come next; an item drag is consumed here and resolved on release.
     */
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingPopup != null) {
            popupDragRemX += dragX;
            popupDragRemY += dragY;
            int stepX = (int) popupDragRemX, stepY = (int) popupDragRemY;
            popupDragRemX -= stepX;
            popupDragRemY -= stepY;
            draggingPopup.move(stepX, stepY);
            return true;
        }
        if (waterUse.isActive() && waterUse.isDraggingSlider()) {
            waterUse.dragSlider(mouseX, this.width);
            return true;
        }
        if (split.isActive() && split.isDraggingSlider()) {
            split.dragSlider(mouseX, this.width);
            return true;
        }
        // Item drags need no per-move work; the held item is drawn at the cursor in render.
        if (draggedItem != null) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Raises all popups to z 1000, the POPUP_Z value, so they draw over the panels underneath.
     */
    private void renderPopups(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 1000);
        renderPopupsContent(g, mouseX, mouseY);
        g.pose().popPose();
    }

    // ══════════════════════════════════════════════════════════════════
    //  Flea market — sell mode
    // ══════════════════════════════════════════════════════════════════

    private void sellFromGear(ContextItemSource src, PlacedItem item) {
        // Selling from worn gear needs a free stash cell for the item. Without one the player gets
        // an action-bar message and nothing opens; popups are closed before the sell screen
        // replaces this one.
        String zoneName = switch (src.source()) {
            case RIG -> "RIG";
            case BACKPACK -> "BACKPACK";
            case POUCH -> "POUCH";
            case POCKET -> "POCKET";
            default -> null;
        };
        // Equipment and other sources cannot be sold from here.
        if (zoneName == null) return;
        int[] cell = findFreeStashCell(item.getItem().getStack());
        if (cell == null) {
            if (minecraft != null && minecraft.player != null)
                minecraft.player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.syvilor.stash.sell_no_room"), true);
            return;
        }
        // Pocket items are named by slot index as x and -1 as y.
        int itemX = "POCKET".equals(zoneName) ? src.pocketSlot() : src.gridX();
        int itemY = "POCKET".equals(zoneName) ? -1 : src.gridY();
        popupManager.closeAll();
        minecraft.setScreen(FleaSellPopupScreen.fromGear(dialogParent(), zoneName, itemX, itemY, cell[0], cell[1]));
    }

    /**
     * Only reached for containers hosted in the stash. The host cell, the item's cell inside it
     * and the free stash cell are passed to the sell screen.
     */
    private void sellFromNestedContainer(ContextItemSource src, PlacedItem item) {
        int[] cell = findFreeStashCell(item.getItem().getStack());
        if (cell == null) {
            if (minecraft != null && minecraft.player != null)
                minecraft.player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.syvilor.stash.sell_no_room"), true);
            return;
        }
        popupManager.closeAll();
        minecraft.setScreen(FleaSellPopupScreen.fromContainer(dialogParent(),
                src.nestedHostX(), src.nestedHostY(), src.gridX(), src.gridY(), cell[0], cell[1]));
    }
    private List<ContextAction> buildStashContextActions(net.minecraft.world.item.ItemStack stack, DragSource source) {
        // The builder's list is copied so OPEN can be inserted at the front for openable
        // containers when it is missing.
        java.util.List<ContextAction> actions = new java.util.ArrayList<>(ContextActionBuilder.build(stack, source, false, true));
        // Offer OPEN first for containers when the builder didn't already add it.
        if (canOpenContainerFromContext(stack, source) && !actions.contains(ContextAction.OPEN)) {
            actions.add(0, ContextAction.OPEN);
        }
        return actions;
    }

    /**
     * Containers can be opened from the stash, worn grids and pockets, but not from equipment
     * slots or nested popups.
     */
    private boolean canOpenContainerFromContext(net.minecraft.world.item.ItemStack stack, DragSource source) {
        if (!syvilor.items.equipment.GroundContainerUtil.isContainer(stack)) return false;
        return source == DragSource.STASH
                || source == DragSource.RIG
                || source == DragSource.BACKPACK
                || source == DragSource.POUCH
                || source == DragSource.POCKET;
    }

    /**
     * Send MoveFromNestedContainerPacket from the selected embedded container to the
     * target zone.  Requires that {@code draggedNestedHostZone/X/Y} are set at drag start.
     */
    private void sendMoveFromNestedContainer(String targetZone, int targetX, int targetY,
                                             int targetContainerX, int targetContainerY) {
        // The short form sends an empty target slot name.
        sendMoveFromNestedContainer(targetZone, targetX, targetY, targetContainerX, targetContainerY, "");
    }

    private void sendMoveFromNestedContainer(String targetZone, int targetX, int targetY,
                                             int targetContainerX, int targetContainerY,
                                             String targetSlot) {
        // Carries the host zone and cell, the item's cell inside the host, the target zone, cell
        // and container cell, the rotation and the slot name; both BlockPos values are ZERO and
        // the last two ints -1.
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new syvilor.network.grid.MoveFromNestedContainerPacket(
                        draggedNestedHostZone.name(),
                        draggedNestedHostX, draggedNestedHostY,
                        draggedItem.getGridX(), draggedItem.getGridY(),
                        targetZone,
                        targetX, targetY,
                        targetContainerX, targetContainerY,
                        draggedItem.getItem().isRotated(),
                        targetSlot,
                        net.minecraft.core.BlockPos.ZERO,
                        net.minecraft.core.BlockPos.ZERO,
                        -1, -1));
    }

    /** Clears the drag and nested-drag tracking fields. */
    private void clearNestedDrag() {
        draggedItem = null;
        dragSource = null;
        draggedNestedHostZone = null;
        draggedNestedHostX = -1;
        draggedNestedHostY = -1;
    }

    /**
     * Handles a release over the grid of a nested-container popup: each drag source sends its own
     * move-into-container packet addressed by the popup's host zone and cell. Split drags and zone
     * popups are left to the rest of mouseReleased.
     */
    private boolean tryDropIntoOpenPopup(double mouseX, double mouseY) {
        if (draggedItem == null || dragSource == null || splitMode) return false;

        // Only the topmost popup under the cursor is considered.
        ContainerPopup target = popupManager.hitTest(mouseX, mouseY);
        if (target == null || target.getZone() != DragSource.NESTED_CONTAINER) return false;
        if (!target.isOverGrid(mouseX, mouseY)) return false;

        String targetZone = target.getHostZone().name();
        int cx = target.getHostX();
        int cy = target.getHostY();
        boolean rotated = draggedItem.getItem().isRotated();

        switch (dragSource) {
            case STASH -> PacketDistributor.sendToServer(new MoveStashItemIntoContainerPacket(
                    draggedItem.getGridX(), draggedItem.getGridY(),
                    targetZone, cx, cy, rotated));
            case RIG -> PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                    draggedItem.getGridX(), draggedItem.getGridY(),
                    targetZone, cx, cy, rotated, -1, net.minecraft.core.BlockPos.ZERO));
            case BACKPACK -> PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                    draggedItem.getGridX(), draggedItem.getGridY(),
                    targetZone, cx, cy, rotated, -1, net.minecraft.core.BlockPos.ZERO));
            case POUCH -> PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                    draggedItem.getGridX(), draggedItem.getGridY(),
                    targetZone, cx, cy, rotated, -1, net.minecraft.core.BlockPos.ZERO));
            case POCKET -> PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                    draggedPocketSlot, targetZone, cx, cy, rotated, -1, net.minecraft.core.BlockPos.ZERO));
            case EQUIPMENT -> PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                    draggedEquipmentSlot, targetZone, cx, cy, rotated, -1, net.minecraft.core.BlockPos.ZERO));
            // Within the same popup the item moves to the cell under the cursor with target zone
            // SELF; releasing on its own cell or off the grid cancels. A different popup receives
            // the item by its host container only.
            case NESTED_CONTAINER -> {
                if (draggedNestedHostZone == null) return false;
                boolean samePopup = target.getHostZone() == draggedNestedHostZone
                        && target.getHostX() == draggedNestedHostX
                        && target.getHostY() == draggedNestedHostY;
                if (samePopup) {
                    int[] cell = target.cellAt(mouseX, mouseY, dragOffsetX, dragOffsetY);
                    if (cell == null) return false;
                    if (cell[0] == draggedItem.getGridX() && cell[1] == draggedItem.getGridY()) return false;
                    sendMoveFromNestedContainer("SELF", cell[0], cell[1], -1, -1);
                } else {
                    sendMoveFromNestedContainer(targetZone, -1, -1, cx, cy);
                }
            }
            default -> {
                return false;
            }
        }

        // Clears the general drag fields, then the nested host fields through clearNestedDrag.
        draggedItem = null;
        dragSource = null;
        draggedEquipmentSlot = null;
        clearNestedDrag();
        return true;
    }

    /**
     * Escape closes the topmost popup before it can reach the ammo picker, water popup or screen
     * close. The last entry of getPopups is treated as the topmost.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes topmost nested popup
        if (keyCode == 256 && !popupManager.isEmpty()) {
            java.util.List<ContainerPopup> open = popupManager.getPopups();
            popupManager.close(open.get(open.size() - 1));
            return true;
        }
        // R key rotates held item 90° clockwise
        if (draggedItem != null && keyCode == 82) {
            // Rotation also rewrites the grab offset so the same part of the item stays under the
            // cursor: with getHeight() read after rotate(), if the rotated item reports height 3,
            // an offset of (2,1) becomes (1, 3 - 1 - 2) = (1,0).
            int oldOffsetX = dragOffsetX, oldOffsetY = dragOffsetY;
            draggedItem.getItem().rotate();
            dragOffsetX = oldOffsetY;
            dragOffsetY = draggedItem.getItem().getHeight() - 1 - oldOffsetX;
            return true;
        }
        // Water use mode: Enter confirms, Escape cancels
        if (waterUse.isActive() && keyCode == 257) { waterUse.confirm(); return true; }
        if (waterUse.isActive() && keyCode == 256) { waterUse.reset(); return true; }
        // Ammo picker: Escape closes
        if (ammoPicker.isOpen() && keyCode == 256) { ammoPicker.close(); return true; }
        // Enter confirms an open split. Other keys go to the container screen.
        if (split.isActive() && keyCode == 257) { split.confirm(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Draws the base layer for the active view. Hub focus views and the HEALTH, SKILLS, TASKS and
     * OVERALL tabs return early after their own content; GEAR, and FULL focus in the hub, draw the
     * three columns with slots, vitals, right-panel grids and the stash.
     */
    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Skip the FULL-screen overlay when drawn inside the preview area
        boolean hubEmbedded = embed != null;
        // A standalone screen gets a dark overlay unless the current screen is the item preview,
        // where none is drawn; a hub embed gets a lighter tint.
        if (!hubEmbedded && !(net.minecraft.client.Minecraft.getInstance().screen
                instanceof syvilor.client.preview.screen.ItemPreviewScreen)) {
            guiGraphics.fill(0, 0, width, height, 0x99000000);
        } else if (hubEmbedded) {
            // Lighter dim inside the Hub embed
            guiGraphics.fill(0, 0, width, height, 0x660A0E0C);
        }

        // Tab bar (hidden in Hub embed when it hides its own header)
        if (!hubEmbedded || !embed.hideOwnHeader())
            renderTabBar(guiGraphics, mouseX, mouseY);

        // Hub focus is checked before the tab, so an embedded screen ignores activeTab for these
        // views.
        if (hubEmbedded && stashFocus == StashFocus.STASH) {
            renderHubStashFocus(guiGraphics, mouseX, mouseY);
            return;
        }

        if (hubEmbedded && stashFocus == StashFocus.CHARACTER) {
            renderHubCharacterFocus(guiGraphics, mouseX, mouseY);
            return;
        }

        if (hubEmbedded && stashFocus == StashFocus.HEALTH) {
            renderHealthTab(guiGraphics, mouseX, mouseY);
            return;
        }

        if (activeTab == Tab.HEALTH) {
            renderHealthTab(guiGraphics, mouseX, mouseY);
            return;
        }

        if (activeTab == Tab.SKILLS) {
            skillsPanel().render(guiGraphics, mouseX, mouseY, 0.0F);
            return;
        }

        if (activeTab == Tab.TASKS) {
            taskBoard().render(guiGraphics, 0, 22, width, height - 22, mouseX, mouseY);
            return;
        }

        if (activeTab == Tab.OVERALL) {
            if (overallTabRenderer != null) {
                // OVERALL fills the window with 16 px side margins, starting 70 px from the top
                // and ending 16 px above the bottom; both panels get the same rectangle.
                int pageX = 16, pageY = 70, pageW = width - pageX * 2, pageH = height - pageY - 16;
                overallTabRenderer.withLeftPanel(pageX, pageY, pageW, pageH)
                                   .withRightPanel(pageX, pageY, pageW, pageH);
                overallTabRenderer.render(guiGraphics, mouseX, mouseY);
            }
            return;
        }

        // Standalone height is 500, so the columns end at y 520.
        int panelH = computePanelHeight();
        int panelBottom = 20 + panelH;

        // Three column panels — equal heights
        drawPanel(guiGraphics, 20, 20, 260, panelH);
        drawPanel(guiGraphics, 300, 20, 280, panelH);
        drawPanel(guiGraphics, 600, 20, 340, panelH);

        // Left panel labels
        StashRenderer.drawSlotLabel(guiGraphics, font, "EARPIECE", 40, 80, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "HEADWEAR", 120, 80, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "FACE COVER", 200, 80, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "ARMBAND", 40, 160, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "DOGTAG", 40, 200, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "BODY ARMOR", 120, 160, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "EYE WEAR", 200, 160, 60);
        // Weapon slot labels
        StashRenderer.drawSlotLabel(guiGraphics, font, "ON SLING", 40, 240, 140);
        StashRenderer.drawSlotLabel(guiGraphics, font, "HOLSTER", 200, 240, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "ON BACK", 40, 320, 140);
        StashRenderer.drawSlotLabel(guiGraphics, font, "SCABBARD", 200, 320, 60);

        // Active weapon keybind indicators
        syvilor.character.CharacterData clientChar = ClientPlayerData.getCharacter();
        int activeSlotColor = 0xFF9ACDAF;     // accent green
        int inactiveSlotColor = 0xFFFFFFFF;   // white
        // ON SLING (2)
        if (!clientChar.getSlot(EquipmentSlotType.ON_SLING).isEmpty()) {
            // Key hints mark which weapon slot is active: the active one in the accent colour, the
            // others white.
            guiGraphics.drawString(font, "[2]", 42, 245,
                    clientChar.getActiveWeaponSlot() == EquipmentSlotType.ON_SLING ? activeSlotColor : inactiveSlotColor);
        }
        // HOLSTER (1)
        if (!clientChar.getSlot(EquipmentSlotType.HOLSTER).isEmpty()) {
            guiGraphics.drawString(font, "[1]", 202, 245,
                    clientChar.getActiveWeaponSlot() == EquipmentSlotType.HOLSTER ? activeSlotColor : inactiveSlotColor);
        }
        // ON BACK (3)
        if (!clientChar.getSlot(EquipmentSlotType.ON_BACK).isEmpty()) {
            guiGraphics.drawString(font, "[3]", 42, 325,
                    clientChar.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? activeSlotColor : inactiveSlotColor);
        }

        // Stash label + total value
        guiGraphics.drawString(font, "STASH", 610, 40, 0xFFFFFFFF);
        // Total currency value next to the stash title.
        renderStashTotalValue(guiGraphics);

        // Vitals HUD in the left panel
        vitalsHud.render(guiGraphics, font, 20, 260, Math.min(475, 20 + panelH - 25), minecraft);

        // Character slot drag highlights + items
        // Right panel slots (rig, backpack, pocket) — scissor
        guiGraphics.enableScissor(300, 70, 590, getRightPanelBottom());
        // Right-panel slots, grids, drop highlight and scrollbar all share one scissor so scrolled
        // content is cut at the panel edges.
        renderer.drawCharacterSlots(guiGraphics, RIGHT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(guiGraphics, RIGHT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        StashRenderer.drawRigBackpackSlots(guiGraphics, font, rightPanelScroll, mouseX, mouseY);
        StashRenderer.renderDropHighlight(guiGraphics, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        renderRightPanelScrollbar(guiGraphics);
        guiGraphics.disableScissor();

        // Left panel slots — draw after scissor
        renderer.drawCharacterSlots(guiGraphics, LEFT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        // Left-panel slots are drawn without a scissor.
        renderer.renderCharacterItems(guiGraphics, LEFT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);

        // Equipped-pouch lock indicator
        renderEquippedPouchLock(guiGraphics);

        // Stash grid panel — scissored so items don't overflow
        guiGraphics.enableScissor(600, 20, 940, panelBottom);
        // The outer scissor covers the whole stash panel while the grid cells are drawn.
        drawStash(guiGraphics);

        // The inner scissor narrows to the grid viewport for items and is flushed before being
        // lifted, so pending draws are clipped to it.
        guiGraphics.enableScissor(605, getStashItemScissorTop(), getStashGridRight(), getStashItemScissorBottom());
        renderPlacedItems(guiGraphics, mouseX, mouseY);
        guiGraphics.flush();
        guiGraphics.disableScissor();
        // The overflow mask and scrollbar are drawn after the inner clip is removed; the final
        // disableScissor pops the panel clip.
        maskStashGridOverflow(guiGraphics, mouseX, mouseY);
        drawStashScrollbar(guiGraphics);

        guiGraphics.disableScissor();
    }

    /** Health tab: body model image and health bar on left panel, slots on right panel. */
    private void renderHealthTab(GuiGraphics g, int mouseX, int mouseY) {
        // Same three columns as GEAR, but the left panel holds the body-part figure at origin
        // 30,35; the stash column is drawn through guiGraphics_stash.
        int panelH = computePanelHeight();

        // Left: health model panel (X=20, width=260, matching GEAR tab)
        drawPanel(g, 20, 20, 260, panelH);

        // Detect item drag mode to highlight valid limbs
        BodyPartsRenderer.DragMode dragMode = BodyPartsRenderer.DragMode.NONE;
        // Maps the held item to a highlight mode for the body figure: most medkits, bandages,
        // tourniquets and hemostats share one mode, two kits and the splints have their own, and
        // anything else stays NONE.
        if (draggedItem != null) {
            // Medkits, bandages, tourniquets and hemostats
            if (draggedItem.getItem().getStack().is(ModItems.SALEWA.get()) || draggedItem.getItem().getStack().is(ModItems.IFAK.get()) || draggedItem.getItem().getStack().is(ModItems.AFAK.get()) || draggedItem.getItem().getStack().is(ModItems.GRIZZLY.get()) || draggedItem.getItem().getStack().is(ModItems.CAR_FIRST_AID_KIT.get()) || draggedItem.getItem().getStack().is(ModItems.AI2.get()) ||
                draggedItem.getItem().getStack().is(ModItems.BANDAGE.get()) ||
                draggedItem.getItem().getStack().is(ModItems.ARMY_BANDAGE.get()) ||
                draggedItem.getItem().getStack().is(ModItems.TOURNIQUET.get()) || draggedItem.getItem().getStack().is(ModItems.HEMOSTAT.get()))
                dragMode = BodyPartsRenderer.DragMode.SALEWA;
            // CMS
            else if (draggedItem.getItem().getStack().is(ModItems.CMS.get()))
                dragMode = BodyPartsRenderer.DragMode.CMS;
            // SURV12
            else if (draggedItem.getItem().getStack().is(ModItems.SURV12.get()))
                dragMode = BodyPartsRenderer.DragMode.SURV12;
            // Splints
            else if (draggedItem.getItem().getStack().is(ModItems.SPLINT.get()) || draggedItem.getItem().getStack().is(ModItems.ALUMINUM_SPLINT.get()) || draggedItem.getItem().getStack().is(ModItems.TIGZRESQ_SPLINT.get()))
                dragMode = BodyPartsRenderer.DragMode.SPLINT;
        }

        // The same origin 30,35 is used by mouseReleased's body-part hit test.
        bodyPartsRenderer.renderHealthScreen(g, font, 30, 35, minecraft, dragMode, mouseX, mouseY);

        // Vitals HUD at the bottom of the left panel for health
        vitalsHud.renderForHealthTab(g, font, 20, 260, 20 + panelH - 95, minecraft);

        // Right: inventory panel (same layout as GEAR tab)
        int panelBottom = 20 + panelH;
        // The right panel mirrors the GEAR layout.
        drawPanel(g, 300, 20, 280, panelH);

        // Rig/backpack/pockets — clipped to the right region to mirror GEAR's spacing.
        g.enableScissor(300, 70, 590, getRightPanelBottom());
        renderer.drawCharacterSlots(g, RIGHT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(g, RIGHT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        StashRenderer.drawRigBackpackSlots(g, font, rightPanelScroll, mouseX, mouseY);
        StashRenderer.renderDropHighlight(g, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        renderRightPanelScrollbar(g);
        g.disableScissor();

        renderEquippedPouchLock(g);

        // Stash column, clipped to its panel
        drawPanel(g, 600, 20, 340, panelH);
        // The stash column is clipped to its panel before the shared drawing runs.
        g.enableScissor(600, 20, 940, panelBottom);
        guiGraphics_stash(g, mouseX, mouseY);
        g.disableScissor();
    }

    /** Shared stash column: title + total, sort button, grid background, placed items. */
    private void guiGraphics_stash(GuiGraphics g, int mouseX, int mouseY) {
        // Order matters: grid, then items clipped to the viewport, then the overflow mask that
        // also redraws the header and sort button, then the scrollbar on top.
        g.drawString(font, "STASH", 610, 40, 0xFFFFFFFF);
        renderStashTotalValue(g);
        renderSortButton(g, mouseX, mouseY);
        drawStash(g);
        g.enableScissor(605, getStashItemScissorTop(), getStashGridRight(), getStashItemScissorBottom());
        renderPlacedItems(g, mouseX, mouseY);
        // Flush the placed items before the scissor is lifted
        g.flush();
        g.disableScissor();
        maskStashGridOverflow(g, mouseX, mouseY);
        drawStashScrollbar(g);
    }

    /**
     * Covers anything the stash grid painted outside its item area with the panel
     * background, then redraws the header on top.
     */
    private void maskStashGridOverflow(GuiGraphics g, int mouseX, int mouseY) {
        // Four fills cover the band above the grid from y -20 to 50, the strips left and right of
        // the grid, and the panel below the viewport.
        int panelX = 600;
        int panelY = -20;  // extend above the visible panel
        int panelRight = 940;
        int panelBottom = Math.min(height, 20 + computePanelHeight());
        int gridRight = 935;
        int gridBottom = getStashItemScissorBottom();
        // Depth testing is off so the fills paint over items drawn at any z.
        RenderSystem.disableDepthTest();
        g.fill(panelX, panelY, panelRight, 50, 0xFF101010);            // above header band (cover y=-20..50)
        g.fill(panelX, 50, 605, gridBottom, 0xFF101010);             // left of grid
        g.fill(gridRight, 50, panelRight, gridBottom, 0xFF101010);
        g.fill(panelX, gridBottom, panelRight, panelBottom, 0xFF101010);
        // The header, totals and sort button are redrawn because the top fill covered them.
        g.drawString(font, "STASH", 610, 40, 0xFFFFFFFF);
        renderStashTotalValue(g);
        renderSortButton(g, mouseX, mouseY);
        // Commit the masks before depth testing is restored
        g.flush();
        // Depth testing is restored after the flush.
        RenderSystem.enableDepthTest();
    }

    /**
     * Copies the screen size into the container image size at construction; init then pins leftPos
     * and topPos to 0.
     */
    public StashScreen(StashMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = this.width;
        this.imageHeight = this.height;
    }

    /**
     * Switches this screen into hub-embed mode with a single view
     * ({@link StashFocus#FULL}/{@link StashFocus#STASH}/{@link StashFocus#CHARACTER}/{@link StashFocus#HEALTH}).
     */
    public void configureHubEmbed(HubEmbedSettings embed, StashFocus focus) {
        // Embeds with no hub host, so dialogs return to this screen.
        configureHubEmbed(embed, focus, null);
    }

    /**
     * Variant that also accepts the hub host screen the stash is shown in.
     */
    public void configureHubEmbed(HubEmbedSettings embed, StashFocus focus,
                                  Screen hubHost) {
        // Only fields change; the next frame and the next input pick up the new mode.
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

    /**
     * True once a hub embed has been configured.
     */
    public boolean isHubEmbedded() {
        return embed != null;
    }

    /** True when the inventory (grid / character panels) should render this frame. */
    private boolean isStashViewVisible() {
        // When embedded, only the focus matters and the active tab is ignored. Standalone, the
        // stash column hides on the OVERALL, SKILLS and TASKS tabs.
        if (embed != null) {
            return stashFocus == StashFocus.FULL || stashFocus == StashFocus.STASH || stashFocus == StashFocus.HEALTH;
        }
        return activeTab != Tab.OVERALL && activeTab != Tab.SKILLS && activeTab != Tab.TASKS;
    }

    /**
     * True when displaying the full health panel — {@code activeTab == HEALTH} on a
     * standalone stash, OR the embed's {@link StashFocus#HEALTH} mode.
     */
    private boolean isHealthView() {
        return activeTab == Tab.HEALTH
                || (embed != null && stashFocus == StashFocus.HEALTH);
    }

    /** True when {@code mouseX} is over the HEALTH-mode panel. */
    private boolean isOverHealthPanel(double mouseX) {
        // Everything left of x 300, where the right panel starts, counts as the health panel.
        return isHealthView() && mouseX < 300;
    }


    @Override
    protected void init() {
        // super.init centres the container; the origin is then forced to 0,0 so the screen's fixed
        // coordinates are absolute.
        super.init();

        // Pin the container origin to the screen's top-left corner.
        this.leftPos = 0;
        this.topPos = 0;

        // hoverDetector and overallTabRenderer are rebuilt on each init, which also runs after a
        // window resize.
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
        // Every popup is closed when the screen is removed so none survive into the next opening.
        popupManager.closeAll();
    }

    /**
     * Open the container popup for an equipped backpack, rig or pouch.
     */
    private void openPopupFor(EquipmentSlotType slotType) {
        // Maps the slot to its zone, fallback title and a supplier that reads the grid from
        // hoverDetector on each call, so the popup follows inventory changes.
        DragSource zone;
        String fallbackTitle;
        Supplier<GridInventory> supplier;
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
            // Slots without a grid return without opening anything.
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
            // An empty short name keeps the zone name as the title.
            if (!shortName.isEmpty()) title = shortName;
        }
        // For a rig, surface its authored cell layout so the popup renders only the legal cells.
        List<RigSlot> layout = null;
        // Only rigs carry a layout; other containers draw a plain grid.
        if (slotType == EquipmentSlotType.TACTICAL_RIG && slotData != null && !slotData.isEmpty()
                && slotData.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            layout = rig.getLayout();
        }
        // Cascade so successive popups don't sit exactly on top of each other.
        int cascade = (popupSpawnCount++ % 6) * 18;
        // Offsets cycle 0, 18, 36, 54, 72, 90 and back to 0, placing popups from 700,60 to
        // 790,150.
        ContainerPopup popup = new ContainerPopup(zone, slotType, title, supplier, 700 + cascade, 60 + cascade, layout);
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
        return tryOpenNestedContainerPopup(hostZone, placed, gx, gy);
    }

    /** Track detected double-click on a stash/nested cell. Returns true when the
     *  caller should consume the click (a popup was opened), false otherwise. */
    private boolean tryOpenNestedContainerPopup(DragSource hostZone, PlacedItem placed, int hostX, int hostY) {
        // Non-containers neither open nor arm. A second click on the same zone and cell within 300
        // ms opens the popup and disarms; any other click re-arms with this cell and time.
        if (placed == null) return false;
        ItemStack stack = placed.getItem().getStack();
        if (!GroundContainerUtil.isContainer(stack)) return false;

        long now = System.currentTimeMillis();
        boolean sameCell = (lastItemPopupZone == hostZone)
                && lastItemPopupX == hostX
                && lastItemPopupY == hostY;
        // The shared timer means an arming click on an equipped slot also counts toward this
        // window.
        boolean withinWindow = (now - lastPopupClickTime) <= DOUBLE_CLICK_MS;
        if (sameCell && withinWindow) {
            openPopupForContainer(hostZone, hostX, hostY, stack);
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
        if (title.isEmpty()) title = ItemDiscoveryScreenHandler.displayNameString(initialStack);
        // For a rig container, surface its authored cell layout so the popup renders only
        // the legal cells.
        List<RigSlot> layout = null;
        // Rig items keep their authored layout in the popup.
        if (initialStack.getItem() instanceof RigItem rig) {
            layout = rig.getLayout();
        }
        // The supplier looks up the host item again on each call and decodes its contents,
        // returning null once the host cell no longer holds a container.
        Supplier<GridInventory> supplier = () -> {
            PlacedItem p = getHostContainerItem(hostZone, hostX, hostY);
            if (p == null) return null;
            ItemStack s = p.getItem().getStack();
            if (!GroundContainerUtil.isContainer(s)) return null;
            return GroundContainerUtil.getInventory(s, minecraft.player.registryAccess());
        };
        // Uses the same cascade as equipped-slot popups.
        int cascade = (popupSpawnCount++ % 6) * 18;
        ContainerPopup popup = new ContainerPopup(DragSource.NESTED_CONTAINER, null, title, supplier,
                700 + cascade, 60 + cascade, layout, hostZone, hostX, hostY);
        popupManager.bringToFront(popupManager.open(popup));
    }

    /** Resolve a host zone to the backing GridInventory. */
    private GridInventory resolveHostInventory(DragSource zone) {
        // Pockets and other zones give null here; getHostContainerItem handles pockets itself.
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
        // A negative pocket index gives null.
        if (zone == DragSource.POCKET) {
            return hostX >= 0 ? ClientPlayerData.getCharacter().getPocketInventory().getItem(hostX) : null;
        }
        GridInventory host = resolveHostInventory(zone);
        return host != null ? host.getItemAt(hostX, hostY) : null;
    }

    /** Opens the context menu for the item under the cursor in a popup's grid.
     *  Returns false when there is no item there. */
    private boolean openPopupContextMenu(ContainerPopup popup, double mouseX, double mouseY) {
        // Nested popups get a source naming the host and inner cell and the reduced nested action
        // list; zone popups use the regular grid source and the full builder list.
        if (popup != null && popup.isOverGrid(mouseX, mouseY)) {
            int[] cell = popup.cellAt(mouseX, mouseY);
            GridInventory inv = popup.getInventory();
            PlacedItem item = (cell != null && inv != null) ? inv.getItemAt(cell[0], cell[1]) : null;
            if (item == null) return false;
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
            contextMenu.open(item, item.getItem().getStack(), src, actions, (int) mouseX, (int) mouseY);
            return true;
        }
        return false;
    }

    // Context actions for an item inside a nested container popup.
    private List<ContextAction> buildNestedPopupContextActions(ItemStack stack, DragSource hostZone) {
        // Order: OPEN for containers, SELL only when the host is the stash and flea listing is
        // allowed, INSPECT, then DISCARD when acting inside this host zone is allowed.
        List<ContextAction> actions = new ArrayList<>();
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
        // Scans rows top to bottom and columns left to right with an unrotated probe at the
        // registry size, returning the first top-left cell where it fits; a full first row gives a
        // cell in row 1 or later.
        GridItemSizeRegistry.ItemSize size =
                GridItemSizeRegistry.getSize(stack);
        GridItem probe =
                new GridItem(stack, size.width(), size.height());
        GridInventory stash =
                ClientPlayerData.getStash().getStash();
        for (int y = 0; y < stash.getHeight(); y++) {
            for (int x = 0; x < stash.getWidth(); x++) {
                if (stash.canPlace(probe, x, y)) {
                    return new int[]{x, y};
                }
            }
        }
        // Null means no cell in the declared grid can take the item.
        return null;
    }
}
