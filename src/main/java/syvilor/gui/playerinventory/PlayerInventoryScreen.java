/*
 * Client-side player inventory screen that draws a tabbed page and turns mouse and keyboard input
 * on equipment slots, rig, backpack, pouch, pockets and container popups into server packets. A
 * left press picks an item up into draggedItem and dragSource, together with the pocket slot,
 * equipment slot or nested-host fields for that source. mouseReleased then resolves the drop in a
 * fixed order: hotbar binding, the Health-tab paper doll, an open nested popup, ammo/mod/magazine
 * interactions, and finally handleZoneDrop; whichever step takes the drop clears the drag fields.
 * Right-clicks open a context menu, and executeContextAction turns the chosen entry into packets,
 * popups or loading jobs. renderBg and render read the same drag, split, popup and scroll state,
 * while protected hooks return neutral defaults that subclasses can override.
 */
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
import syvilor.character.CharacterData;
import syvilor.client.GuiModelRenderState;
import syvilor.client.ModKeyBindings;
import syvilor.client.preview.screen.ItemPreviewScreen;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.items.ModItems;
import syvilor.network.grid.MoveFromNestedContainerPacket;
import syvilor.network.grid.QuickMoveFromContainerPacket;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.network.PacketDistributor;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.eating.ClientEatingState;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.grid.GridItem;
import syvilor.items.equipment.pouch.PouchCell;
import syvilor.items.equipment.rigs.RigCell;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.network.firearm.ReloadWithMagPacket;
import net.minecraft.client.gui.screens.Screen;
import syvilor.client.ClientFirearmHandler;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModInstallTarget;
import syvilor.network.firearm.WeaponModSlotPacket;
import syvilor.gui.stash.ContainerDropHelper;
import syvilor.gui.stash.InventoryUtils;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacket;
import syvilor.network.equipment.backpack.MoveBackpackToPocketPacket;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacket;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacket;
import syvilor.network.equipment.backpack.MoveInsideBackpackPacket;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacket;
import syvilor.network.equipment.pocket.MoveEquipToPocketPacket;
import syvilor.network.equipment.pocket.MoveInsidePocketPacket;
import syvilor.network.equipment.pocket.MovePocketToEquipPacket;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacket;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacket;
import syvilor.network.equipment.pouch.MoveInsidePouchPacket;
import syvilor.network.equipment.pouch.MovePocketToPouchPacket;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacket;
import syvilor.network.equipment.pouch.MovePouchToEquipPacket;
import syvilor.network.equipment.pouch.MovePouchToPocketPacket;
import syvilor.network.equipment.pouch.MovePouchToRigPacket;
import syvilor.network.equipment.pouch.MoveRigToPouchPacket;
import syvilor.network.equipment.rig.MoveEquipToRigPacket;
import syvilor.network.equipment.rig.MoveInsideRigPacket;
import syvilor.network.equipment.rig.MovePocketToRigPacket;
import syvilor.network.equipment.rig.MoveRigToBackpackPacket;
import syvilor.network.equipment.rig.MoveRigToEquipPacket;
import syvilor.network.equipment.rig.MoveRigToPocketPacket;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacket;
import syvilor.network.grid.MoveEquipItemIntoContainerPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;
import syvilor.gui.stash.render.TooltipRenderer;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.function.BiConsumer;
import net.minecraft.world.item.Item;
import syvilor.client.LootContainerClientData;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.event.EatingHandler;
import syvilor.gui.context.WeaponModInstallTarget;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.medical.AfakMedkitItem;
import syvilor.items.medical.Ai2MedkitItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GrizzlyMedkitItem;
import syvilor.items.medical.IfakMedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.Surv12Item;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.search.SearchManager;
import syvilor.network.context.DiscardItemPacket;
import syvilor.network.context.DropItemPacket;
import syvilor.network.context.UseItemPacket;
import syvilor.network.equipment.EquipItemPacket;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.lootcontainer.PutContainerItemPacket;
import syvilor.client.discovery.ClientItemDiscovery;
import syvilor.client.screen.hub.HubLayout;
import syvilor.network.eating.CancelEatingPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Extends the vanilla container screen but lays everything out at absolute screen coordinates:
 * init zeroes leftPos and topPos, and the constructor copies the screen size into the image size.
 * It also implements PreviewDragProvider, so the item preview system can read and clear the
 * current drag through the three preview methods below.
 */
public class PlayerInventoryScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider {

    /** Renderer for the OVERALL tab, drawn instead of the inventory panels when that tab is active. */
    protected OverallTabRenderer overallTabRenderer;

    /**
     * Static, screen-independent record of the one magazine being loaded. It stores which magazine
     * (a numeric source code plus a grid cell, or a pocket slot) and how many rounds of the
     * planned total have arrived. Because every field is static, only one load is tracked at a
     * time, and a new start overwrites the previous one. A value of -1 for positions and 0 for the
     * counters means idle.
     */
    public static class ClientMagLoadingState {
        /**
         * -1 means no magazine is tracked; isActiveMag compares against this value, so a cleared
         * state never matches a real cell or pocket.
         */
        private static int magSrc = -1;
        private static int magGx = -1, magGy = -1, magPocket = -1;
        private static int loaded = 0, total = 0;

        /**
         * Begins tracking with loaded reset to zero, so a second start on the same magazine
         * restarts the count instead of adding to it.
         */
        public static void start(int src, int gx, int gy, int pocket, int totalRounds) {
            magSrc = src; magGx = gx; magGy = gy; magPocket = pocket;
            loaded = 0; total = totalRounds;
        }

        /**
         * Caps the counter at the total. For example, with total 3, a fourth notification leaves
         * loaded at 3, so progress never exceeds 1 and isActive turns false exactly once the
         * planned rounds are in.
         */
        public static void onRoundLoaded() {
            if (loaded < total) loaded++;
        }

        /**
         * Returns every field to the idle sentinels. It is called on cancel, on screen removal and
         * after a click-cancel, so a stale magazine is never shown as loading.
         */
        public static void clear() {
            magSrc = -1; magGx = -1; magGy = -1; magPocket = -1;
            loaded = 0; total = 0;
        }

        /**
         * A finished load (loaded == total) and a cleared one (total 0) both count as inactive.
         * Callers such as isActiveMag therefore stop matching as soon as the last round lands.
         */
        public static boolean isActive() {
            return total > 0 && loaded < total;
        }

        /**
         * Matches a hovered or displayed item against the tracked magazine. It returns false
         * outright while nothing is loading, so leftover coordinates from a finished load are
         * ignored.
         */
        public static boolean isActiveMag(int src, int gx, int gy, int pocket) {
            if (!isActive()) return false;
            // Source 4 is keyed by pocket slot instead of grid position
            if (src == 4) return magSrc == 4 && magPocket == pocket;
            // Grid sources compare only source code and cell; the pocket field is ignored here
            // because grid magazines are started with pocket -1.
            return magSrc == src && magGx == gx && magGy == gy;
        }

        /**
         * Fraction of planned rounds loaded. For example, 5 of 17 gives about 0.294; a zero total
         * returns 0 instead of dividing by zero.
         */
        public static float getProgress() {
            return total > 0 ? (float) loaded / total : 0f;
        }
    }
    /** Inventory page navigation tabs. */
    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    /**
     * Translation keys in the same order as the Tab constants. handleTabBarClick and renderTabBar
     * turn a loop index into a tab with Tab.values()[i], so adding a tab needs an enum constant
     * and a key at the same position.
     */
    protected static final String[] TAB_KEYS = {
            "gui.syvilor.tab.overall", "gui.syvilor.tab.gear",
            "gui.syvilor.tab.health", "gui.syvilor.tab.skills",
            "gui.syvilor.tab.map",
            "gui.syvilor.tab.tasks", "gui.syvilor.tab.achievements"
    };

    /**
     * Height of the tab strip; the tab bar drawing and hit-testing both work in this 22-pixel band
     * at the top of the screen.
     */
    protected static final int TAB_BAR_H = 22;

    /**
     * Resolves the translation each call. Tab widths are measured from this text in both the click
     * test and the drawing, so hit zones follow the active language.
     */
    protected static String tabLabel(int index) {
        return net.minecraft.network.chat.Component.translatable(TAB_KEYS[index]).getString();
    }

    /**
     * Each new screen instance opens on the GEAR tab. The value drives which panels renderBg draws
     * and which input branches mouseClicked, mouseReleased and mouseScrolled take.
     */
    protected Tab activeTab = Tab.GEAR;

    // ==================== Drag & Split State ====================

    protected PlacedItem draggedItem;             // Item currently being dragged
    /**
     * Grabbed cell inside the dragged item. Every pickup in this screen sets both to zero, the
     * R-key handler rotates them with the item, and they are passed to the drop highlight and to
     * the same-popup cell lookup in tryDropIntoOpenPopup.
     */
    protected int dragOffsetX, dragOffsetY;

    private static final int SLOT_SIZE = 30;
    protected boolean splitMode = false;          // True when the current drag splits a stack
    /**
     * Set on a Control-press pickup. A release within SPLIT_DRAG_THRESHOLD of this point on both
     * axes is treated as a click (quick move) instead of a split drop.
     */
    private double splitDragStartScreenX, splitDragStartScreenY; // used to tell a click from a drag
    /**
     * Pixels on each axis. For example, a press at (100,100) and a release at (104,103) is a click
     * because 4 and 3 are both under 6; a release at (107,100) is a drag because 7 is not.
     */
    private static final int SPLIT_DRAG_THRESHOLD = 6;

    /**
     * Slack added below the visible panel in getRightPanelContentBottom, so the content is always
     * treated as at least this many pixels taller than the panel bottom.
     */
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
     * Static, so the right panel's scroll position is shared by every instance and survives
     * closing and reopening the screen. clampRightPanelScroll keeps it within
     * 0..getMaxRightPanelScroll().
     */
    protected static int rightPanelScroll = 0;
    /**
     * Pocket index of the dragged item when dragSource is POCKET, and -1 otherwise. Pocket items
     * are addressed by this index instead of grid coordinates in every pocket packet.
     */
    protected int draggedPocketSlot = -1;          // Pocket slot index if dragging from pockets

    /**
     * All fourteen slot rectangles (type, x, y, width, height). This is the union of the left and
     * right panel lists and is passed to every character-slot hover test. Each rectangle's
     * coordinates must match its entry in LEFT_PANEL_SLOTS or RIGHT_PANEL_SLOTS, or hit tests and
     * drawing disagree.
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

    /**
     * Slots drawn on the left panel outside the scissor region. renderBg draws them after
     * disabling the scissor, so they are not clipped by the right panel's viewport.
     */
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

    /**
     * Slots drawn inside the scrolled right panel. getRightPanelContentBottom gives the backpack
     * and pouch entries a dynamic y instead of the listed one.
     */
    private static final java.util.List<syvilor.inventory.equipment.CharacterSlot> RIGHT_PANEL_SLOTS = java.util.List.of(
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG, 310, 80, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.BACKPACK, 310, 210, 60, 60),
            new syvilor.inventory.equipment.CharacterSlot(syvilor.inventory.equipment.EquipmentSlotType.POUCH, 310, 380, 60, 60)
    );

    /**
     * Bottom edge of the right panel viewport. For example, a screen 480 high gives 480, and one
     * 1080 high is capped at 520.
     */
    protected int getRightPanelBottom() {
        return Math.min(this.height, 520);
    }

    /**
     * Visible content height below the panel header. For example, a bottom of 520 gives 450; a
     * tiny screen 100 high would give 30, so the floor of 60 keeps the scrollbar a usable size.
     */
    protected int getRightPanelViewportHeight() {
        return Math.max(60, getRightPanelBottom() - RIGHT_PANEL_CONTENT_Y);
    }

    /**
     * Lowest pixel any right-panel content reaches, before scrolling. It starts from the panel
     * bottom plus the fixed slack, is raised to at least 70 below the pouch content top, and then
     * to each slot's computed bottom. For example, with bottom 520 the start value is 780.
     */
    protected int getRightPanelContentBottom() {
        int panelBottom = getRightPanelBottom();
        int bottom = panelBottom + MAX_RIGHT_PANEL_SCROLL;
        bottom = Math.max(bottom, RendererY.getPouchContentTopY() + 70);

        for (var slot : RIGHT_PANEL_SLOTS) {
            int slotBottom;
            if (slot.type() == syvilor.inventory.equipment.EquipmentSlotType.BACKPACK) {
                // The backpack row sits below the rig, whose height varies with the equipped rig,
                // so its bottom adds RendererY.getrigY() to the listed y.
                slotBottom = slot.y() + RendererY.getrigY() + slot.height();
            } else if (slot.type() == syvilor.inventory.equipment.EquipmentSlotType.POUCH) {
                // The pouch is placed at a dynamic top, so its listed y is ignored and only its
                // height is added.
                slotBottom = RendererY.getPouchContentTopY() + slot.height();
            } else {
                slotBottom = slot.y() + slot.height();
            }
            bottom = Math.max(bottom, slotBottom);
        }

        return bottom;
    }

    /**
     * Scroll range. For example, a content bottom of 780 with a panel bottom of 520 allows 260
     * pixels; content that fits gives 0.
     */
    protected int getMaxRightPanelScroll() {
        return Math.max(0, getRightPanelContentBottom() - getRightPanelBottom());
    }

    /**
     * Applied after every wheel change and before the scrollbar is drawn. For example, -40 becomes
     * 0, and 300 with a maximum of 260 becomes 260.
     */
    protected void clampRightPanelScroll() {
        rightPanelScroll = Math.max(0, Math.min(rightPanelScroll, getMaxRightPanelScroll()));
    }

    protected final HandleRigDrop handleRigDrop = new HandleRigDrop();
    protected final StashSplitHandler splitHandler = new StashSplitHandler();
    protected final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();

    /**
     * Shared with the hover detector built in init, so hit tests and drawing use the same layout.
     */
    protected final StashRenderer renderer = new StashRenderer();
    protected final VitalsHudRenderer vitalsHud = new VitalsHudRenderer();

    // ── Renderers
    protected final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    protected final CharacterRenderer characterRenderer = new CharacterRenderer();
    
    protected final SplitPopupRenderer splitPopupRenderer = new SplitPopupRenderer();
    /**
     * Stack-split popup state. Drop handlers and the SPLIT context action start it with begin();
     * while it is active, clicks, scrolls, slider drags and Enter are routed to it.
     */
    protected final StashSplitState split = new StashSplitState();

    protected final WaterUsePopupRenderer waterUseRenderer = new WaterUsePopupRenderer();
    /**
     * Popup state for partial use of an item. USE_SINGLE on items that are neither food nor listed
     * medical items starts it, and input is routed to it while active.
     */
    protected final WaterUseState waterUse = new WaterUseState();

    /**
     * Holds the right-clicked item, its stack, its source, its actions and its anchor point.
     * executeContextAction reads the source from here, so mouseClicked runs the action before
     * closing the menu.
     */
    protected final ContextMenuState contextMenu = new ContextMenuState();
    /**
     * Re-reads the magazine at a context source from the equipped container's stack, so capacity
     * and ammo are taken from current data. RIG, BACKPACK and POUCH sources rebuild that
     * container's grid and look up the cell; POCKET reads the pocket slot directly.
     */
    private PlacedItem resolveMagPlacedItem(ContextItemSource src) {
        PlacedItem pi = null;
        switch (src.source()) {
            case RIG -> {
                EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (d != null && !d.isEmpty() && d.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
                    GridInventory inv = RigUtils.getInventory(d.getItem().getItem().getStack(), rig.getGridWidth(), rig.getGridHeight(), minecraft.level.registryAccess());
                    pi = inv.getItemAt(src.gridX(), src.gridY());
                }
            }
            case BACKPACK -> {
                EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
                if (d != null && !d.isEmpty() && d.getItem().getItem().getStack().getItem() instanceof BackpackItem bp) {
                    GridInventory inv = BackpackUtils.getInventory(d.getItem().getItem().getStack(), bp.getGridWidth(), bp.getGridHeight(), minecraft.level.registryAccess());
                    pi = inv.getItemAt(src.gridX(), src.gridY());
                }
            }
            case POUCH -> {
                EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
                if (d != null && !d.isEmpty() && d.getItem().getItem().getStack().getItem() instanceof PouchItem pouch) {
                    GridInventory inv = PouchUtils.getInventory(d.getItem().getItem().getStack(), pouch.getGridWidth(), pouch.getGridHeight(), minecraft.level.registryAccess());
                    pi = inv.getItemAt(src.gridX(), src.gridY());
                }
            }
            // The pocket index, not grid coordinates, locates the item.
            case POCKET -> pi = ClientPlayerData.getCharacter().getPocketInventory().getItem(src.pocketSlot());
            // Other sources resolve to null. resolveMagCapacity and resolveMagAmmoCount then both
            // give 0, so sendLoadSpecificAmmo computes 0 needed rounds and sends nothing.
            default -> {}
        }
        return pi;
    }

    /**
     * Turns the chosen context entry into work. Most entries send one packet built from the stored
     * ContextItemSource; OPEN, SPLIT, USE_SINGLE, LOAD_MAG and INSPECT open local popups or states
     * instead. Entries that reach no case do nothing.
     */
    private void executeContextAction(ContextAction action) {
        ContextItemSource src = contextMenu.getSource();

        switch (action) {
            case OPEN -> {
                // An item inside a nested popup opens the popup of its own host cell, using the
                // stored host zone and coordinates.
                if (src.source() == DragSource.NESTED_CONTAINER && src.nestedHostZone() != null) {
                    openPopupForContainer(src.nestedHostZone(), src.nestedHostX(), src.nestedHostY(), contextMenu.getStack());
                } else if (canOpenContainerFromContext(contextMenu.getStack(), src.source())) {
                    // Pocket hosts are addressed as (pocket index, 0), the same convention
                    // getHostContainerItem uses to find the live item again.
                    int hostX = src.source() == DragSource.POCKET ? src.pocketSlot() : src.gridX();
                    int hostY = src.source() == DragSource.POCKET ? 0 : src.gridY();
                    openPopupForContainer(src.source(), hostX, hostY, contextMenu.getStack());
                }
            }
            case INSTALL -> {
                ItemStack installStack = contextMenu.getStack();
                WeaponModInstallTarget.install(installStack, src);
            }
            // The server gets every locator field; which ones it reads depends on the source.
            case DISCARD -> PacketDistributor.sendToServer(
                    new DiscardItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                            src.equipmentSlot(), src.hostZoneName(), src.nestedHostX(), src.nestedHostY())
            );
            // Same locator as DISCARD plus the container position, so items in an open world
            // container can also be dropped.
            case DROP -> PacketDistributor.sendToServer(
                    new DropItemPacket(src.source(), src.gridX(), src.gridY(), src.pocketSlot(),
                            src.equipmentSlot(), src.containerPos(),
                            src.hostZoneName(), src.nestedHostX(), src.nestedHostY())
            );
            case SPLIT -> {
                PlacedItem item = contextMenu.getItem();
                // The split starts at half the maximum. For example, max 7 starts at 3 and max 2
                // at 1; a maximum of 1 or less opens nothing. The source and target zone and cell
                // are the same, so the split stays in place.
                int max = split.getMaxAmountFor(item);
                if (max > 1) {
                    int x = src.source() == DragSource.POCKET ? src.pocketSlot() : src.gridX();
                    split.begin(item, toSplitTarget(src.source()), toSplitTarget(src.source()),
                            x, src.gridY(), x, src.gridY(), src.pocketSlot(),
                            Math.max(1, max / 2));
                }
            }
            case USE -> {
                // Passing true asks for all remaining uses: food sends its use count, and anything
                // else sends 99.
                int useAmount = getFoodUseAmountForContext(true);
                PacketDistributor.sendToServer(
                        new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot(), true, useAmount,
                                src.containerPos())
                );
                PlacedItem useItem = contextMenu.getItem();
                boolean isConsumable = useItem != null && EatingHandler.isConsumable(useItem.getItem().getStack());
                // Items EatingHandler does not treat as consumable close the whole screen after
                // the packet is sent; consumables keep the inventory open.
                if (!isConsumable) {
                    Minecraft.getInstance().setScreen(null);
                }
            }
            case USE_SINGLE -> {
                PlacedItem useSingleItem = contextMenu.getItem();
                if (useSingleItem != null) {
                    // Food takes exactly one use, with the flag false and an amount of 1.
                    if (EatingHandler.isFoodConsumable(useSingleItem.getItem().getStack())) {
                        PacketDistributor.sendToServer(
                                new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                                        src.pocketSlot(), src.equipmentSlot(), false, 1,
                                        src.containerPos()));
                    } else if (useSingleItem.getItem().getStack().getItem() instanceof SalewaMedkitItem
                            || useSingleItem.getItem().getStack().getItem()
                            instanceof CarFirstAidKitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof Ai2MedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof IfakMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof AfakMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof GrizzlyMedkitItem
                            || useSingleItem.getItem().getStack().getItem() instanceof CmsMedkitItem
                            || useSingleItem.getItem().getStack().getItem()
                            instanceof Surv12Item
                            || useSingleItem.getItem().getStack().is(ModItems.ANALGIN.get())
                            || useSingleItem.getItem().getStack().is(ModItems.AUGMENTIN.get())
                            || useSingleItem.getItem().getStack().is(ModItems.IBUPROFEN.get())
                            || useSingleItem.getItem().getStack().is(ModItems.VASELINE_BALM.get())
                            || useSingleItem.getItem().getStack().is(ModItems.GOLDENSTAR_BALM.get())
                            || useSingleItem.getItem().getStack().is(ModItems.SPLINT.get())
                            || useSingleItem.getItem().getStack().is(ModItems.ALUMINUM_SPLINT.get())
                            || useSingleItem.getItem().getStack().is(ModItems.TIGZRESQ_SPLINT.get())
                            || useSingleItem.getItem().getStack().is(ModItems.BANDAGE.get())
                            || useSingleItem.getItem().getStack().is(ModItems.ARMY_BANDAGE.get())
                            || useSingleItem.getItem().getStack().is(ModItems.TOURNIQUET.get())
                            || useSingleItem.getItem().getStack().is(ModItems.HEMOSTAT.get())
                            || useSingleItem.getItem().getStack().is(ModItems.CALOK_B.get())) {
                        // Listed medical items are sent with the flag true and amount 99, the same
                        // shape USE sends for non-food items.
                        PacketDistributor.sendToServer(
                                new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                                        src.pocketSlot(), src.equipmentSlot(), true, 99,
                                        src.containerPos()));
                    } else {
                        // Every other item opens the partial-use popup, which carries the full
                        // locator so it can send its own packet later.
                        waterUse.begin(useSingleItem, src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot(), src.containerPos());
                    }
                }
            }
            case RELOAD -> {
                // The reload is flagged as the active weapon only when it comes from the equipment
                // slot that is currently active.
                boolean isActiveWeapon = src.source() == DragSource.EQUIPMENT
                        && src.equipmentSlot() == ClientPlayerData.getCharacter().getActiveWeaponSlot();
                // A holstered weapon closes the screen before the reload starts.
                if (src.source() == DragSource.EQUIPMENT && src.equipmentSlot() == EquipmentSlotType.HOLSTER) {
                    Minecraft.getInstance().setScreen(null);
                }
                // The server packet is sent only when the client handler accepts the reload, so a
                // refused reload sends nothing.
                if (ClientFirearmHandler.triggerReloadFromInventory(contextMenu.getStack(), isActiveWeapon)) {
                    PacketDistributor.sendToServer(
                            new ReloadPacket(src.source(), src.gridX(), src.gridY(),
                                    src.pocketSlot(), src.equipmentSlot()));
                }
            }
            // Opens the ammo picker next to the context menu; loading starts only when an option
            // is clicked.
            case LOAD_MAG -> openAmmoPicker(src);
            // This packet takes the source as its ordinal number rather than the enum.
            case UNLOAD -> PacketDistributor.sendToServer(
                    new UnloadMagPacket(
                            src.source().ordinal(), src.gridX(), src.gridY(),
                            src.pocketSlot(), src.equipmentSlot(), src.containerPos()));
            // As with RELOAD, a holstered weapon closes the screen first; the client animation is
            // triggered before the server packet.
            case DETACH_MAG -> {
                if (src.source() == DragSource.EQUIPMENT && src.equipmentSlot() == EquipmentSlotType.HOLSTER) {
                    Minecraft.getInstance().setScreen(null);
                }
                ClientFirearmHandler.triggerDetachFromInventory(src.equipmentSlot());
                PacketDistributor.sendToServer(
                        new DetachMagPacket(src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot(), src.containerPos()));
            }
            case INSPECT -> PreviewManager.open(contextMenu.getStack(), src);
            // Targets the first empty valid slot, otherwise the item's primary slot. For example,
            // valid slots [ON_SLING, ON_BACK] with the sling filled give ON_BACK; with both
            // filled, getSlotType() is used.
            case EQUIP -> {
                PlacedItem item = contextMenu.getItem();
                if (item.getItem().getStack().getItem() instanceof EquipmentItem eq) {
                    // Find the first valid slot that is currently empty
                    EquipmentSlotType targetSlot = eq.getValidSlots().stream()
                            .filter(s -> {
                                var d = ClientPlayerData.getCharacter().getSlot(s);
                                return d != null && d.isEmpty();
                            })
                            .findFirst()
                            .orElseGet(eq::getSlotType);
                    switch (src.source()) {
                        case RIG -> PacketDistributor.sendToServer(
                                new MoveRigToEquipPacket(src.gridX(), src.gridY(), targetSlot));
                        case BACKPACK -> PacketDistributor.sendToServer(
                                new MoveBackpackToEquipPacket(src.gridX(), src.gridY(), targetSlot));
                        case POUCH -> PacketDistributor.sendToServer(
                                new MovePouchToEquipPacket(src.gridX(), src.gridY(), targetSlot));
                        case POCKET -> PacketDistributor.sendToServer(
                                new MovePocketToEquipPacket(src.pocketSlot(), targetSlot));
                        // Equipment, nested and container sources send no packet for EQUIP.
                        default -> {
                        }
                    }
                }
            }
            default -> {
            }
        }
    }

    /**
     * Maps a grid or pocket source to the split target of the same zone. Any other source falls
     * back to RIG.
     */
    private static StashSplitState.SplitTarget toSplitTarget(DragSource source) {
        return switch (source) {
            case RIG -> StashSplitState.SplitTarget.RIG;
            case BACKPACK -> StashSplitState.SplitTarget.BACKPACK;
            case POUCH -> StashSplitState.SplitTarget.POUCH;
            case POCKET -> StashSplitState.SplitTarget.POCKET;
            default -> StashSplitState.SplitTarget.RIG;
        };
    }

    /**
     * Hook for subclasses that show a world container: returns the item under the cursor there.
     * The default null means ammo and magazines are never dropped onto container items here.
     */
    protected PlacedItem getContainerItemForMagLoad(double mouseX, double mouseY) {
        return null;
    }

    /**
     * Hook for the world container position. BlockPos.ZERO is the default, which the
     * container-to-popup path treats as no container.
     */
    protected BlockPos getActiveContainerPos() {
        return BlockPos.ZERO;
    }

    /**
     * Handles a click-style quick move. It first tries the open loot container, then the first
     * empty slot the item can be equipped in, and finally the in-raid grid search. Only the last
     * step can return false.
     */
    protected boolean handleQuickMove(PlacedItem item, DragSource source, int sourceX, int sourceY, int pocketSlotIdx) {
        GridItem gridItem = item.getItem();

        // 1. Loot container open → put item into container
        if (LootContainerScreen.isLootContainerOpen()) {
            boolean moved = tryQuickMoveToContainer(item, source, sourceX, sourceY, pocketSlotIdx);
            if (moved) return true;
        }

        // 2. Equippable item → equip into first free compatible slot
        if (gridItem.getStack().getItem() instanceof EquipmentItem equipmentItem) {
            // Slots are tried in the order getValidSlots() lists them; the first one with an empty
            // EquipmentSlotData wins.
            for (EquipmentSlotType candidate : equipmentItem.getValidSlots()) {
                EquipmentSlotData slotData = ClientPlayerData.getCharacter().getSlot(candidate);
                if (slotData != null && slotData.isEmpty()) {
                    switch (source) {
                        case RIG -> PacketDistributor.sendToServer(
                                new MoveRigToEquipPacket(sourceX, sourceY, candidate));
                        case BACKPACK -> PacketDistributor.sendToServer(
                                new MoveBackpackToEquipPacket(sourceX, sourceY, candidate));
                        case POUCH -> PacketDistributor.sendToServer(
                                new MovePouchToEquipPacket(sourceX, sourceY, candidate));
                        case POCKET -> PacketDistributor.sendToServer(
                                new MovePocketToEquipPacket(pocketSlotIdx, candidate));
                        // Sources without a dedicated move packet send EquipItemPacket with -1
                        // coordinates.
                        default -> PacketDistributor.sendToServer(
                                new EquipItemPacket(-1, -1, candidate));
                    }
                    return true;
                }
            }
        }

        // 3. Fallback: in-raid quick move
        return handleQuickMoveInRaid(item, source, sourceX, sourceY, pocketSlotIdx);
    }

    /**
     * Use amount for the context item. A missing item or non-food returns 99. Food returns all its
     * uses when useAll is true, at least 1; for example, 3 uses give 3, and 0 uses give 1. With
     * useAll false it returns 1.
     */
    private int getFoodUseAmountForContext(boolean useAll) {
        PlacedItem item = contextMenu.getItem();
        if (item == null) {
            return 99;
        }
        ItemStack stack = item.getItem().getStack();
        if (!EatingHandler.isFoodConsumable(stack)) {
            return 99;
        }
        return useAll ? Math.max(1, EatingHandler.getConsumableUses(stack)) : 1;
    }

    /**
     * Scans the open loot container for a free spot and sends a put packet for the first hit. A
     * cell qualifies only when the grid has room, the container layout fits the item's size, and
     * the cell has been revealed by searching. The client grid is read as cached in
     * LootContainerClientData.
     */
    private boolean tryQuickMoveToContainer(PlacedItem item, DragSource source, int sourceX, int sourceY, int pocketSlotIdx) {
        GridItem gridItem = item.getItem();

        BlockPos pos = LootContainerClientData.openContainerPos;
        if (pos == null) return false;

        GridInventory containerInv = LootContainerClientData.containerGrid;
        if (containerInv == null) return false;

        // Zone names sent to the server; nested and container sources have no name and return
        // false.
        String zone = switch (source) {
            case RIG -> "RIG";
            case BACKPACK -> "BACKPACK";
            case POUCH -> "POUCH";
            case POCKET -> "POCKET";
            case EQUIPMENT -> "EQUIP";
            default -> null;
        };
        if (zone == null) return false;

        // Pockets are sent as (slot, 0) and equipment as (0, 0). For example, pocket slot 2 sends
        // sx 2, sy 0, and a rig item at (3,1) sends 3, 1.
        int sx = (source == DragSource.POCKET) ? pocketSlotIdx : (source == DragSource.EQUIPMENT ? 0 : sourceX);
        int sy = (source == DragSource.POCKET || source == DragSource.EQUIPMENT) ? 0 : sourceY;

        // Try both orientations
        for (int attempt = 0; attempt < 2; attempt++) {
            for (int y = 0; y < containerInv.getHeight(); y++) {
                for (int x = 0; x < containerInv.getWidth(); x++) {
                    if (containerInv.canPlace(gridItem, x, y)
                            && ContainerLayouts.fits(LootContainerClientData.containerLayout, x, y, gridItem.getWidth(), gridItem.getHeight())
                            && SearchManager.isRevealed(pos, x, y)) {
                        if (attempt == 1) gridItem.rotate();
                        PacketDistributor.sendToServer(
                                new PutContainerItemPacket(pos, zone, sx, sy, x, y));
                        return true;
                    }
                }
            }
            // Rotates between the passes so the second scan tests the other orientation.
            if (attempt == 0) {
                gridItem.rotate();
            }
        }
        // Restore original orientation if nothing found
        gridItem.rotate();
        return false;
    }
    protected final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();
    protected final AmmoPickerState ammoPicker = new AmmoPickerState();
    protected final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();
    /** Magazine loading state. */
    public final MagLoadingState magLoading = new MagLoadingState();

    /**
     * Left empty so the vanilla title and inventory labels are not drawn over the custom layout.
     */
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Cancels the magazine load when the clicked item is the magazine being loaded. Hover results
     * are checked in the order rig, backpack, pocket, pouch, and the first hit is mapped to the
     * same numeric source codes that tryAmmoOrMagInteraction assigns, so isActiveMag can compare
     * them.
     */
    private boolean tryCancelMagLoading(int mouseX, int mouseY) {
        PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pouchItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);

        PlacedItem hovered = null;
        int src = -1;
        // Grid coordinates stay 0 for pockets, and the pocket index stays -1 for grid items,
        // matching how the load was started.
        int hGx = 0, hGy = 0, hPocket = -1;
        if (rigItem != null) {
            hovered = rigItem; src = 2; hGx = rigItem.getGridX(); hGy = rigItem.getGridY();
        } else if (backpackItem != null) {
            hovered = backpackItem; src = 3; hGx = backpackItem.getGridX(); hGy = backpackItem.getGridY();
        } else if (pocketItem != null) {
            hovered = pocketItem; src = 4;
            hPocket = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        } else if (pouchItem != null) {
            hovered = pouchItem; src = 5; hGx = pouchItem.getGridX(); hGy = pouchItem.getGridY();
        }

        if (hovered == null) return false;
        // A click elsewhere returns false, so the press falls through to normal pickup handling.
        if (!ClientMagLoadingState.isActiveMag(src, hGx, hGy, hPocket)) return false;

        magLoading.cancel();
        ClientMagLoadingState.clear();
        return true;
    }

    /**
     * Cancels eating when the clicked item is the one being eaten. ClientEatingState is matched by
     * source name, grid cell and pocket slot (-1 for grid items), and only then is the cancel
     * packet sent.
     */
    private boolean tryCancelEating(int mouseX, int mouseY) {
        PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pouchItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);

        PlacedItem hovered = null;
        DragSource hoveredSource = null;
        int hoveredPocket = -1;
        if (rigItem != null) { hovered = rigItem; hoveredSource = DragSource.RIG; }
        else if (backpackItem != null) { hovered = backpackItem; hoveredSource = DragSource.BACKPACK; }
        else if (pocketItem != null) {
            hovered = pocketItem;
            hoveredSource = DragSource.POCKET;
            hoveredPocket = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        } else if (pouchItem != null) { hovered = pouchItem; hoveredSource = DragSource.POUCH; }

        if (hovered != null && hoveredSource != null) {
            boolean matches = ClientEatingState.isActiveItem(hoveredSource.name(),
                    hovered.getGridX(), hovered.getGridY(), hoveredPocket);
            if (!matches) return false;
            // Only the server is told; the local eating state is not changed here.
            PacketDistributor.sendToServer(new CancelEatingPacket());
            return true;
        }
        return false;
    }

    @Override
    public PlacedItem previewDraggedItem() {
        return draggedItem;
    }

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
        draggedItem = null;
        dragSource = null;
        draggedEquipmentSlot = null;
        draggedPocketSlot = -1;
    }
    /** Loose-round loading state. */
    public final LooseRoundLoadingState looseLoading = new LooseRoundLoadingState();

    // ── Hover detector ──────────────────────────────────────────────────
    protected StashHoverDetector hoverDetector;


    /**
     * Set only for EQUIPMENT drags. Equipment packets identify the item by this slot, not by the
     * placeholder grid position.
     */
    protected EquipmentSlotType draggedEquipmentSlot;   // Which equipment slot the currently dragged item came from.

    // Tries rig, backpack, pockets and pouch in a fixed order per source and sends the matching move packet
    private boolean handleQuickMoveInRaid(PlacedItem item, DragSource source, int sourceX, int sourceY, int pocketSlotIdx) {
        // Each source has its own fallback order. POCKET goes to rig, backpack, pouch; RIG to
        // backpack, pockets, pouch; BACKPACK to rig, pockets, pouch; POUCH to rig, backpack,
        // pockets. Any other source returns false.
        GridItem gridItem = item.getItem();

        if (source == DragSource.POCKET) {
            // The rig check uses the hover detector only to see that a rig grid exists. The spot
            // search rebuilds the grid from the equipped rig stack and passes the rig's slot
            // layout, so only cells inside its slots count.
            GridInventory rigInv = hoverDetector.getRigInventoryClient();
            if (rigInv != null) {
                EquipmentSlotData rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (rigSlot != null && !rigSlot.isEmpty()) {
                    ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                    if (rigStack.getItem() instanceof RigItem rigItem) {
                        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), minecraft.level.registryAccess());
                        int[] spot = InventoryUtils.findSpotInRig(inv, rigItem.getLayout(), gridItem);
                        if (spot != null) {
                            // The spot and the current orientation are sent together; the server
                            // places the item at that cell.
                            PacketDistributor.sendToServer(new MovePocketToRigPacket(pocketSlotIdx, spot[0], spot[1], gridItem.isRotated()));
                            return true;
                        }
                    }
                }
            }
            GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
            if (bpInv != null) {
                int[] spot = InventoryUtils.findFirstEmptySpot(bpInv, gridItem);
                if (spot != null) {
                    PacketDistributor.sendToServer(new MovePocketToBackpackPacket(pocketSlotIdx, spot[0], spot[1], gridItem.isRotated()));
                    return true;
                }
            }
            GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
            if (pouchInv != null) {
                int[] spot = InventoryUtils.findFirstEmptySpot(pouchInv, gridItem);
                if (spot != null) {
                    PacketDistributor.sendToServer(new MovePocketToPouchPacket(pocketSlotIdx, spot[0], spot[1], gridItem.isRotated()));
                    return true;
                }
            }
            return false;
        }

        if (source == DragSource.RIG) {
            GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
            if (bpInv != null) {
                int[] spot = InventoryUtils.findFirstEmptySpot(bpInv, gridItem);
                if (spot != null) {
                    PacketDistributor.sendToServer(new MoveRigToBackpackPacket(sourceX, sourceY, spot[0], spot[1], gridItem.isRotated()));
                    return true;
                }
            }
            // Pockets are tried only for 1x1 items.
            if (gridItem.getWidth() == 1 && gridItem.getHeight() == 1) {
                // Only pocket indices 0 to 3 are scanned, in order, and the first empty one is
                // used.
                for (int i = 0; i < 4; i++) {
                    if (ClientPlayerData.getCharacter().getPocketInventory().getItem(i) == null) {
                        PacketDistributor.sendToServer(new MoveRigToPocketPacket(sourceX, sourceY, i));
                        return true;
                    }
                }
            }
            GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
            if (pouchInv != null) {
                int[] spot = InventoryUtils.findFirstEmptySpot(pouchInv, gridItem);
                if (spot != null) {
                    PacketDistributor.sendToServer(new MoveRigToPouchPacket(sourceX, sourceY, spot[0], spot[1], gridItem.isRotated()));
                    return true;
                }
            }
            return false;
        }

        if (source == DragSource.BACKPACK) {
            GridInventory rigInv = hoverDetector.getRigInventoryClient();
            if (rigInv != null) {
                EquipmentSlotData rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (rigSlot != null && !rigSlot.isEmpty()) {
                    ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                    if (rigStack.getItem() instanceof RigItem rigItem) {
                        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), minecraft.level.registryAccess());
                        int[] spot = InventoryUtils.findSpotInRig(inv, rigItem.getLayout(), gridItem);
                        if (spot != null) {
                            PacketDistributor.sendToServer(new MoveBackpackToRigPacket(sourceX, sourceY, spot[0], spot[1], gridItem.isRotated()));
                            return true;
                        }
                    }
                }
            }
            if (gridItem.getWidth() == 1 && gridItem.getHeight() == 1) {
                for (int i = 0; i < 4; i++) {
                    if (ClientPlayerData.getCharacter().getPocketInventory().getItem(i) == null) {
                        PacketDistributor.sendToServer(new MoveBackpackToPocketPacket(sourceX, sourceY, i));
                        return true;
                    }
                }
            }
            GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
            if (pouchInv != null) {
                int[] spot = InventoryUtils.findFirstEmptySpot(pouchInv, gridItem);
                if (spot != null) {
                    PacketDistributor.sendToServer(new MoveBackpackToPouchPacket(sourceX, sourceY, spot[0], spot[1], gridItem.isRotated()));
                    return true;
                }
            }
            return false;
        }

        if (source == DragSource.POUCH) {
            GridInventory rigInv = hoverDetector.getRigInventoryClient();
            if (rigInv != null) {
                EquipmentSlotData rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (rigSlot != null && !rigSlot.isEmpty()) {
                    ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                    if (rigStack.getItem() instanceof RigItem rigItem) {
                        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), minecraft.level.registryAccess());
                        int[] spot = InventoryUtils.findSpotInRig(inv, rigItem.getLayout(), gridItem);
                        if (spot != null) {
                            PacketDistributor.sendToServer(new MovePouchToRigPacket(sourceX, sourceY, spot[0], spot[1], gridItem.isRotated()));
                            return true;
                        }
                    }
                }
            }
            GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
            if (bpInv != null) {
                int[] spot = InventoryUtils.findFirstEmptySpot(bpInv, gridItem);
                if (spot != null) {
                    PacketDistributor.sendToServer(new MovePouchToBackpackPacket(sourceX, sourceY, spot[0], spot[1], gridItem.isRotated()));
                    return true;
                }
            }
            if (gridItem.getWidth() == 1 && gridItem.getHeight() == 1) {
                for (int i = 0; i < 4; i++) {
                    if (ClientPlayerData.getCharacter().getPocketInventory().getItem(i) == null) {
                        PacketDistributor.sendToServer(new MovePouchToPocketPacket(sourceX, sourceY, i));
                        return true;
                    }
                }
            }
            return false;
        }

        // Nested, equipment, container and stash sources have no in-raid fallback.
        return false;
    }

    /**
     * Tracks the logical origin of the current drag; cleared on drop.
     * Determines which branch in {@link #handleZoneDrop} to enter.
     */
    protected DragSource dragSource;

    @Override
    public void onClose() {
        ClientItemDiscovery.cancelIdentify();
        super.onClose();
    }

    /**
     * Try to interpret the current drag as an ammo-into-magazine,
     * mod-into-firearm or mag/round-into-firearm interaction.
     * Returns true if the drag was handled; on success this method clears
     * {@link #draggedItem} and {@link #dragSource}.
     */
    protected boolean tryAmmoOrMagInteraction(double mouseX, double mouseY) {

        // ── Ammo into a magazine: rig, then backpack, pouch, pocket and
        //    finally the open container.
        if (M9A3Mag17Item.isCompatibleAmmo(draggedItem.getItem().getStack())) {
            // The numeric source codes below are the ones ClientMagLoadingState stores: 2 for rig,
            // 3 for backpack, 5 for pouch, 4 for pocket. The container case uses
            // DragSource.CONTAINER's ordinal. The first hovered magazine wins, in that order.
            PlacedItem magTarget = null;
            int magSrc = -1, magGx = 0, magGy = 0, magPocket = -1;
            // Stays BlockPos.ZERO unless the target magazine is in the open world container.
            BlockPos magContainerPos = BlockPos.ZERO;

            PlacedItem rigMag = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            if (rigMag != null && rigMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                magTarget = rigMag;
                magSrc = 2;
                magGx = rigMag.getGridX(); magGy = rigMag.getGridY();
            }
            if (magTarget == null) {
                PlacedItem bpMag = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpMag != null && bpMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = bpMag;
                    magSrc = 3;
                    magGx = bpMag.getGridX(); magGy = bpMag.getGridY();
                }
            }
            if (magTarget == null) {
                PlacedItem pouchMag = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchMag != null && pouchMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = pouchMag;
                    magSrc = 5;
                    magGx = pouchMag.getGridX(); magGy = pouchMag.getGridY();
                }
            }
            if (magTarget == null) {
                // A pocket target needs both a hovered slot index and an item in it; the index
                // becomes the magazine's locator.
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketMag = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketMag != null && pocketMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                        magTarget = pocketMag;
                        magSrc = 4;
                        magPocket = ps;
                    }
                }
            }
            if (magTarget == null) {
                PlacedItem containerMag = getContainerItemForMagLoad(mouseX, mouseY);
                if (containerMag != null && containerMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                    magTarget = containerMag;
                    magSrc = DragSource.CONTAINER.ordinal();
                    magGx = containerMag.getGridX(); magGy = containerMag.getGridY();
                    magContainerPos = getActiveContainerPos();
                }
            }
            // Zero when there is no target, so the space check below fails for a missing magazine.
            int magTargetCapacity = (magTarget != null
                    && magTarget.getItem().getStack().getItem() instanceof M9A3Mag17Item magTargetItem)
                    ? magTargetItem.getCapacity()
                    : 0;
            // Loading needs a compatible round type and a magazine below capacity. For example,
            // capacity 17 with 12 loaded leaves 5 of space; a dragged stack of 30 plans 5 rounds,
            // and a stack of 3 plans 3.
            if (magTarget != null && M9A3Mag17Item.isCompatibleAmmoForMagazine(
                    magTarget.getItem().getStack(), draggedItem.getItem().getStack())
                    && M9A3Mag17Item.getAmmo(magTarget.getItem().getStack()) < magTargetCapacity) {
                // The ammo source is sent as its DragSource ordinal; pockets add the slot and
                // containers add the position.
                int ammoSrc = dragSource.ordinal();
                int ammoGx = draggedItem.getGridX();
                int ammoGy = draggedItem.getGridY();
                int ammoPocket = (dragSource == DragSource.POCKET) ? draggedPocketSlot : -1;
                BlockPos ammoContainerPos = (dragSource == DragSource.CONTAINER)
                        ? getActiveContainerPos() : BlockPos.ZERO;
                int space = magTargetCapacity
                        - M9A3Mag17Item.getAmmo(magTarget.getItem().getStack());
                int total = Math.min(space, draggedItem.getItem().getStack().getCount());
                // The job is handed to magLoading, and ClientMagLoadingState records the magazine
                // so the UI and click-cancel can find it.
                magLoading.start(ammoSrc, ammoGx, ammoGy, ammoPocket, ammoContainerPos,
                        magSrc, magGx, magGy, magPocket, magContainerPos, total);
                ClientMagLoadingState.start(magSrc, magGx, magGy, magPocket, total);
                // Clearing the drag fields marks the drop as handled, so mouseReleased does not
                // run handleZoneDrop.
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }

        // ── Mod install into a firearm ──────────────────────────────────────
        if (ModHost.isInstallable(draggedItem.getItem().getStack())
                && dragSource != DragSource.CONTAINER) {
            // Mods dragged from a world container are excluded from this path.
            int modGx = draggedItem.getGridX(), modGy = draggedItem.getGridY();
            int modPocket = (dragSource == DragSource.POCKET) ? draggedPocketSlot : -1;
            ItemStack modStack = draggedItem.getItem().getStack();
            // Check character slots first
            CharacterSlot hoveredWeapon = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (hoveredWeapon != null) {
                EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(hoveredWeapon.type());
                if (weaponSlotData != null && !weaponSlotData.isEmpty()
                        && canInstallModOn(weaponSlotData.getItem().getItem().getStack(), modStack)) {
                    // resolve picks the weapon's mod slot and the host mod slot; canInstallModOn
                    // already made sure this is not null.
                    ModInstallTarget target = ModInstallTarget.resolve(
                            weaponSlotData.getItem().getItem().getStack(), modStack);
                    // The weapon is addressed by its equipment slot type, with zero grid
                    // coordinates and no pocket.
                    PacketDistributor.sendToServer(new WeaponModSlotPacket(
                            WeaponModSlotPacket.Action.INSTALL, target.modSlot(),
                            DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO, hoveredWeapon.type(),
                            dragSource, modGx, modGy, modPocket, BlockPos.ZERO, target.hostModSlot()));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            // Check storage weapons
            PlacedItem weaponTarget = null;
            DragSource weaponSrc = null;
            int weaponGx = 0, weaponGy = 0, weaponPocket = -1;
            PlacedItem rigGun = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            if (rigGun != null && canInstallModOn(rigGun.getItem().getStack(), modStack)) {
                weaponTarget = rigGun; weaponSrc = DragSource.RIG;
                weaponGx = rigGun.getGridX(); weaponGy = rigGun.getGridY();
            }
            if (weaponTarget == null) {
                PlacedItem bpGun = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpGun != null && canInstallModOn(bpGun.getItem().getStack(), modStack)) {
                    weaponTarget = bpGun; weaponSrc = DragSource.BACKPACK;
                    weaponGx = bpGun.getGridX(); weaponGy = bpGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                PlacedItem pouchGun = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchGun != null && canInstallModOn(pouchGun.getItem().getStack(), modStack)) {
                    weaponTarget = pouchGun; weaponSrc = DragSource.POUCH;
                    weaponGx = pouchGun.getGridX(); weaponGy = pouchGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketGun = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketGun != null && canInstallModOn(pocketGun.getItem().getStack(), modStack)) {
                        weaponTarget = pocketGun; weaponSrc = DragSource.POCKET;
                        weaponPocket = ps;
                    }
                }
            }
            if (weaponTarget != null) {
                ModInstallTarget target = ModInstallTarget.resolve(
                        weaponTarget.getItem().getStack(), modStack);
                // The weapon's equipment slot is null here because it lives in a grid or pocket,
                // which weaponSrc and the coordinates identify.
                PacketDistributor.sendToServer(new WeaponModSlotPacket(
                        WeaponModSlotPacket.Action.INSTALL, target.modSlot(),
                        weaponSrc, weaponGx, weaponGy, weaponPocket, BlockPos.ZERO, null,
                        dragSource, modGx, modGy, modPocket, BlockPos.ZERO, target.hostModSlot()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }

        // ── Magazine or loose round into a firearm ──────────────────────────
        // A hovered weapon character slot is preferred; otherwise the hovered
        // storage firearm is used (RIG / BACKPACK / POUCH / POCKET / CONTAINER).
        if (isMagOrLooseRound(draggedItem.getItem().getStack())) {
            // The ammo or magazine locator is computed once and reused for whichever weapon is
            // chosen below.
            int gx = draggedItem.getGridX(), gy = draggedItem.getGridY();
            int p = (dragSource == DragSource.POCKET) ? draggedPocketSlot : -1;
            BlockPos pos = (dragSource == DragSource.CONTAINER) ? getActiveContainerPos() : BlockPos.ZERO;

            // Try character slot first
            CharacterSlot hoveredWeapon = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (hoveredWeapon != null) {
                EquipmentSlotType weaponType = hoveredWeapon.type();
                // Only the four weapon-carrying slots accept a magazine or rounds; other slots
                // fall through to the storage search.
                if (weaponType == EquipmentSlotType.ON_SLING || weaponType == EquipmentSlotType.HOLSTER
                        || weaponType == EquipmentSlotType.ON_BACK || weaponType == EquipmentSlotType.SCABBARD) {
                    EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(weaponType);
                    if (weaponSlotData != null && !weaponSlotData.isEmpty()
                            && canReloadWith(weaponSlotData.getItem().getItem().getStack(), draggedItem.getItem().getStack())) {
                        ItemStack weaponStack = weaponSlotData.getItem().getItem().getStack();
                        ItemStack draggedStack = draggedItem.getItem().getStack();
                        // A loose round starts a per-round job whose packet carries amount 1 and
                        // the weapon's slot, instead of sending one reload.
                        if (draggedStack.getItem() instanceof AmmoItem) {
                            startLooseRoundLoad(
                                    new ReloadWithMagPacket(dragSource, gx, gy, p, pos,
                                            DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO,
                                            weaponType, 1),
                                    weaponStack, draggedStack);
                        } else {
                            // A magazine dropped on the holstered weapon closes the screen before
                            // the reload animation starts.
                            if (weaponType == EquipmentSlotType.HOLSTER) {
                                Minecraft.getInstance().setScreen(null);
                            }
                            ClientFirearmHandler.triggerReloadWithMag(weaponType);
                            PacketDistributor.sendToServer(
                                    new ReloadWithMagPacket(dragSource, gx, gy, p, pos, weaponType));
                        }
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                }
            }

            // Fall back to the storage panels, then the open container
            PlacedItem weaponTarget = null;
            DragSource weaponSrc = null;
            int weaponGx = 0, weaponGy = 0, weaponPocket = -1;
            BlockPos weaponContainerPos = BlockPos.ZERO;

            PlacedItem rigGun = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            if (rigGun != null && canReloadWith(rigGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                weaponTarget = rigGun; weaponSrc = DragSource.RIG;
                weaponGx = rigGun.getGridX(); weaponGy = rigGun.getGridY();
            }
            if (weaponTarget == null) {
                PlacedItem bpGun = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
                if (bpGun != null && canReloadWith(bpGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = bpGun; weaponSrc = DragSource.BACKPACK;
                    weaponGx = bpGun.getGridX(); weaponGy = bpGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                PlacedItem pouchGun = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
                if (pouchGun != null && canReloadWith(pouchGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = pouchGun; weaponSrc = DragSource.POUCH;
                    weaponGx = pouchGun.getGridX(); weaponGy = pouchGun.getGridY();
                }
            }
            if (weaponTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketGun = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketGun != null && canReloadWith(pocketGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                        weaponTarget = pocketGun; weaponSrc = DragSource.POCKET;
                        weaponPocket = ps;
                    }
                }
            }
            if (weaponTarget == null) {
                PlacedItem containerGun = getContainerItemForMagLoad(mouseX, mouseY);
                if (containerGun != null && canReloadWith(
                        containerGun.getItem().getStack(), draggedItem.getItem().getStack())) {
                    weaponTarget = containerGun; weaponSrc = DragSource.CONTAINER;
                    weaponGx = containerGun.getGridX(); weaponGy = containerGun.getGridY();
                    weaponContainerPos = getActiveContainerPos();
                }
            }
            if (weaponTarget != null) {
                ItemStack draggedStack = draggedItem.getItem().getStack();
                // As above, loose rounds become a per-round job and magazines send a single reload
                // packet; the weapon's equipment slot is null for storage weapons.
                if (draggedStack.getItem() instanceof AmmoItem) {
                    startLooseRoundLoad(
                            new ReloadWithMagPacket(dragSource, gx, gy, p, pos,
                                    weaponSrc, weaponGx, weaponGy, weaponPocket, weaponContainerPos,
                                    null, 1),
                            weaponTarget.getItem().getStack(), draggedStack);
                } else {
                    ClientFirearmHandler.triggerReloadWithMag(null);
                    PacketDistributor.sendToServer(new ReloadWithMagPacket(dragSource, gx, gy, p, pos,
                            weaponSrc, weaponGx, weaponGy, weaponPocket, weaponContainerPos, null));
                }
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }

        // None of the three interactions applied, so mouseReleased continues with handleZoneDrop.
        return false;
    }
    /** Host zone of the nested container the dragged item was taken from. */
    protected DragSource draggedNestedHostZone;

    /** Handle a drop with the mouse over the inventory zones. */
    private boolean handleZoneDrop(double mouseX, double mouseY, int button,
                                    RigCell rigCell, int[] backpackCell, PouchCell pouchCell,
                                    int pocketSlot, CharacterSlot slot) {
        // dragSource acts as a guard — each branch checks its own source. The cleanup
        // at the bottom covers drops that no branch handled.

        // --- POCKET source drops (hold or split) ---
        if (dragSource == DragSource.POCKET) {
            // Control-press drags from a pocket split the stack instead of moving it.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD
                        && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;

                if (isClick) {
                    // Pockets pass 0,0 as grid coordinates and the slot as the pocket index.
                    handleQuickMove(draggedItem, DragSource.POCKET, 0, 0, draggedPocketSlot);
                    draggedItem = null;
                    dragSource = null;
                    splitMode = false;
                    return true;
                }

                // Split targets are tried in the order another empty pocket, rig, backpack, pouch.
                // Each one starts at half the maximum; for example, max 10 starts at 5.
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    // The target pocket must differ from the source pocket and be empty.
                    if (pocketSlot != -1 && pocketSlot != draggedPocketSlot
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem,
                                StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.POCKET,
                                draggedPocketSlot, 0, 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null;
                        dragSource = null;
                        splitMode = false;
                        return true;
                    }
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        if (rigInv != null && rigInv.canPlace(draggedItem.getItem(), rigCell.x(), rigCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.RIG,
                                    draggedPocketSlot, 0, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.BACKPACK,
                                    draggedPocketSlot, 0, backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.POUCH,
                                    draggedPocketSlot, 0, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                }
                // No valid split target was found: the drag is dropped without any packet, and
                // true still stops further handling.
                draggedItem = null;
                dragSource = null;
                splitMode = false;
                return true;
            }

            // POCKET source, normal drag
            if (slot != null && !ContainerDropHelper.isValidEquipSwap(slot, draggedItem)
                    && ContainerDropHelper.autoPlaceFromPocket(slot.type(), draggedPocketSlot, draggedItem)) {
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (slot != null) {
                PacketDistributor.sendToServer(new MovePocketToEquipPacket(draggedPocketSlot, slot.type()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Pocket to pocket, including the same slot; the server gets both indices.
            if (pocketSlot != -1) {
                PacketDistributor.sendToServer(new MoveInsidePocketPacket(draggedPocketSlot, pocketSlot));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Containers sitting in the rig, backpack or pouch are checked before plain grid
            // placement, so dropping on a container item puts the pocket item inside it.
            if (rigCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                            draggedPocketSlot, "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (backpackCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                            draggedPocketSlot, "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (pouchCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                            draggedPocketSlot, "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            // Only the rig is checked on the client with fitsInRig; backpack and pouch drops below
            // send the cell without checking.
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                PacketDistributor.sendToServer(new MovePocketToRigPacket(
                        draggedPocketSlot, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (backpackCell != null) {
                PacketDistributor.sendToServer(new MovePocketToBackpackPacket(
                        draggedPocketSlot, backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (pouchCell != null) {
                PacketDistributor.sendToServer(new MovePocketToPouchPacket(
                        draggedPocketSlot, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }

        // --- EQUIPMENT source drops ---

        // Nested check: EQUIPMENT → nested container inside RIG
        if (dragSource == DragSource.EQUIPMENT && rigCell != null && draggedEquipmentSlot != EquipmentSlotType.TACTICAL_RIG) {
            // The rig nested check skips the equipped rig itself. The backpack and pouch nested
            // checks below run for every equipment slot.
            PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
            if (nested != null) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null;
                dragSource = null;
                draggedEquipmentSlot = null;
                return true;
            }
        }

        // Nested check: EQUIPMENT → nested container inside BACKPACK
        if (dragSource == DragSource.EQUIPMENT && backpackCell != null) {
            PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", backpackCell[0], backpackCell[1]);
            if (nested != null) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null;
                dragSource = null;
                draggedEquipmentSlot = null;
                return true;
            }
        }

        // Nested check: EQUIPMENT → nested container inside POUCH
        if (dragSource == DragSource.EQUIPMENT && pouchCell != null) {
            PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y());
            if (nested != null) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null;
                dragSource = null;
                draggedEquipmentSlot = null;
                return true;
            }
        }

        // The rig grid accepts equipment only when fitsInRig passes.
        if (dragSource == DragSource.EQUIPMENT && rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)
                && draggedEquipmentSlot != EquipmentSlotType.TACTICAL_RIG) {
            // An equipped rig cannot be moved into its own grid.
            PacketDistributor.sendToServer(new MoveEquipToRigPacket(
                    draggedEquipmentSlot, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null;
            dragSource = null;
            draggedEquipmentSlot = null;
            return true;
        }
        if (dragSource == DragSource.EQUIPMENT && backpackCell != null && draggedEquipmentSlot != EquipmentSlotType.BACKPACK) {
            // Same for the backpack: an equipped backpack cannot be moved into its own grid.
            PacketDistributor.sendToServer(new MoveEquipToBackpackPacket(
                    draggedEquipmentSlot, backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
            draggedItem = null;
            dragSource = null;
            draggedEquipmentSlot = null;
            return true;
        }
        // Equipment to pocket sends only the slot type and pocket index.
        if (dragSource == DragSource.EQUIPMENT && pocketSlot != -1) {
            PacketDistributor.sendToServer(new MoveEquipToPocketPacket(draggedEquipmentSlot, pocketSlot));
            draggedItem = null;
            dragSource = null;
            draggedEquipmentSlot = null;
            return true;
        }
        if (dragSource == DragSource.EQUIPMENT && pouchCell != null && draggedEquipmentSlot != EquipmentSlotType.POUCH) {
            PacketDistributor.sendToServer(new MoveEquipToPouchPacket(
                    draggedEquipmentSlot, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null;
            dragSource = null;
            draggedEquipmentSlot = null;
            return true;
        }
        // --- NESTED_CONTAINER source drops ---
        if (dragSource == DragSource.NESTED_CONTAINER && draggedNestedHostZone != null) {
            if (slot != null) {
                // An equipment target passes the slot type's name through the overload that takes
                // a target slot.
                sendMoveFromNestedContainer("EQUIPMENT", -1, -1, -1, -1, slot.type().name());
                clearNestedDrag();
                return true;
            }
            if (pocketSlot != -1) {
                sendMoveFromNestedContainer("POCKET", pocketSlot, -1, -1, -1);
                clearNestedDrag();
                return true;
            }
            if (rigCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
                    // On a container item the target is that container's cell with -1 grid
                    // coordinates; otherwise the grid cell is sent with -1 container coordinates.
                    sendMoveFromNestedContainer("RIG", -1, -1, nested.getGridX(), nested.getGridY());
                } else {
                    sendMoveFromNestedContainer("RIG", rigCell.x(), rigCell.y(), -1, -1);
                }
                clearNestedDrag();
                return true;
            }
            if (backpackCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) {
                    sendMoveFromNestedContainer("BACKPACK", -1, -1, nested.getGridX(), nested.getGridY());
                } else {
                    sendMoveFromNestedContainer("BACKPACK", backpackCell[0], backpackCell[1], -1, -1);
                }
                clearNestedDrag();
                return true;
            }
            if (pouchCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) {
                    sendMoveFromNestedContainer("POUCH", -1, -1, nested.getGridX(), nested.getGridY());
                } else {
                    sendMoveFromNestedContainer("POUCH", pouchCell.x(), pouchCell.y(), -1, -1);
                }
                clearNestedDrag();
                return true;
            }
            // Drop on invalid zone — treat as cancel
            draggedItem = null;
            dragSource = null;
            return true;
        }

        if (dragSource == DragSource.RIG) {

            // Rig split targets are tried in the order rig, backpack, pocket, pouch.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.RIG, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null;
                    dragSource = null;
                    splitMode = false;
                    return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        // canPlaceIgnoring excludes the dragged stack itself, so a split can land
                        // on cells the source stack still occupies.
                        if (rigInv != null && rigInv.canPlaceIgnoring(draggedItem.getItem(), rigCell.x(), rigCell.y(), draggedItem)) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.RIG,
                                    draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.BACKPACK,
                                    draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    // A pocket target must accept the item's size through PocketInventory.fitsIn
                    // and must be empty.
                    if (pocketSlot != -1 && PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.POCKET,
                                draggedItem.getGridX(), draggedItem.getGridY(), 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null;
                        dragSource = null;
                        splitMode = false;
                        return true;
                    }
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.POUCH,
                                    draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                }

                // No valid split target (cancel)
                draggedItem = null;
                dragSource = null;
                splitMode = false;
                return true;
            }

            // Same auto-place-then-equip sequence as the pocket branch, with the rig cell as the
            // source.
            if (slot != null && !ContainerDropHelper.isValidEquipSwap(slot, draggedItem)
                    && ContainerDropHelper.autoPlaceFromRig(draggedItem.getGridX(), draggedItem.getGridY(), slot.type(), draggedItem)) {
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (slot != null) {
                PacketDistributor.sendToServer(new MoveRigToEquipPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (rigCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
                // A container item can't be moved into itself, so the nested target is used only
                // when its cell differs from the dragged item's cell.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            // A move inside the rig is sent only when fitsInRig accepts the target cell.
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                PacketDistributor.sendToServer(new MoveInsideRigPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (backpackCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (backpackCell != null) {
                PacketDistributor.sendToServer(new MoveRigToBackpackPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (pocketSlot != -1) {
                PacketDistributor.sendToServer(new MoveRigToPocketPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), pocketSlot));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (pouchCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (pouchCell != null) {
                PacketDistributor.sendToServer(new MoveRigToPouchPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }
        // Backpack drops follow the rig pattern, with the backpack tried first as the split and
        // nested target.
        if (dragSource == DragSource.BACKPACK) {

            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.BACKPACK, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null;
                    dragSource = null;
                    splitMode = false;
                    return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    // This split check uses canPlace on the backpack grid rather than
                    // canPlaceIgnoring.
                    if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.BACKPACK,
                                    draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        if (rigInv != null && rigInv.canPlace(draggedItem.getItem(), rigCell.x(), rigCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.RIG,
                                    draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    if (pocketSlot != -1 && PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.POCKET,
                                draggedItem.getGridX(), draggedItem.getGridY(), 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null;
                        dragSource = null;
                        splitMode = false;
                        return true;
                    }
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.BACKPACK, StashSplitState.SplitTarget.POUCH,
                                    draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                }

                // No valid split target (cancel)
                draggedItem = null;
                dragSource = null;
                splitMode = false;
                return true;
            }


            // BACKPACK source, normal drag
            if (slot != null && !ContainerDropHelper.isValidEquipSwap(slot, draggedItem)
                    && ContainerDropHelper.autoPlaceFromBackpack(draggedItem.getGridX(), draggedItem.getGridY(), slot.type(), draggedItem)) {
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (slot != null) {
                PacketDistributor.sendToServer(new MoveBackpackToEquipPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Nested check: BACKPACK → nested container inside BACKPACK
            if (backpackCell != null) {
                // As with the rig, a backpack container is never a target for itself.
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            // Any backpack cell not covered by a container sends an inside-backpack move;
            // placement is not checked on the client.
            if (backpackCell != null) {
                PacketDistributor.sendToServer(new MoveInsideBackpackPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Nested check: BACKPACK → nested container inside RIG
            if (rigCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                PacketDistributor.sendToServer(new MoveBackpackToRigPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (pocketSlot != -1) {
                PacketDistributor.sendToServer(new MoveBackpackToPocketPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), pocketSlot));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Nested check: BACKPACK → nested container inside POUCH
            if (pouchCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (pouchCell != null) {
                PacketDistributor.sendToServer(new MoveBackpackToPouchPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }
        // Pouch drops follow the same pattern with the pouch tried first.
        if (dragSource == DragSource.POUCH) {

            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.POUCH, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null;
                    dragSource = null;
                    splitMode = false;
                    return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        // Pouch-to-pouch splits use canPlaceIgnoring like the rig, so the dragged
                        // stack's own cells count as free.
                        if (pouchInv != null && pouchInv.canPlaceIgnoring(draggedItem.getItem(), pouchCell.x(), pouchCell.y(), draggedItem)) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.POUCH,
                                    draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        if (rigInv != null && rigInv.canPlace(draggedItem.getItem(), rigCell.x(), rigCell.y())) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.RIG,
                                    draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    if (backpackCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), backpackCell[0], backpackCell[1])) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.BACKPACK,
                                    draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null;
                            dragSource = null;
                            splitMode = false;
                            return true;
                        }
                    }
                    if (pocketSlot != -1 && PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.POUCH, StashSplitState.SplitTarget.POCKET,
                                draggedItem.getGridX(), draggedItem.getGridY(), 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null;
                        dragSource = null;
                        splitMode = false;
                        return true;
                    }
                }
                draggedItem = null;
                dragSource = null;
                splitMode = false;
                return true;
            }

            // POUCH source, normal drag
            if (slot != null && !ContainerDropHelper.isValidEquipSwap(slot, draggedItem)
                    && ContainerDropHelper.autoPlaceFromPouch(draggedItem.getGridX(), draggedItem.getGridY(), slot.type(), draggedItem)) {
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (slot != null) {
                PacketDistributor.sendToServer(new MovePouchToEquipPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Nested check: POUCH → nested container inside POUCH
            if (pouchCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y());
                // Excludes the dragged container itself from being its own target.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (pouchCell != null) {
                PacketDistributor.sendToServer(new MoveInsidePouchPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Nested check: POUCH → nested container inside RIG
            if (rigCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                PacketDistributor.sendToServer(new MovePouchToRigPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Nested check: POUCH → nested container inside BACKPACK
            if (backpackCell != null) {
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", backpackCell[0], backpackCell[1]);
                if (nested != null) {
                    PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            if (backpackCell != null) {
                PacketDistributor.sendToServer(new MovePouchToBackpackPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            if (pocketSlot != -1) {
                PacketDistributor.sendToServer(new MovePouchToPocketPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), pocketSlot));
                draggedItem = null;
                dragSource = null;
                return true;
            }
        }

        // No branch above handled the drop: clear the drag state.
        draggedItem = null;
        dragSource = null;
        draggedEquipmentSlot = null;
        return true;
    }
    /**
     * Host cell of the nested popup the drag came from. It is compared with the target popup to
     * detect moves within the same popup.
     */
    protected int draggedNestedHostX = -1;
    protected int draggedNestedHostY = -1;

    /**
     * Binds the dragged item to a quick-use hotbar slot. Pockets are sent as (0,0) with the slot
     * index, and grid sources as their cell. The drag is cleared only when the binding succeeds;
     * otherwise mouseReleased continues with the normal drop.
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

    /**
     * The image size is set to the screen size, which the layout treats as covering the whole
     * screen.
     */
    public PlayerInventoryScreen(StashMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = this.width;
        this.imageHeight = this.height;
    }

    @Override
    protected void init() {
        super.init();
        this.leftPos = 0;
        this.topPos = 0;
        // Rebuilt on each init, including after a resize, so it is bound to the current minecraft
        // instance and renderer.
        this.hoverDetector = new StashHoverDetector(minecraft, renderer);
        // The overall-tab renderer draws through this screen's panel and player-model methods, so
        // it matches the rest of the page's styling.
        overallTabRenderer = new OverallTabRenderer(this.font, this.minecraft, this::drawPanel, this::renderPlayerModelInInventory);
    }

    /**
     * Stops both loading jobs, clears the static magazine state and closes every popup, so nothing
     * carries over to the next time the screen opens.
     */
    @Override
    public void removed() {
        super.removed();
        magLoading.cancel();
        looseLoading.cancel();
        ClientMagLoadingState.clear();
        popupManager.closeAll();
    }

    /**
     * Opens the popup for an equipped rig, backpack or pouch; other slot types return without
     * doing anything. The inventory is passed as a supplier, so the popup re-reads the current
     * grid each time instead of keeping a snapshot.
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
        if (eqData != null && !eqData.isEmpty()) {
            ItemStack eqStack = eqData.getItem().getItem().getStack();
            // An unsearched ground-style container is not opened locally; the server is asked to
            // open it, and the method returns.
            if (syvilor.items.equipment.GroundContainerUtil.isContainer(eqStack)
                    && !syvilor.items.equipment.GroundContainerUtil.isSearched(eqStack)) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new syvilor.network.lootcontainer.OpenPlayerContainerPacket(slotType));
                return;
            }
        }

        String title = fallbackTitle;
        if (eqData != null && !eqData.isEmpty()) {
            // The registry's short name replaces the fallback title when it is non-empty.
            String shortName = syvilor.inventory.grid.ItemShortNameRegistry.getShortName(eqData.getItem().getItem().getStack());
            if (!shortName.isEmpty()) title = shortName;
        }

        // Only a rig gets a slot layout; backpacks and pouches render as full rectangular grids.
        java.util.List<syvilor.items.equipment.rigs.RigSlot> layout = null;
        if (slotType == EquipmentSlotType.TACTICAL_RIG && eqData != null && !eqData.isEmpty()
                && eqData.getItem().getItem().getStack().getItem() instanceof syvilor.items.equipment.rigs.RigItem rigItem) {
            layout = rigItem.getLayout();
        }

        // Popups open at (700,60) plus a cascade offset. The counter increments by 18 pixels per
        // popup and wraps every six: offsets 0, 18, 36, 54, 72, 90, then 0 again.
        int basePopupX = 700;
        int basePopupY = 60;
        // Offset successive popups so they do not stack on top of each other
        int cascade = (popupSpawnCount++ % 6) * 18;
        syvilor.gui.popup.ContainerPopup popup = new syvilor.gui.popup.ContainerPopup(zone, slotType, title, src, basePopupX + cascade, basePopupY + cascade, layout);

        // The new popup becomes the topmost one, which hit tests and Escape treat first.
        popupManager.bringToFront(popupManager.open(popup));
    }

    /**
     * Uses the item's own grid cell as the host position; pocket callers use the four-argument
     * form with the pocket index instead.
     */
    protected boolean tryOpenNestedContainerPopup(DragSource hostZone, PlacedItem placed) {
        if (placed == null) return false;
        int gx = placed.getGridX();
        int gy = placed.getGridY();
        return tryOpenNestedContainerPopup(hostZone, placed, gx, gy);
    }

    /**
     * Opens a nested container on a double click of the same host cell within DOUBLE_CLICK_MS. The
     * first click only records zone, cell and time and returns false, so the click still starts a
     * drag.
     */
    protected boolean tryOpenNestedContainerPopup(DragSource hostZone, PlacedItem placed, int hostX, int hostY) {
        if (placed == null) return false;
        ItemStack stack = placed.getItem().getStack();
        if (!GroundContainerUtil.isContainer(stack)) return false;

        long now = System.currentTimeMillis();
        // For example, two clicks on rig cell (2,1) 250 ms apart open the popup; 350 ms apart, or
        // on another cell, only record the newer click.
        if (lastItemPopupZone == hostZone
                && lastItemPopupX == hostX
                && lastItemPopupY == hostY
                && now - lastPopupClickTime <= DOUBLE_CLICK_MS) {
            openPopupForContainer(hostZone, hostX, hostY, stack);
            // Resetting the memory after opening means a third click starts a fresh double-click
            // instead of opening again.
            lastItemPopupZone = null;
            lastItemPopupX = -1;
            lastItemPopupY = -1;
            return true;
        }
        lastItemPopupZone = hostZone;
        lastItemPopupX = hostX;
        lastItemPopupY = hostY;
        lastPopupClickTime = now;
        return false;
    }

    /**
     * Opens a popup for a container item stored in another zone. The grid supplier re-resolves the
     * host item from zone and cell on every call, so the popup shows current contents and gets
     * null once the item moves or is no longer a container.
     */
    protected void openPopupForContainer(DragSource hostZone, int hostX, int hostY, ItemStack initialStack) {
        String title = syvilor.inventory.grid.ItemShortNameRegistry.getShortName(initialStack);
        // Falls back to the display name when the registry has no short name for the item.
        if (title.isEmpty()) title = syvilor.client.discovery.ItemDiscoveryScreenHandler.displayNameString(initialStack);
        java.util.List<syvilor.items.equipment.rigs.RigSlot> layout = initialStack.getItem() instanceof syvilor.items.equipment.rigs.RigItem rig
                ? rig.getLayout()
                : null;

        java.util.function.Supplier<syvilor.inventory.grid.GridInventory> src = () -> {
            syvilor.inventory.grid.PlacedItem live = getHostContainerItem(hostZone, hostX, hostY);
            if (live == null) return null;
            ItemStack s = live.getItem().getStack();
            if (!GroundContainerUtil.isContainer(s)) return null;
            return GroundContainerUtil.getInventory(s, minecraft.player.registryAccess());
        };
        int basePopupX = 700;
        int basePopupY = 60;
        int cascade = (popupSpawnCount++ % 6) * 18;
        // The popup's zone is NESTED_CONTAINER, and it remembers the host zone and cell that drops
        // and context actions are sent with.
        syvilor.gui.popup.ContainerPopup popup = new syvilor.gui.popup.ContainerPopup(syvilor.gui.stash.drag.DragSource.NESTED_CONTAINER, null, title, src, basePopupX + cascade, basePopupY + cascade, layout, hostZone, hostX, hostY);

        popupManager.bringToFront(popupManager.open(popup));
    }

    /**
     * Handles a drop onto the grid of an open nested popup. Top-level rig, backpack and pouch
     * popups are handled instead by overriding the drop cell in mouseReleased. Split drags are
     * excluded, and the drag fields are cleared only when a packet is sent.
     */
    protected boolean tryDropIntoOpenPopup(double mouseX, double mouseY) {
        if (draggedItem == null || dragSource == null || splitMode) return false;

        syvilor.gui.popup.ContainerPopup target = popupManager.hitTest(mouseX, mouseY);
        if (target == null) return false;
        if (target.getZone() != syvilor.gui.stash.drag.DragSource.NESTED_CONTAINER) return false;
        if (!target.isOverGrid(mouseX, mouseY)) return false;

        // The server gets the host zone and host cell of the popup, not the cell under the cursor,
        // which is used only for same-popup moves.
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
                // A source container position of BlockPos.ZERO means there is no open world
                // container, so the drop is not taken here.
                if (sourceContainerPos.equals(net.minecraft.core.BlockPos.ZERO)) return false;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(new syvilor.network.grid.MoveContainerItemIntoContainerPacket(sourceContainerPos, draggedItem.getGridX(), draggedItem.getGridY(), targetZone, cx, cy, rotated, targetCorpseEntityId, targetContainerPos));
            }
            case NESTED_CONTAINER -> {
                if (draggedNestedHostZone == null) return false;
                // A drag out of the same popup becomes a move within that container, to the cell
                // under the cursor adjusted by the grab offset.
                boolean samePopup = target.getHostZone() == draggedNestedHostZone
                        && target.getHostX() == draggedNestedHostX
                        && target.getHostY() == draggedNestedHostY;
                if (samePopup) {
                    int[] cell = target.cellAt(mouseX, mouseY, dragOffsetX, dragOffsetY);
                    if (cell == null) return false;
                    // Dropping back on the starting cell returns false, so the release falls
                    // through to the other drop handlers.
                    if (cell[0] == draggedItem.getGridX() && cell[1] == draggedItem.getGridY()) return false;
                    sendMoveFromNestedContainer("SELF", cell[0], cell[1], -1, -1, "", targetContainerPos, targetCorpseEntityId);
                } else {
                    sendMoveFromNestedContainer(targetZone, -1, -1, cx, cy, "", targetContainerPos, targetCorpseEntityId);
                }
            }
            default -> { return false; }
        }

        // All drag fields, including the nested host, are reset after a successful send.
        draggedItem = null;
        dragSource = null;
        draggedEquipmentSlot = null;
        draggedNestedHostZone = null;
        draggedNestedHostX = -1;
        draggedNestedHostY = -1;
        return true;
    }

    /**
     * Overload chain: no target slot, then no world container position, then the corpse id
     * resolved for the target zone, ending in the full packet builder.
     */
    protected void sendMoveFromNestedContainer(String targetZone, int targetX, int targetY,
                                               int targetContainerX, int targetContainerY) {
        sendMoveFromNestedContainer(targetZone, targetX, targetY, targetContainerX, targetContainerY, "");
    }

    /** Manages a stack of open container popups (nested). */
    protected final PopupManager popupManager = new PopupManager();
    /**
     * Set by a press on a popup header and cleared on release or on a drag with another button;
     * mouseDragged moves it while it is set.
     */
    protected syvilor.gui.popup.ContainerPopup draggingPopup;

    private EquipmentSlotType lastPopupClickSlot;
    /**
     * Shared by the slot double-click test in mouseClicked and the item double-click test in
     * tryOpenNestedContainerPopup.
     */
    private long lastPopupClickTime;
    private static final long DOUBLE_CLICK_MS = 300L;

    /**
     * Counts popups opened during this screen's life and drives the cascade offset.
     */
    private int popupSpawnCount = 0;

    private syvilor.gui.stash.drag.DragSource lastItemPopupZone;
    private int lastItemPopupX = -1;
    private int lastItemPopupY = -1;

    protected static final float POPUP_Z = 1000f;

    private static final int LOAD_BAR_WIDTH = 120;
    private static final int LOAD_BAR_HEIGHT = 6;
    /** Task board renderer. */
    private TaskBoardRenderer taskBoard;

    /**
     * Created on first use, so the task board costs nothing until the TASKS tab is used.
     */
    protected TaskBoardRenderer taskBoard() {
        if (taskBoard == null) taskBoard = new TaskBoardRenderer();
        return taskBoard;
    }

    /**
     * Walks the tab labels left to right, adding each label's width plus 20 pixels of padding. For
     * example, labels 40 and 30 wide give tabs covering x 0-59 and 60-109. The right-aligned back
     * label then closes the screen.
     */
    private boolean handleTabBarClick(double mouseX, double mouseY) {
        if (mouseY < 0 || mouseY >= 22) return false;
        int tabX = 0;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            int tw = font.width(tabLabel(i)) + 20;
            if (mouseX >= tabX && mouseX < tabX + tw) {
                activeTab = Tab.values()[i];
                return true;
            }
            tabX += tw;
        }
        String back = Component.translatable("gui.syvilor.tab.back").getString();
        int bw = font.width(back) + 20;
        if (mouseX >= width - bw) {
            onClose();
            return true;
        }
        return false;
    }

    private boolean handleRightOverallTabClick(double mouseX, double mouseY) {
        if (activeTab != Tab.OVERALL) return false;
        return overallTabRenderer != null && overallTabRenderer.handleClick(mouseX, mouseY);
    }

    /**
     * Clicks go to the first layer that claims them: tab bar, overall tab, task board, Health
     * paper doll, open context menu, popups, and then the right-click menu or left-click pickup.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (handleTabBarClick(mouseX, mouseY)) return true;

        if (handleRightOverallTabClick(mouseX, mouseY)) return true;

        if (activeTab == Tab.TASKS) {
            taskBoard().mouseClicked(mouseX, mouseY, button);
            return true;
        }
        // On the Health tab the left 300 pixels belong to the paper doll, and presses there are
        // consumed without starting a drag.
        if (activeTab == Tab.HEALTH && mouseX < 300.0) {
            return true;
        }

        // With the menu open, any click closes it; a click on an entry runs that action first.
        if (contextMenu.isOpen()) {
            int index = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            if (index >= 0) executeContextAction(contextMenu.getActions().get(index));
            contextMenu.close();
            return true;
        }

        // ── Popup hit test: drag header or start drag from a grid cell ─
        ContainerPopup clickedPopup = popupManager.hitTest(mouseX, mouseY);
        if (clickedPopup != null) {
            popupManager.bringToFront(clickedPopup);
            // A right-click on a popup opens the menu for the item under it, or closes any open
            // menu.
            if (button == 1) {
                if (!openPopupContextMenu(clickedPopup, mouseX, mouseY)) {
                    contextMenu.close();
                }
                return true;
            }
            if (clickedPopup.isOverCloseButton(mouseX, mouseY)) {
                popupManager.close(clickedPopup);
                return true;
            }
            if (clickedPopup.isOverHeader(mouseX, mouseY)) {
                draggingPopup = clickedPopup;
                return true;
            }
            if (clickedPopup.isOverGrid(mouseX, mouseY)) {
                int[] cell = clickedPopup.cellAt(mouseX, mouseY);
                GridInventory inv = clickedPopup.getInventory();
                PlacedItem item = (cell != null && inv != null) ? inv.getItemAt(cell[0], cell[1]) : null;
                if (item != null) {
                    // Items in nested popups are dragged with their host recorded; Control sends a
                    // quick move out of the popup instead of starting a split.
                    if (clickedPopup.getZone() == DragSource.NESTED_CONTAINER) {
                        if (Screen.hasControlDown()) {
                            sendQuickMoveFromNestedPopup(clickedPopup, item);
                        } else {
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
                    // Top-level popup items behave like panel items: Control marks the drag as a
                    // split, and the zone becomes the drag source.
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
            return true;
        }

        // Right-click targets are checked in the order rig, backpack, pocket, pouch, then
        // equipment slot; the first hovered one gets the menu.
        if (button == 1) {
            // Right-click — context menu
            PlacedItem rightRig = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightBackpack = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightPocket = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightPouch = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
            CharacterSlot rightEquip = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);

            PlacedItem target = null;
            ContextItemSource src = null;
            if (rightRig != null) {
                target = rightRig;
                src = ContextItemSource.fromGrid(DragSource.RIG, rightRig.getGridX(), rightRig.getGridY());
            } else if (rightBackpack != null) {
                target = rightBackpack;
                src = ContextItemSource.fromGrid(DragSource.BACKPACK, rightBackpack.getGridX(), rightBackpack.getGridY());
            } else if (rightPocket != null) {
                int slot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                target = rightPocket;
                src = ContextItemSource.fromPocket(slot);
            } else if (rightPouch != null) {
                target = rightPouch;
                src = ContextItemSource.fromGrid(DragSource.POUCH, rightPouch.getGridX(), rightPouch.getGridY());
            } else if (rightEquip != null) {
                syvilor.inventory.equipment.EquipmentSlotData esd =
                        syvilor.character.data.ClientPlayerData.getCharacter().getSlot(rightEquip.type());
                // An empty equipment slot gets no menu, so the click just closes any open one.
                if (!esd.isEmpty()) {
                    target = esd.getItem();
                    src = ContextItemSource.fromEquipment(rightEquip.type());
                }
            }
            if (target != null && src != null) {
                contextMenu.open(target, target.getItem().getStack(), src,
                        buildInventoryContextActions(target.getItem().getStack(), src.source()),
                        (int) mouseX, (int) mouseY);
                return true;
            }
            contextMenu.close();
            return true;
        } else {
            // Left-click — check ammo round wheel / mag picker
            if (ammoPicker.isOpen()) {
                int idx = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
                if (idx >= 0) {
                    sendLoadSpecificAmmo(ammoPicker.getOptions().get(idx), ammoPicker.getMagSrc());
                }
                ammoPicker.close();
                contextMenu.close();
                return true;
            }

            if (waterUse.isActive()) {
                waterUse.handleClick(mouseX, mouseY, button, width, height);
                return true;
            }
            if (split.isActive()) {
                split.handleClick(mouseX, mouseY, button, width, height);
                return true;
            }

            // Cancel an in-progress eat or mag load
            if (button == 0 && ClientEatingState.isEating()) {
                boolean cancelled = tryCancelEating((int) mouseX, (int) mouseY);
                if (cancelled) return true;
            }
            if (button == 0 && magLoading.isActive()) {
                if (tryCancelMagLoading((int) mouseX, (int) mouseY)) return true;
            }

            CharacterSlot hovered = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem pouchGridItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);

            // Control starts a split: the press point is stored for the later click-or-drag test.
            if (Screen.hasControlDown()) {
                splitDragStartScreenX = mouseX;
                splitDragStartScreenY = mouseY;
                splitMode = true;
            }

            if (!Screen.hasControlDown()) {
                // Without Control, a double click on a container item opens it. Pouch, rig,
                // backpack and pocket are checked in that order; pockets use (slot, 0) as the host
                // cell.
                if (tryOpenNestedContainerPopup(DragSource.POUCH, pouchGridItem)
                        || tryOpenNestedContainerPopup(DragSource.RIG, rigItem)
                        || tryOpenNestedContainerPopup(DragSource.BACKPACK, backpackItem)
                        || tryOpenNestedContainerPopup(DragSource.POCKET, pocketItem,
                        hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll), 0)) {
                    return true;
                }
            }

            // Pickup priority is pouch, pocket, rig, backpack; equipment slots are handled after
            // all four.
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

            // Control with no grid item under the cursor cancels the split flag, so an equipment
            // pickup is never a split.
            if (Screen.hasControlDown()) splitMode = false;

            if (hovered != null) {
                // Double-click to open container popup for rig/pouch/backpack
                if (hovered.type() == EquipmentSlotType.BACKPACK
                        || hovered.type() == EquipmentSlotType.TACTICAL_RIG
                        || hovered.type() == EquipmentSlotType.POUCH) {
                    syvilor.inventory.equipment.EquipmentSlotData poppable =
                            syvilor.character.data.ClientPlayerData.getCharacter().getSlot(hovered.type());
                    if (!poppable.isEmpty()) {
                        long now = System.currentTimeMillis();
                        if (lastPopupClickSlot == hovered.type() && (now - lastPopupClickTime) <= 300) {
                            // double click confirmed — open popup
                            openPopupFor(hovered.type());
                            lastPopupClickSlot = null;
                            return true;
                        }
                        lastPopupClickSlot = hovered.type();
                        lastPopupClickTime = now;
                    }
                }
                // Armor from slot 38 on client player
                if (hovered.type() == EquipmentSlotType.EARPIECE) {
                    net.minecraft.world.entity.player.Player plyr = minecraft.player;
                    net.minecraft.world.item.ItemStack stack = plyr.getInventory().getItem(38); // armor slot
                    if (!stack.isEmpty()) {
                        // The vanilla stack is wrapped in a new 2x2 grid item at cell (0,0); drops
                        // identify it through draggedEquipmentSlot, not through that position.
                        GridItem gridItem = new GridItem(stack, 2, 2);
                        PlacedItem equipPlaced = new PlacedItem(gridItem, 0, 0);
                        draggedItem = equipPlaced;
                        draggedEquipmentSlot = hovered.type();
                        dragSource = DragSource.EQUIPMENT;
                        ClientItemActionSounds.playDragStart(minecraft.player, stack);
                        return true;
                    }
                }
                EquipmentSlotData equipment = ClientPlayerData.getCharacter().getSlot(hovered.type());
                if (!equipment.isEmpty()) {
                    draggedItem = equipment.getItem(); draggedEquipmentSlot = hovered.type();
                    dragSource = DragSource.EQUIPMENT;
                    ClientItemActionSounds.playDragStart(minecraft.player, equipment.getItem().getItem().getStack());
                    return true;
                }
            }
            // Nothing claimed the click, so the vanilla container screen handles it.
            return super.mouseClicked(mouseX, mouseY, button);
        }
    }

    /**
     * Release handling mirrors the pickup: popup move, hotbar, Health paper doll, nested popup,
     * modal popups, ammo interactions and zone drops, in that order.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (draggingPopup != null) { draggingPopup = null; return true; }

        // The quick-use hotbar is not a drop target on the OVERALL tab.
        int hotbarSlot = activeTab == Tab.OVERALL
                ? -1 : QuickUseHotbarRenderer.hotbarSlotAt(width, height, mouseX, mouseY);
        if (hotbarSlot >= 0 && bindDraggedToHotbarSlot(hotbarSlot)) {
            return true;
        }

        // Medical item drop onto body part on Health tab paper doll
        if (activeTab == Tab.HEALTH && mouseX < 300.0 && draggedItem != null
                && (draggedItem.getItem().getStack().is(syvilor.items.ModItems.SALEWA.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.IFAK.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.AFAK.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.GRIZZLY.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.CAR_FIRST_AID_KIT.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.AI2.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.CMS.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.SURV12.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.SPLINT.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.ALUMINUM_SPLINT.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.TIGZRESQ_SPLINT.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.BANDAGE.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.ARMY_BANDAGE.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.TOURNIQUET.get())
                || draggedItem.getItem().getStack().is(syvilor.items.ModItems.HEMOSTAT.get()))) {
            // The paper doll is drawn at (30,35), so the same origin is passed to find the body
            // part under the cursor.
            syvilor.medical.BodyPart part = bodyPartsRenderer.getBodyPartAt(mouseX, mouseY, 30, 35);
            if (part != null) {
                int gx = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridX();
                int gy = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridY();
                int ps = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new syvilor.network.context.UseItemPacket(
                                dragSource, gx, gy, ps, null, false, part.ordinal()));
            }
            // The drag ends even when no body part was hit, so listed medical items dropped on
            // empty paper-doll space are not moved.
            draggedItem = null;
            dragSource = null;
            return true;
        }
        // Swallow release on Health tab paper-doll area to prevent grid drop
        if (activeTab == Tab.HEALTH && mouseX < 300.0) {
            return true;
        }

        // The cell lookups use the item's centre. For example, a 3x2 item gives offsets (1,1), and
        // a 1x1 item gives (0,0).
        int centerOffX = draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0;
        int centerOffY = draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0;
        RigCell rigCell = hoverDetector.getHoveredRigCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
        int[] backpackCell = hoverDetector.getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
        PouchCell pouchCell = hoverDetector.getHoveredPouchCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
        int pocketSlot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);

        // If a popup is open, check if release is on the corresponding grid — if so, override main cell
        ContainerPopup rigPopup = popupManager.findByZone(DragSource.RIG);
        // Top-level popups are checked after the panels, so a release over a popup's grid replaces
        // the panel cell for that zone.
        if (rigPopup != null) {
            int[] c = rigPopup.cellAt(mouseX, mouseY, centerOffX, centerOffY);
            if (c != null) rigCell = new RigCell(c[0], c[1]);
        }
        ContainerPopup backpackPopup = popupManager.findByZone(DragSource.BACKPACK);
        if (backpackPopup != null) {
            int[] c = backpackPopup.cellAt(mouseX, mouseY, centerOffX, centerOffY);
            if (c != null) backpackCell = c;
        }
        ContainerPopup pouchPopup = popupManager.findByZone(DragSource.POUCH);
        if (pouchPopup != null) {
            int[] c = pouchPopup.cellAt(mouseX, mouseY, centerOffX, centerOffY);
            if (c != null) pouchCell = new PouchCell(c[0], c[1]);
        }

        // Nested-popup drops are tried before the modal popups and ammo checks.
        if (tryDropIntoOpenPopup(mouseX, mouseY)) return true;

        // Releasing while a split or partial-use popup is active only ends its slider drag.
        if (waterUse.isActive()) { waterUse.stopDragging(); return true; }
        if (split.isActive()) { split.stopDragging(); return true; }
        // With nothing dragged, the release is handed to the vanilla screen.
        if (draggedItem == null) return super.mouseReleased(mouseX, mouseY, button);

        if (tryAmmoOrMagInteraction(mouseX, mouseY)) return true;

        CharacterSlot slot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
        return handleZoneDrop(mouseX, mouseY, button, rigCell, backpackCell, pouchCell, pocketSlot, slot);
    }

    /**
     * Plans as many rounds as both the weapon's free space and the stack allow. For example, max
     * 15 with 12 loaded and a stack of 10 plans 3; a full weapon plans 0, and no job starts.
     */
    private void startLooseRoundLoad(ReloadWithMagPacket perRound, net.minecraft.world.item.ItemStack weaponStack, net.minecraft.world.item.ItemStack ammoStack) {
        if (!(weaponStack.getItem() instanceof FirearmItem gun)) return;
        int space = gun.getMaxMagazine(weaponStack) - gun.getMagazineAmmo(weaponStack);
        int total = Math.min(space, ammoStack.getCount());
        if (total <= 0) return;
        looseLoading.start(perRound, total);
    }

    /**
     * A weapon can take a mod exactly when ModInstallTarget resolves a slot for the pair.
     */
    private static boolean canInstallModOn(net.minecraft.world.item.ItemStack weaponStack, net.minecraft.world.item.ItemStack modStack) {
        return syvilor.items.weaponmod.ModInstallTarget.resolve(weaponStack, modStack) != null;
    }

    private static boolean isMagOrLooseRound(net.minecraft.world.item.ItemStack stack) {
        return stack.getItem() instanceof syvilor.items.firearm.M9A3Mag17Item
                || stack.getItem() instanceof syvilor.items.ammo.AmmoItem;
    }
    /**
     * Magazines are checked against the weapon's magazine compatibility, and every other dragged
     * item against loose-round acceptance; non-firearms are rejected.
     */
    private static boolean canReloadWith(net.minecraft.world.item.ItemStack weapon, net.minecraft.world.item.ItemStack dragged) {
        if (!(weapon.getItem() instanceof FirearmItem gun)) return false;
        if (dragged.getItem() instanceof M9A3Mag17Item) {
            return gun.isCompatibleMagazine(dragged);
        }
        return gun.acceptsLooseRound(dragged);
    }
    private syvilor.client.screen.hub.panels.HubSkillsPanel skillsPanel;

    /**
     * Created on first use and given a layout supplier, so it recomputes its layout from the
     * current screen size.
     */
    protected HubSkillsPanel skillsPanel() {
        if (skillsPanel == null) {
            skillsPanel = new HubSkillsPanel();
            skillsPanel.initStandalone(() -> HubLayout.compute(this.width, this.height));
        }
        return skillsPanel;
    }

    /**
     * Draws a lock badge on the equipped pouch slot, positioned from the pouch's dynamic top minus
     * the right-panel scroll, so it moves with the content.
     */
    private void renderEquippedPouchLock(GuiGraphics g) {
        var character = ClientPlayerData.getCharacter();
        var pouchSlotData = character.getSlot(EquipmentSlotType.POUCH);
        if (pouchSlotData == null || pouchSlotData.isEmpty()) return;
        CharacterSlot def = CHARACTER_SLOTS.stream()
                .filter(s -> s.type() == EquipmentSlotType.POUCH)
                .findFirst().orElse(null);
        if (def == null) return;
        int renderY = RendererY.getPouchContentTopY() - rightPanelScroll;
        // Lock icon in bottom-right corner over the equipped slot
        int lx = def.x() + def.width() - 8;
        int ly = renderY + def.height() - 9;
        drawLockIcon(g, lx, ly);
    }

    /**
     * A 6x7-pixel padlock: two shackle posts and a top bar, a filled body, and a dark 2x2 keyhole
     * inside.
     */
    private void drawLockIcon(GuiGraphics g, int lx, int ly) {
        int c = 0xFFCCCCCC;
        g.fill(lx + 1, ly,     lx + 2, ly + 3, c);
        g.fill(lx + 4, ly,     lx + 5, ly + 3, c);
        g.fill(lx + 1, ly,     lx + 5, ly + 1, c);
        g.fill(lx,     ly + 3, lx + 6, ly + 7, c);
        g.fill(lx + 2, ly + 4, lx + 4, ly + 6, 0xFF222222);
    }

    /**
     * Translucent dark fill with a one-pixel top and left edge; the other edges are not drawn.
     */
    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xCC101010);
        g.fill(x, y, x + w, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + h, 0xFF444444);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Input
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Skills and tasks consume every scroll while their tab is active.
        if (activeTab == Tab.SKILLS) return skillsPanel().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (activeTab == Tab.TASKS) return taskBoard().mouseScrolled(mouseX, mouseY, scrollX, scrollY);

        if (activeTab == Tab.OVERALL && overallTabRenderer != null) {
            if (overallTabRenderer.handleScroll(mouseX, mouseY, scrollY)) return true;
        }

        // Wheel input over the right panel scrolls it 20 pixels per notch. For example, one notch
        // up (scrollY 1) subtracts 20, and the clamp keeps the result within range.
        if (mouseX >= 300 && mouseX <= 580
                && mouseY >= 70
                && mouseY <= getRightPanelBottom()) {
            rightPanelScroll -= (int)(scrollY * 20);
            clampRightPanelScroll();
            return true;
        }

        // Outside the panel, the wheel adjusts an active split or partial-use slider.
        if (waterUse.isActive()) { waterUse.scroll(scrollY); return true; }
        if (split.isActive()) { split.scroll(scrollY); return true; }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }



    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only a left-button drag moves a popup; any other button ends the popup move.
        if (draggingPopup != null) {
            if (button == 0) {
                draggingPopup.move((int) dragX, (int) dragY);
                return true;
            } else {
                draggingPopup = null;
            }
        }
        if (waterUse.isActive() && waterUse.isDraggingSlider()) {
            waterUse.dragSlider(mouseX, width);
            return true;
        }
        if (split.isActive() && split.isDraggingSlider()) {
            split.dragSlider(mouseX, width);
            return true;
        }
        // While an item is dragged, drag events are consumed so vanilla slot dragging never runs;
        // the item follows the cursor in render.
        if (draggedItem != null) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }


    /**
     * Draws the track at x 580 and a thumb sized by the visible fraction of the content, with a
     * 40-pixel minimum. When there is nothing to scroll, only the track is drawn.
     */
    private void renderRightPanelScrollbar(GuiGraphics g) {
        clampRightPanelScroll();

        int barX = 580;
        int barY = 70;
        int barH = getRightPanelViewportHeight();

        g.fill(barX, barY, barX + 6, barY + barH, 0xFF202020);

        int maxScroll = getMaxRightPanelScroll();
        if (maxScroll <= 0) return;

        // For example, a viewport of 450 with a content bottom of 780 gives a content total of
        // 710, a thumb of 285 and a maximum scroll of 260; scroll 130 places the thumb at 70 +
        // 130*165/260 = 152.
        int contentTotal = Math.max(getRightPanelViewportHeight(), getRightPanelContentBottom() - 70);
        int thumbH = Math.max(40, (barH * getRightPanelViewportHeight()) / contentTotal);
        int thumbY = barY + (rightPanelScroll * (barH - thumbH)) / Math.max(1, maxScroll);
        g.fill(barX, thumbY, barX + 6, thumbY + thumbH, 0xFFFFAA00);
    }



    // ══════════════════════════════════════════════════════════════════════════
    // Render
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Draws the base screen first (which calls renderBg), then overlays in order: popups,
        // tooltips, hotbar, dragged item, split and partial-use popups, context menu and ammo
        // picker, so later layers cover earlier ones.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Publishes the dragged stack so StashRenderer can highlight compatible targets; EMPTY
        // turns the highlight off.
        StashRenderer.setDraggedForHighlight(draggedItem != null ? draggedItem.getItem().getStack() : ItemStack.EMPTY);

        // Stale popups are removed before drawing, so a popup whose host is gone is not drawn.
        popupManager.pruneStale();
        renderPopups(guiGraphics, mouseX, mouseY);



        // Grid and slot tooltips are shown only when nothing modal is open, no item is dragged,
        // the cursor is not over a popup or the Health paper doll, and the tab is not OVERALL.
        if (activeTab != Tab.OVERALL && draggedItem == null && !split.isActive() && !contextMenu.isOpen()
                && (activeTab != Tab.HEALTH || mouseX >= 300) && popupManager.hitTest(mouseX, mouseY) == null) {
            var hovRig  = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            var hovBack = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
            var hovPkt  = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
            var hovPch  = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
            // Tooltip priority matches the click order: rig, backpack, pocket, then pouch.
            var hovItem = hovRig != null ? hovRig
                    : hovBack != null ? hovBack
                    : hovPkt  != null ? hovPkt
                    : hovPch;
            if (hovItem != null) {
                guiGraphics.renderTooltip(font,
                        TooltipRenderer.buildTooltipLines(hovItem.getItem().getStack()),
                        Optional.empty(), mouseX, mouseY);
            } else {
                var hovSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
                if (hovSlot != null) {
                    var equipped = ClientPlayerData.getCharacter().getSlot(hovSlot.type()).getItem();
                    if (equipped != null)
                        guiGraphics.renderTooltip(font,
                                TooltipRenderer.buildTooltipLines(equipped.getItem().getStack()),
                                Optional.empty(), mouseX, mouseY);
                }
            }
        }

        // The Health paper doll shows body-part status tooltips under the same conditions.
        if (activeTab == Tab.HEALTH && mouseX < 300
                && draggedItem == null && !split.isActive() && !contextMenu.isOpen()
                && popupManager.hitTest(mouseX, mouseY) == null) {
            List<Component> statusTooltip = bodyPartsRenderer.getStatusTooltipAt(mouseX, mouseY);
            if (statusTooltip != null)
                guiGraphics.renderTooltip(font, statusTooltip, Optional.empty(), mouseX, mouseY);
        }
        if (!contextMenu.isOpen() && activeTab != Tab.OVERALL) renderTooltip(guiGraphics, mouseX, mouseY);

        // The quick-use hotbar is drawn only on the GEAR and HEALTH tabs.
        if (activeTab == Tab.GEAR || activeTab == Tab.HEALTH) {
            QuickUseHotbarRenderer.render(guiGraphics, font, width, height);
        }

        // The dragged item is drawn centred on the cursor at 30 pixels per cell. For example, a
        // 2x3 item gets a 60x90 box from (mouseX-30, mouseY-45).
        if (draggedItem != null) {
            int dw = draggedItem.getItem().getWidth() * 30;
            int dh = draggedItem.getItem().getHeight() * 30;
            guiGraphics.fill(mouseX - dw / 2, mouseY - dh / 2, mouseX + dw / 2, mouseY + dh / 2, 0x88202020);
            StashRenderer.renderGridItem(
                    guiGraphics, draggedItem.getItem().getStack(),
                    mouseX - dw / 2, mouseY - dh / 2, dw, dh,
                    draggedItem.getItem().isRotated()
                            && draggedItem.getItem().getWidth() != draggedItem.getItem().getHeight());
        }
        if (waterUse.isActive())
            waterUseRenderer.render(guiGraphics, font, width, height, waterUse);
        if (split.isActive())
            splitPopupRenderer.render(guiGraphics, font, width, height, split.getItem(), split.getAmount(), split.getMaxAmount());

        // The context menu's hover index is refreshed every frame before drawing, so the highlight
        // follows the cursor.
        if (contextMenu.isOpen()) {
            int hovIdx = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            contextMenu.setHoveredIndex(hovIdx);
            contextMenuRenderer.render(guiGraphics, font, contextMenu, width, height);
        }
        if (ammoPicker.isOpen()) {
            int hov = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
            ammoPicker.setHoveredIndex(hov);
            ammoPickerRenderer.render(guiGraphics, font, ammoPicker, width, height);
        }
    }

    /**
     * Lifts popups 1000 units in depth so they draw above panel items and slot highlights.
     */
    private void renderPopups(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 1000);
        renderPopupsContent(g, mouseX, mouseY);
        g.pose().popPose();
    }

    /**
     * Draws each popup's frame, title bar and close box, then its grid and items. A popup whose
     * inventory supplier returns null keeps only its frame.
     */
    private void renderPopupsContent(GuiGraphics g, int mouseX, int mouseY) {
        PlacedItem hoveredPopupItem = null;
        for (ContainerPopup popup : popupManager.getPopups()) {
            int x = popup.getX(), y = popup.getY();
            int w = popup.getWidth(), h = popup.getHeight();
            g.fill(x,         y,         x + w,     y + h,       0xFF101418);
            g.fill(x,         y,         x + w,     y + 16,      0xFF1C3030);
            g.fill(x,         y,         x + w,     y + 1,       0xFF444444);
            g.fill(x,         y,         x + 1,     y + h,       0xFF444444);
            g.fill(x,         y + h - 1, x + w,     y + h,       0xFF000000);
            g.fill(x + w - 1, y,         x + w,     y + h,       0xFF000000);
            g.drawString(font, popup.getTitle(), x + 4, y + 4, 0xFFFFFFFF, false);
            int closeX = x + w - 16;
            boolean closeHov = popup.isOverCloseButton(mouseX, mouseY);
            g.fill(closeX, y, x + w, y + 16, closeHov ? 0xFFAA3333 : 0x00000000);
            g.drawString(font, "X", closeX + 5, y + 4, 0xFFFFFFFF, false);

            GridInventory inv = popup.getInventory();
            if (inv == null) continue;

            // A rig layout draws one background per slot with the slot's own size; without a
            // layout, every cell is drawn as a 30-pixel square.
            if (popup.getLayout() != null) {
                for (RigSlot s : popup.getLayout()) {
                    int cellX = popup.getGridOriginX() + s.x() * 30;
                    int cellY = popup.getGridOriginY() + s.y() * 30;
                    StashRenderer.drawSlot(g, cellX, cellY, s.width() * 30, s.height() * 30);
                }
            } else {
                for (int gy = 0; gy < inv.getHeight(); gy++)
                    for (int gx = 0; gx < inv.getWidth(); gx++) {
                        int cellX = popup.getGridOriginX() + gx * 30;
                        int cellY = popup.getGridOriginY() + gy * 30;
                        StashRenderer.drawSlot(g, cellX, cellY, 30, 30);
                    }
            }

            for (PlacedItem p : inv.getItems()) {
                int cellX = popup.getGridOriginX() + p.getGridX() * 30;
                int cellY = popup.getGridOriginY() + p.getGridY() * 30;
                int pw = p.getItem().getWidth() * 30;
                int ph = p.getItem().getHeight() * 30;
                // Item hover is ignored while dragging, and only the last hovered item across
                // popups gets the tooltip.
                boolean hov = draggedItem == null
                        && popup.isOverGrid(mouseX, mouseY)
                        && mouseX >= cellX && mouseX < cellX + pw
                        && mouseY >= cellY && mouseY < cellY + ph;
                if (hov) hoveredPopupItem = p;
                StashRenderer.renderInventoryItem(
                        g, p, cellX, cellY, pw, ph, popup.getZone().name(), -1, hov);
            }
        }
        if (hoveredPopupItem != null && !contextMenu.isOpen()) {
            g.renderTooltip(font,
                    TooltipRenderer.buildTooltipLines(hoveredPopupItem.getItem().getStack()),
                    Optional.empty(), mouseX, mouseY);
        }
    }

    /**
     * Draws a 120-pixel bar centred 40 pixels below the screen middle, with a count label above
     * it. For example, 6 of 17 rounds fills 42 pixels.
     */
    private void renderMagLoadingBar(GuiGraphics g) {
        int loaded = magLoading.getLoadedCount();
        int total = magLoading.getTotalRounds();
        float progress = total > 0 ? (float) loaded / total : 0f;
        int cx = width / 2;
        int cy = height / 2 + 40;

        String        label   = String.format("Loading... %d / %d", loaded, total);
        int labelW = font.width(label);
        g.drawString(font, label, cx - labelW / 2, cy - 12, 0xFFDDDDDD, true);

        // Background
        g.fill(cx - 60 - 1, cy - 1, cx + 60 + 1, cy + 6 + 1, 0xFF222222);

        int fillW = (int)(120 * progress);
        if (fillW > 0) g.fill(cx - 60, cy, cx - 60 + fillW, cy + 6, 0xFFFFAA00);
    }



    /**
     * Offers the ammo types found on the player that fit the context magazine; with none, the
     * picker stays closed.
     */
    private void openAmmoPicker(ContextItemSource srcMag) {
        ItemStack mag = contextMenu.getStack();
        if (mag == null || mag.isEmpty()) return;
        List<AmmoPickerState.AmmoOption> ammos = scanAvailableAmmos(mag);
        if (ammos.isEmpty()) return;
        ammoPicker.open(srcMag, ammos,
                contextMenu.getAnchorX() + 5, contextMenu.getAnchorY());
    }

    /**
     * Gathers compatible ammo from rig, backpack, pockets and pouch, one option per item type.
     */
    private List<AmmoPickerState.AmmoOption> scanAvailableAmmos(ItemStack mag) {
        LinkedHashMap<Item, AmmoPickerState.AmmoOption> map = new LinkedHashMap<>();

        // Stacks of the same item are merged: the first stack's location is kept and the counts
        // are added. For example, 20 rounds in the rig and 10 in a pocket give one option at the
        // rig cell with a count of 30.
        BiConsumer<ItemStack, int[]> add = (st, coords) -> {
            if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(mag, st)) return;
            Item k = st.getItem();
            if (map.containsKey(k)) {
                AmmoPickerState.AmmoOption o = map.get(k);
                map.put(k, new AmmoPickerState.AmmoOption(
                        o.ammoItem(), o.srcId(), o.gridX(), o.gridY(), o.pocketSlot(), o.count() + st.getCount()));
            } else {
                map.put(k, new AmmoPickerState.AmmoOption(
                        k, coords[0], coords[1], coords[2], coords[3], st.getCount()));
            }
        };

        // Tactical rig
        var character = ClientPlayerData.getCharacter();
        EquipmentSlotData rigData = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigData != null && !rigData.isEmpty() && rigData.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            GridInventory inv = RigUtils.getInventory(rigData.getItem().getItem().getStack(),
                    rig.getGridWidth(), rig.getGridHeight(), minecraft.level.registryAccess());
            // Locations use the same numeric source codes as the magazine state: 2 for rig, 3 for
            // backpack, 4 for pocket, 5 for pouch.
            for (PlacedItem p : inv.getItems())
                add.accept(p.getItem().getStack(), new int[]{2, p.getGridX(), p.getGridY(), -1});
        }

        // Backpack
        EquipmentSlotData backpackData = character.getSlot(EquipmentSlotType.BACKPACK);
        if (backpackData != null && !backpackData.isEmpty() && backpackData.getItem().getItem().getStack().getItem() instanceof BackpackItem bp) {
            GridInventory inv = BackpackUtils.getInventory(backpackData.getItem().getItem().getStack(),
                    bp.getGridWidth(), bp.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem p : inv.getItems())
                add.accept(p.getItem().getStack(), new int[]{3, p.getGridX(), p.getGridY(), -1});
        }

        // Pockets
        for (int i = 0; i < 7; i++) {
            PlacedItem p = character.getPocketInventory().getItem(i);
            if (p != null) add.accept(p.getItem().getStack(), new int[]{4, 0, 0, i});
        }

        // Pouch
        EquipmentSlotData pouchData = character.getSlot(EquipmentSlotType.POUCH);
        if (pouchData != null && !pouchData.isEmpty() && pouchData.getItem().getItem().getStack().getItem() instanceof PouchItem pouch) {
            GridInventory inv = PouchUtils.getInventory(pouchData.getItem().getItem().getStack(),
                    pouch.getGridWidth(), pouch.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem p : inv.getItems())
                add.accept(p.getItem().getStack(), new int[]{5, p.getGridX(), p.getGridY(), -1});
        }

        // The LinkedHashMap keeps first-seen order, so options list rig ammo first, then backpack,
        // pockets and pouch.
        return new ArrayList<>(map.values());
    }

    /**
     * Loads the chosen ammo into the context magazine. The round count is read again from current
     * data. For example, capacity 17 with 10 loaded and 30 rounds available loads 7; a full or
     * unresolved magazine loads nothing.
     */
    private void sendLoadSpecificAmmo(AmmoPickerState.AmmoOption ammo, ContextItemSource srcMag) {
        int count = resolveMagAmmoCount(srcMag);
        int cap   = resolveMagCapacity(srcMag);
        int needed = cap - count;
        int toLoad = Math.min(needed, ammo.count());
        if (toLoad <= 0) return;
        // The magazine is recorded by its DragSource ordinal in both magLoading and
        // ClientMagLoadingState.
        int magSrcOrd = srcMag.source().ordinal();
        magLoading.start(
                ammo.srcId(), ammo.gridX(), ammo.gridY(), ammo.pocketSlot(),
                magSrcOrd, srcMag.gridX(), srcMag.gridY(), srcMag.pocketSlot(),
                toLoad);
        ClientMagLoadingState.start(magSrcOrd, srcMag.gridX(), srcMag.gridY(), srcMag.pocketSlot(), toLoad);
    }

    /** Legge la capacità della mag dall'item reale in inventario. */
    private int resolveMagCapacity(ContextItemSource src) {
        // Returns 0 when the magazine cannot be resolved or is not a magazine item.
        PlacedItem magItem = resolveMagPlacedItem(src);
        return (magItem != null
                && magItem.getItem().getStack().getItem() instanceof M9A3Mag17Item mag)
                ? mag.getCapacity() : 0;
    }

    /** Legge le munizioni caricate nella mag dall'item reale in inventario. */
    private int resolveMagAmmoCount(ContextItemSource src) {
        PlacedItem magItem = resolveMagPlacedItem(src);
        if (magItem == null) return 0;
        return M9A3Mag17Item.getAmmo(magItem.getItem().getStack());
    }

    protected void sendMoveFromNestedContainer(String targetZone, int targetX, int targetY,
                                              int targetContainerX, int targetContainerY,
                                              String targetSlot) {
        // No target world container: send BlockPos.ZERO as the target position.
        sendMoveFromNestedContainer(targetZone, targetX, targetY,
                targetContainerX, targetContainerY, targetSlot, BlockPos.ZERO);
    }

    /**
     * Forwards to the full overload with the corpse entity id resolved for the target zone.
     */
    protected void sendMoveFromNestedContainer(String targetZone, int targetX, int targetY,
                                              int targetContainerX, int targetContainerY,
                                              String targetSlot, BlockPos targetContainerPos) {
        sendMoveFromNestedContainer(targetZone, targetX, targetY,
                targetContainerX, targetContainerY, targetSlot, targetContainerPos,
                resolveTargetCorpseEntityId(targetZone));
    }

    /**
     * Sends the move of the dragged nested item to the server, together with the nested host
     * location, the target cell and the resolved host/target container positions and corpse ids.
     */
    protected void sendMoveFromNestedContainer(String targetZone, int targetX, int targetY,
                                              int targetContainerX, int targetContainerY,
                                              String targetSlot, BlockPos targetContainerPos,
                                              int targetCorpseEntityId) {
        // The packet carries the nested host and the dragged item's cell, the target cell or
        // target container cell, the orientation, and the resolved positions and corpse ids of
        // both sides.
        PacketDistributor.sendToServer(new MoveFromNestedContainerPacket(
                draggedNestedHostZone.name(), draggedNestedHostX, draggedNestedHostY,
                draggedItem.getGridX(), draggedItem.getGridY(),
                targetZone, targetX, targetY, targetContainerX, targetContainerY,
                draggedItem.getItem().isRotated(),
                targetSlot,
                targetContainerPos, resolveNestedHostContainerPos(),
                resolveNestedHostCorpseEntityId(), targetCorpseEntityId));
    }

    /**
     * Corpse entity id for the target zone, or {@code -1} when the target isn't corpse-backed.
     * Default returns {@code -1}.
     */
    protected int resolveTargetCorpseEntityId(String targetZone) {
        return -1;
    }

    /**
     * Hook for the world container behind a target zone; the default means none.
     */
    protected BlockPos resolveTargetContainerPos(String targetZone) {
        return BlockPos.ZERO;
    }

    /**
     * Hook for the world container holding the nested host; the default means none.
     */
    protected BlockPos resolveNestedHostContainerPos() {
        return BlockPos.ZERO;
    }

    /**
     * Hook for the world container a CONTAINER drag came from. tryDropIntoOpenPopup refuses the
     * drop while it returns BlockPos.ZERO.
     */
    protected BlockPos resolveSourceContainerPos() {
        return BlockPos.ZERO;
    }

    /**
     * Corpse entity id of the nested host, or {@code -1} when the host isn't corpse-backed.
     * Default returns {@code -1}.
     */
    protected int resolveNestedHostCorpseEntityId() {
        return -1;
    }

    /**
     * Ends a nested drag by resetting the item, the source and all three host fields.
     */
    private void clearNestedDrag() {
        draggedItem = null;
        dragSource = null;
        draggedNestedHostZone = null;
        draggedNestedHostX = -1;
        draggedNestedHostY = -1;
    }

    /**
     * Resolve the backing inventory for a top-level panel zone, or {@code null} for other zones.
     */
    protected GridInventory resolveHostInventory(DragSource zone) {
        if (zone == null) return null;
        return switch (zone) {
            case RIG -> hoverDetector.getRigInventoryClient();
            case BACKPACK -> hoverDetector.getBackpackInventoryClient();
            case POUCH -> hoverDetector.getPouchInventoryClient();
            // STASH reads the client-side stash grid; the other listed zones come from the hover
            // detector.
            case STASH -> ClientPlayerData.getStash().getStash();
            default -> null;
        };
    }

    /**
     * Return the item currently occupying a host cell for a container zone.
     *
     * <p>For the pocket zone {@code hostX} is the pocket index; a negative index yields
     * {@code null}.
     */
    protected PlacedItem getHostContainerItem(DragSource zone, int hostX, int hostY) {
        // Pockets index the pocket inventory by hostX and ignore hostY.
        if (zone == DragSource.POCKET) {
            return hostX >= 0 ? ClientPlayerData.getCharacter().getPocketInventory().getItem(hostX) : null;
        }
        GridInventory host = resolveHostInventory(zone);
        return host != null ? host.getItemAt(hostX, hostY) : null;
    }

    /**
     * Shift-Click quick-move for an item inside a container popup body.
     */
    protected void sendQuickMoveFromNestedPopup(ContainerPopup popup, PlacedItem item) {
        // Called from mouseClicked when Control is held on a nested popup item. It sends the host
        // and the item's cell, with no world container position.
        PacketDistributor.sendToServer(new QuickMoveFromContainerPacket(
                popup.getHostZone().name(), popup.getHostX(), popup.getHostY(),
                item.getGridX(), item.getGridY(), BlockPos.ZERO));
    }

    /**
     * If the click was on a container popup grid, open the context menu for the item under
     * the cursor. Returns {@code true} when the menu opened.
     */
    protected boolean openPopupContextMenu(ContainerPopup popup, double mx, double my) {
        // Nested popup items get nested locators and the shorter action list; top-level popup
        // items get the same menu as the panels.
        if (popup == null || !popup.isOverGrid(mx, my)) return false;
        int[] cell = popup.cellAt(mx, my);
        GridInventory inv = popup.getInventory();
        PlacedItem item = cell != null && inv != null
                ? inv.getItemAt(cell[0], cell[1]) : null;
        if (item == null) return false;
        ItemStack rawStack = item.getItem().getStack();
        ContextItemSource src = popup.getZone() == DragSource.NESTED_CONTAINER
                ? ContextItemSource.fromNestedContainer(
                        popup.getHostZone(), popup.getHostX(), popup.getHostY(),
                        item.getGridX(), item.getGridY(),
                        nestedHostContainerPos(popup))
                : ContextItemSource.fromGrid(popup.getZone(), item.getGridX(), item.getGridY());
        List<ContextAction> acts = popup.getZone() == DragSource.NESTED_CONTAINER
                ? buildNestedPopupContextActions(rawStack, popup.getHostZone())
                : buildInventoryContextActions(rawStack, popup.getZone());
        contextMenu.open(item, rawStack, src, acts, (int) mx, (int) my);
        return true;
    }

    /**
     * World-container position of a nested popup's host. Default returns {@code BlockPos.ZERO}.
     */
    protected BlockPos nestedHostContainerPos(ContainerPopup popup) {
        return BlockPos.ZERO;
    }

    /**
     * Nested items always get INSPECT, OPEN when they are containers, and DROP only in a raid
     * context for hosts that allow acting inside nested containers.
     */
    protected List<ContextAction> buildNestedPopupContextActions(ItemStack stack,
                                                                 DragSource hostZone) {
        List<ContextAction> actions = new ArrayList<>();
        if (GroundContainerUtil.isContainer(stack)) actions.add(ContextAction.OPEN);
        actions.add(ContextAction.INSPECT);
        if (ContextActionBuilder.canActInsideNested(hostZone)
                && ContextActionBuilder.isInRaidContext()) {
            actions.add(ContextAction.DROP);
        }
        return actions;
    }

    protected List<ContextAction> buildInventoryContextActions(ItemStack stack, DragSource source) {
        List<ContextAction> actions = new ArrayList<>(ContextActionBuilder.build(
                stack, source,
                true,
                false
        ));
        // OPEN is put first when the item can be opened from this source and the builder did not
        // already add it.
        if (canOpenContainerFromContext(stack, source) && !actions.contains(ContextAction.OPEN)) {
            actions.add(0, ContextAction.OPEN);
        }
        return actions;
    }

    /**
     * Containers can be opened from the stash, rig, backpack, pouch or pockets; other sources
     * never offer OPEN.
     */
    protected boolean canOpenContainerFromContext(ItemStack stack, DragSource source) {
        if (!GroundContainerUtil.isContainer(stack)) return false;
        return source == DragSource.STASH
                || source == DragSource.RIG
                || source == DragSource.BACKPACK
                || source == DragSource.POUCH
                || source == DragSource.POCKET;
    }

    // ── Keyboard ──

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Esc first closes the topmost open popup (if any) before escaping the whole screen.
        if (keyCode == 256 && !popupManager.isEmpty()) {
            List<ContainerPopup> open = popupManager.getPopups();
            // The last popup in the list is the topmost.
            popupManager.close(open.get(open.size() - 1));
            return true;
        }
        // The mod's inventory key closes the screen.
        if (ModKeyBindings.INVENTORY_KEY.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            // The vanilla inventory key is a no-op while this screen is open.
            return true;
        }
        if (draggedItem != null) {
            // For example, a 3x2 item grabbed at (2,1) becomes 2x3 after rotation, and the offset
            // becomes (1, 3-1-2) = (1,0).
            if (keyCode == 82) {
            // R key
                // Save old offset before rotation
                int oldOffsetX = dragOffsetX;
                int oldOffsetY = dragOffsetY;
                draggedItem.getItem().rotate();
                // Rotate click position within the item's bounding box:
                //   newX = oldOffsetY
                //   newY = newHeight - 1 - oldOffsetX
                dragOffsetX = oldOffsetY;
                dragOffsetY = draggedItem.getItem().getHeight() - 1 - oldOffsetX;
                return true;
            }
        }
        // ── Water use confirmation via keyboard ──
        if (waterUse.isActive() && keyCode == 257) {
            // Enter key
            waterUse.confirm();
            return true;
        }
        if (waterUse.isActive() && keyCode == 256) {
            // Escape
            waterUse.reset();
            return true;
        }
        // ── Stack split slider via keyboard ──
        if (split.isActive() && keyCode == 257) {
            // Enter key
            split.confirm();
            return true;
        }
        // ── Ammo picker via Escape ──
        if (ammoPicker.isOpen() && keyCode == 256) {
            ammoPicker.close();
            return true;
        }
        // ── Loose-round loading via Escape ──
        if (looseLoading.isActive() && keyCode == 256) {
            looseLoading.cancel();
            // Don't return — let the handling below process the key as well.
        }
        // ── Magazine loading via Escape ──
        if (magLoading.isActive() && keyCode == 256) {
            magLoading.cancel();
            ClientMagLoadingState.clear();
            return true;
        }
        // Unhandled keys go to the vanilla screen, which handles Escape by closing.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ── Tab bar ──

    private void renderTabBar(GuiGraphics g, int mouseX, int mouseY) {
        int barW = this.width;
        g.fill(0, 0, barW, 22, 0xEE0A0E12);
        g.fill(0, 21, barW, 22, 0xFF1A2A2A);
        // Left-aligned individual tabs with active/hover/inactive states
        int tabX = 0;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            Tab t = Tab.values()[i];
            String label = tabLabel(i);
            int tw = font.width(label) + 20;
            boolean active = activeTab == t;
            boolean hovered = mouseX >= tabX && mouseX < tabX + tw && mouseY >= 0 && mouseY < 22;
            // Background
            int bg = active ? 0xFF1C3030 : (hovered ? 0xFF141E1E : 0);
            if (bg != 0) g.fill(tabX, 0, tabX + tw, 22, bg);
            // Active underline
            if (active) g.fill(tabX, 20, tabX + tw, 22, 0xFF9ACDAF);
            // Label
            int textColor = active ? 0xFFFFFFFF : (hovered ? 0xFFCCCCCC : 0xFF667777);
            g.drawString(font, label, tabX + 10, 7, textColor, false);
            tabX += tw;
        }
        // Right-aligned back button (minimal text, no border)
        String back = Component.translatable("gui.syvilor.tab.back").getString();
        int bw = font.width(back) + 20;
        int bx = barW - bw;
        boolean bHover = mouseX >= bx && mouseX < barW && mouseY >= 0 && mouseY < 22;
        g.fill(bx, 0, barW, 22, bHover ? 0xFF1A1A10 : 0);
        g.drawString(font, back, bx + 10, 7, bHover ? 0xFFFFFFAA : 0xFF998866, false);
    }

    // ── Background rendering ──

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Skip the background overlay when the item preview screen is open
        if (!(Minecraft.getInstance().screen instanceof ItemPreviewScreen)) {
            // The dim backdrop is skipped while the preview screen is current.
            guiGraphics.fill(0, 0, this.width, this.height, 0x99000000);
        }
        // Tab bar (top)
        renderTabBar(guiGraphics, mouseX, mouseY);

        if (activeTab == Tab.HEALTH) {
            renderHealthTab(guiGraphics, mouseX, mouseY);
            return;
        }
        if (activeTab == Tab.SKILLS) {
            // Skills tab: render the skill panel instead of the inventory panels
            skillsPanel().render(guiGraphics, mouseX, mouseY, 0f);
            return;
        }
        if (activeTab == Tab.TASKS) {
            // Task board: render instead of the inventory panels
            taskBoard().render(guiGraphics, 0, 22, this.width, this.height - 22, mouseX, mouseY);
            return;
        }
        if (activeTab == Tab.OVERALL) {
            // Overall tab replaces the inventory panels entirely.
            renderOverallTab(guiGraphics, mouseX, mouseY);
            return;
        }

        // Left panel
        drawPanel(guiGraphics, 20, 20, 260, 500);
        // Right panel (equipment + backpack)
        drawPanel(guiGraphics, 300, 20, 280, 500);

        // Equipment slot labels
        StashRenderer.drawSlotLabel(guiGraphics, font, "EARPIECE", 40, 80, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "HEADWEAR", 120, 80, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "FACE COVER", 200, 80, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "ARMBAND", 40, 160, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "DOGTAG", 40, 200, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "BODY ARMOR", 120, 160, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "EYE WEAR", 200, 160, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "ON SLING", 40, 240, 140);
        StashRenderer.drawSlotLabel(guiGraphics, font, "HOLSTER", 200, 240, 60);
        StashRenderer.drawSlotLabel(guiGraphics, font, "ON BACK", 40, 320, 140);
        StashRenderer.drawSlotLabel(guiGraphics, font, "SCABBARD", 200, 320, 60);
        // Active weapon slot indicator
        CharacterData clientChar = ClientPlayerData.getCharacter();
        int activeSlotColor = 0xFF9ACDAF;
        int inactiveSlotColor = 0xFFFFFFFF;
        if (!clientChar.getSlot(EquipmentSlotType.ON_SLING).isEmpty())
            guiGraphics.drawString(font, "[2]", 42, 245,
                clientChar.getActiveWeaponSlot() == EquipmentSlotType.ON_SLING ? activeSlotColor : inactiveSlotColor);
        if (!clientChar.getSlot(EquipmentSlotType.HOLSTER).isEmpty())
            guiGraphics.drawString(font, "[1]", 202, 245,
                clientChar.getActiveWeaponSlot() == EquipmentSlotType.HOLSTER ? activeSlotColor : inactiveSlotColor);
        if (!clientChar.getSlot(EquipmentSlotType.ON_BACK).isEmpty())
            guiGraphics.drawString(font, "[3]", 42, 325,
                clientChar.getActiveWeaponSlot() == EquipmentSlotType.ON_BACK ? activeSlotColor : inactiveSlotColor);

        // Vitals HUD
        vitalsHud.render(guiGraphics, font, 20, 260, 475, minecraft);

        // Right panel content (character slots + grid items) — with scissor clipping to panel bounds
        guiGraphics.enableScissor(300, 70, 580, getRightPanelBottom());
        // Character equipment slots
        renderer.drawCharacterSlots(guiGraphics, RIGHT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(guiGraphics, RIGHT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        // Rig + Backpack slot backgrounds + items (same scissor region as character slots)
        StashRenderer.drawRigBackpackSlots(guiGraphics, font, rightPanelScroll, mouseX, mouseY);
        // The drop highlight is drawn inside the scissor, so it is clipped to the visible panel
        // like the items.
        StashRenderer.renderDropHighlight(guiGraphics, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        guiGraphics.disableScissor();
        // The scrollbar is drawn after the scissor is disabled, so it is never clipped by the
        // viewport.
        renderRightPanelScrollbar(guiGraphics);

        // Left panel character slots
        renderer.drawCharacterSlots(guiGraphics, LEFT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(guiGraphics, LEFT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        // Equipped-pouch lock badge (render last so it floats over slot backgrounds)
        renderEquippedPouchLock(guiGraphics);
    }

    /**
     * Lays out a page with 16-pixel side margins that starts at y 70; both panels receive the same
     * rectangle, and the renderer divides it.
     */
    private void renderOverallTab(GuiGraphics g, int mouseX, int mouseY) {
        if (overallTabRenderer == null) return;
        int pageX = 16;
        int pageY = 70;
        int pageW = width - pageX * 2;
        int pageH = height - pageY - 16;
        overallTabRenderer.withLeftPanel(pageX, pageY, pageW, pageH)
                .withRightPanel(pageX, pageY, pageW, pageH);
        overallTabRenderer.render(g, mouseX, mouseY);
    }

    // ── Player model ──

    /**
     * Renders the entity at a fixed yaw with pitch 0, restoring its rotation afterwards.
     * Exceptions thrown while rendering are swallowed.
     */
    private void renderPlayerModelInInventory(GuiGraphics g, int x, int y, float rotationDeg, int scale,
                                              LivingEntity player) {
        // All six rotation fields are saved, so the finally block restores the entity exactly as
        // it was even if rendering throws.
        float oldYaw = player.getYRot(); float oldPitch = player.getXRot();
        float oldBodyYaw = player.yBodyRot; float oldBodyYawO = player.yBodyRotO;
        float oldHeadYaw = player.yHeadRot; float oldHeadYawO = player.yHeadRotO;
        try {
            player.setXRot(0f);
            player.setYRot(rotationDeg); player.yBodyRot = rotationDeg; player.yBodyRotO = rotationDeg;
            player.yHeadRot = rotationDeg; player.yHeadRotO = rotationDeg;
            // Rotated by π around Z, as vanilla inventory entity rendering does, with no extra
            // body rotation.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf bodyRotation = new Quaternionf();
            // GuiModelRenderState brackets only the draw call, and its end runs even when the draw
            // throws.
            GuiModelRenderState.begin();
            try {
                InventoryScreen.renderEntityInInventory(
                        g, x, y, scale, new Vector3f(), modelRotation, bodyRotation, player);
            } finally {
                GuiModelRenderState.end();
            }
        } catch (Exception ignored) {
        } finally {
            player.setYRot(oldYaw); player.setXRot(oldPitch);
            player.yBodyRot = oldBodyYaw; player.yBodyRotO = oldBodyYawO;
            player.yHeadRot = oldHeadYaw; player.yHeadRotO = oldHeadYawO;
        }
    }

    // ── Health tab ──

    private void renderHealthTab(GuiGraphics g, int mouseX, int mouseY) {
        // Left panel: body parts overview
        drawPanel(g, 20, 20, 260, 500);
        // Picks how the paper doll highlights drop targets for the dragged medical item: kits and
        // bandages share one mode, CMS, SURV12 and splints have their own, and anything else shows
        // none.
        BodyPartsRenderer.DragMode dragMode = BodyPartsRenderer.DragMode.NONE;
        if (draggedItem != null) {
            if (draggedItem.getItem().getStack().is(ModItems.SALEWA.get()) || draggedItem.getItem().getStack().is(ModItems.IFAK.get())
                    || draggedItem.getItem().getStack().is(ModItems.AFAK.get()) || draggedItem.getItem().getStack().is(ModItems.GRIZZLY.get())
                    || draggedItem.getItem().getStack().is(ModItems.CAR_FIRST_AID_KIT.get()) || draggedItem.getItem().getStack().is(ModItems.AI2.get())
                    || draggedItem.getItem().getStack().is(ModItems.BANDAGE.get()) || draggedItem.getItem().getStack().is(ModItems.ARMY_BANDAGE.get())
                    || draggedItem.getItem().getStack().is(ModItems.TOURNIQUET.get()) || draggedItem.getItem().getStack().is(ModItems.HEMOSTAT.get())) {
                dragMode = BodyPartsRenderer.DragMode.SALEWA;
            } else if (draggedItem.getItem().getStack().is(ModItems.CMS.get())) {
                dragMode = BodyPartsRenderer.DragMode.CMS;
            } else if (draggedItem.getItem().getStack().is(ModItems.SURV12.get())) {
                dragMode = BodyPartsRenderer.DragMode.SURV12;
            } else if (draggedItem.getItem().getStack().is(ModItems.SPLINT.get())
                    || draggedItem.getItem().getStack().is(ModItems.ALUMINUM_SPLINT.get())
                    || draggedItem.getItem().getStack().is(ModItems.TIGZRESQ_SPLINT.get())) {
                dragMode = BodyPartsRenderer.DragMode.SPLINT;
            }
        }
        // The same (30,35) origin is used by mouseReleased to map a drop onto a body part.
        bodyPartsRenderer.renderHealthScreen(g, font, 30, 35, minecraft, dragMode, mouseX, mouseY);

        // Vitals HUD at the bottom of the left panel (below body parts)
        vitalsHud.renderForHealthTab(g, font, 20, 260, 405, minecraft);

        // Right panel: character slots + grid items (with scissor clipping)
        drawPanel(g, 300, 20, 280, 500);
        g.enableScissor(300, 70, 580, getRightPanelBottom());
        renderer.drawCharacterSlots(g, RIGHT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(g, RIGHT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        StashRenderer.drawRigBackpackSlots(g, font, rightPanelScroll, mouseX, mouseY);
        StashRenderer.renderDropHighlight(g, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        g.disableScissor();
        renderRightPanelScrollbar(g);

        renderEquippedPouchLock(g);
    }
}
