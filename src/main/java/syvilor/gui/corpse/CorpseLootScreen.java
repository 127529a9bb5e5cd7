/*
 * Client screen for looting a corpse: it draws the corpse's equipment slots, four pockets, rig
 * grid and backpack grid from CorpseLootClientData.snapshot in a scrolling right-hand panel,
 * beside the player inventory handled by the parent screen. computeLayout derives each section's
 * top from the current rig and backpack sizes, and ry() applies corpseScroll; rendering,
 * hit-testing and drop resolution all use this shared geometry. A left-click records a drag in
 * draggedItem, dragSource and the slot or grid fields. mouseReleased and handleQuickMove then read
 * those fields to send a Move, Take or Put packet for corpse-to-corpse, corpse-to-player or
 * player-to-corpse transfers, and clear the drag. Right-clicks build a per-item context menu whose
 * source is kept in the contextMenuSrc fields until the next click picks an action, while an
 * active search turns clicks on hidden slots into reveal requests.
 */
package syvilor.gui.corpse;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.ClientNetworkEvents;
import syvilor.client.CorpseLootClientData;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.client.search.ClientCorpseSearchState;
import syvilor.client.weapon.CorpseMagLoadingClientData;
import syvilor.event.EatingHandler;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.equipment.EquipmentCompatibility;
import syvilor.gui.playerinventory.PlayerInventoryScreen;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.stash.ContainerDropHelper;
import syvilor.gui.stash.StashHoverDetector;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.TooltipRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchCell;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigCell;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.food.WaterBottleItem;
import syvilor.network.corpse.CorpseHostResolver;
import syvilor.network.corpse.CorpseWeaponResolver;
import syvilor.network.corpse.DetachCorpseMagPacket;
import syvilor.network.corpse.DropCorpseItemPacket;
import syvilor.network.corpse.MoveCorpseItemPacket;
import syvilor.network.corpse.PutCorpseItemPacket;
import syvilor.network.corpse.QuickMoveFromCorpseContainerPacket;
import syvilor.network.corpse.ReloadCorpseWeaponPacket;
import syvilor.network.corpse.ReloadCorpseWeaponWithMagPacket;
import syvilor.network.corpse.TakeCorpseItemPacket;
import syvilor.network.corpse.UnloadCorpseMagPacket;
import syvilor.network.corpse.UseCorpseItemPacket;
import syvilor.network.eating.CancelEatingPacket;
import syvilor.network.search.CancelCorpseSearchPacket;
import syvilor.network.search.RevealCorpseSlotPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Loot screen for a corpse: the player's own inventory stays available on the
 * left, while the corpse's equipment, pockets, rig and backpack are shown in a
 * scrollable panel on the right. Interactions with corpse items send loot
 * packets to the server instead of moving items locally.
 */
public class CorpseLootScreen extends PlayerInventoryScreen {

    /** Corpse magazine-loading state. */
    public final CorpseMagLoadingState corpseMagLoading = new CorpseMagLoadingState();

    // Visual constants for the corpse panel.
    private static final int POCKET_SLOT_SIZE = 30;
    /**
     * Pixel size of one rig or backpack grid cell. Every grid coordinate and item span is
     * multiplied by it, so a 2-wide item at grid x 3 covers 90 to 150 pixels right of
     * storageGridX().
     */
    private static final int GRID_CELL = 30;

    // Equipment slot rectangles for the corpse side (panel coordinates,
    // scrolled through ry()).
    private static final List<CharacterSlot> CORPSE_SLOTS = List.of(
            new CharacterSlot(EquipmentSlotType.EARPIECE,   605, 90,  60, 60),
            new CharacterSlot(EquipmentSlotType.HEADWEAR,   685, 90,  60, 60),
            new CharacterSlot(EquipmentSlotType.FACE_COVER, 765, 90,  60, 60),
            new CharacterSlot(EquipmentSlotType.ARMBAND,    605, 170, 60, 30),
            new CharacterSlot(EquipmentSlotType.DOGTAG,     605, 210, 60, 30),
            new CharacterSlot(EquipmentSlotType.BODY_ARMOR, 685, 170, 60, 60),
            new CharacterSlot(EquipmentSlotType.EYEWEAR,    765, 170, 60, 60),
            new CharacterSlot(EquipmentSlotType.ON_SLING,   605, 250, 140, 60),
            new CharacterSlot(EquipmentSlotType.HOLSTER,    765, 250, 60, 60),
            new CharacterSlot(EquipmentSlotType.ON_BACK,    605, 330, 140, 60),
            new CharacterSlot(EquipmentSlotType.SCABBARD,   765, 330, 60, 60)
    );

    /**
     * Panel Y where the rig section starts, just below the lowest equipment rows (ON_BACK and
     * SCABBARD start at 330 and are 60 tall, so they end at 390). computeLayout stacks the rig,
     * pockets and backpack downward from here.
     */
    private static final int STORAGE_TOP = 410;
    /**
     * Horizontal offset from PANEL_X to the rig and backpack grids, leaving room for the 60-pixel
     * container icon drawn at PANEL_X; storageGridX() gives 605 + 70 = 675.
     */
    private static final int STORAGE_GRID_X_GAP = 70;
    /**
     * Left edge shared by the corpse equipment column, the pocket row and both container icons;
     * pocketSlotX and storageGridX measure from it.
     */
    private static final int PANEL_X = 605;

    /* top of the corpse panel content, below the header */
    private static final int PANEL_Y = 50;

    /**
     * Top of the panel's background fill; the corpse name header is drawn 14 pixels below it and
     * does not scroll.
     */
    private static final int VIEWPORT_TOP = 20;
    /**
     * Top of the scissored scroll area, so scrolled content is clipped below the fixed header.
     */
    private static final int CONTENT_TOP = 70;
    // (Right edge + scrollbar X are computed from width — see panelRight()/
    //  scrollbarX().)

    private static final int VIEWPORT_HEIGHT = 500;
    private static final int SCROLL_TOP    = CONTENT_TOP;
    /**
     * The scroll viewport runs from Y 70 down 450 pixels to 520, the same bottom renderBg uses for
     * the panel fill and the scissor. maxCorpseScroll, the scrollbar and the wheel hit area all
     * use this height.
     */
    private static final int SCROLL_HEIGHT = VIEWPORT_HEIGHT - 50;

    /**
     * Vertical scroll offset of the corpse panel in pixels, subtracted by ry(). It is clamped into
     * 0..maxCorpseScroll() at the start of every renderBg and after each wheel step, so a shorter
     * layout after the corpse loses its rig or backpack cannot leave it past the end.
     */
    private int corpseScroll = 0;

    /** Extra horizontal gap between the regular pocket slots and the
     *  special pocket slots. */
    private static final int SPECIAL_SLOT_GAP = 22;

    // Double-click detection for the RIG / BACKPACK equip slots – opens a
    // container popup.
    private EquipmentSlotType lastCorpsePopupClickSlot = null;
    /**
     * Time of the last left-click on a rig or backpack icon, compared with CORPSE_DOUBLE_CLICK_MS
     * on the next click to the same icon to detect a double-click.
     */
    private long lastCorpsePopupClickTime = 0L;
    /**
     * Two clicks on the same container icon at most 300 ms apart open its popup instead of
     * starting a second drag.
     */
    private static final long CORPSE_DOUBLE_CLICK_MS = 300;

    /** Right edge of the corpse panel. */
    private int panelRight() { return width - 10; }

    /** X of the corpse panel's scrollbar. */
    private int scrollbarX()  { return panelRight() - 10; }

    /**
     * The menu is a StashMenu with id 0 over the player's inventory only; the corpse contents are
     * not menu slots and are read from CorpseLootClientData on every frame and click.
     */
    public CorpseLootScreen(Inventory playerInventory, Component title) {
        super(new StashMenu(0, playerInventory), playerInventory, title);
        this.imageWidth = this.width;
        this.imageHeight = this.height;
        // Park the vanilla inventory and title labels off-screen so only the
        // custom labels show.
        this.inventoryLabelY = Integer.MAX_VALUE;
        // Integer.MAX_VALUE places the vanilla labels far below any window, so they never land on
        // screen.
        this.titleLabelY = Integer.MAX_VALUE;
    }

    /** Maps a panel-relative Y into screen space by applying the corpse panel scroll. */
    private int ry(int panelY) {
        // Example: with corpseScroll 120, STORAGE_TOP 410 maps to screen Y 290. Every corpse panel
        // rectangle passes through this, so drawing, hit-testing and drop targets stay aligned at
        // any scroll.
        return panelY - corpseScroll;
    }

    /**
     * Layout for the panel contents: Y positions of the rig, pockets and
     * backpack sections, the grid sizes and the bottom of the content.
     */
    private record Layout(
            int rigTop,
            boolean hasRig,
            int rigRows,
            int rigCols,
            int pocketsTop,
            int backpackTop,
            boolean hasBackpack,
            int backpackRows,
            int backpackCols,
            int contentBottom
    ) {}

    /**
     * Rebuilt on every frame and every click from the current snapshot, so section positions
     * follow the corpse's rig and backpack as they change. A missing or non-rig item keeps a
     * 60-pixel placeholder. Example: a 3-row rig gives rigTop 410 and pocketsTop 410 + 90 + 30 =
     * 530, backpackTop 590, and a 5-row backpack ends the content at 590 + 150 + 40 = 780.
     */
    private Layout computeLayout() {
        int y = STORAGE_TOP;

        EquipmentSlotData rigEquipSlot = CorpseLootClientData.snapshot.getSlot(EquipmentSlotType.TACTICAL_RIG);
        PlacedItem rigPlaced = rigEquipSlot == null ? null : rigEquipSlot.getItem();
        boolean hasRig = rigPlaced != null
                && rigPlaced.getItem().getStack().getItem() instanceof RigItem;
        // These 2×2 defaults are kept when hasRig is false; in that case drawStorageGrid stops
        // after the icon and the grid checks skip the rig.
        int rigRows = 2, rigCols = 2;
        if (hasRig) {
            RigItem rig = (RigItem) rigPlaced.getItem().getStack().getItem();
            rigRows = rig.getGridHeight();
            rigCols = rig.getGridWidth();
        }
        int rigTop = y;
        int rigGridH = hasRig ? (rigRows * GRID_CELL) : 60;
        // The 30-pixel gap separates the rig section from the pocket row.
        y += rigGridH + 30;

        int pocketsTop = y;
        // The pocket row takes a fixed 60-pixel band whatever the pocket count.
        y += 60;

        EquipmentSlotData backpackEquipSlot = CorpseLootClientData.snapshot.getSlot(EquipmentSlotType.BACKPACK);
        PlacedItem backpackPlaced = backpackEquipSlot == null ? null : backpackEquipSlot.getItem();
        boolean hasBackpack = backpackPlaced != null
                && backpackPlaced.getItem().getStack().getItem() instanceof BackpackItem;
        int backpackRows = 2, backpackCols = 2;
        if (hasBackpack) {
            BackpackItem bp = (BackpackItem) backpackPlaced.getItem().getStack().getItem();
            backpackRows = bp.getGridHeight();
            backpackCols = bp.getGridWidth();
        }
        int backpackTop = y;
        int backpackGridH = hasBackpack ? (backpackRows * GRID_CELL) : 60;
        // The 40-pixel margin is included in contentBottom, so the backpack grid can be scrolled
        // fully clear of the viewport's bottom edge.
        y += backpackGridH + 40;

        return new Layout(rigTop, hasRig, rigRows, rigCols,
                pocketsTop, backpackTop, hasBackpack, backpackRows, backpackCols, y);
    }

    /** Max scroll offset of the corpse panel. */
    private int maxCorpseScroll() {
        Layout layout = computeLayout();
        // Example: contentBottom 780 gives 780 - 70 - 450 = 260 pixels of scroll; content ending
        // at or above Y 520 gives 0, and drawCorpseScrollbar then draws nothing.
        return Math.max(0, layout.contentBottom() - SCROLL_TOP - SCROLL_HEIGHT);
    }

    @Override
    protected void init() {
        // The parent sets up its state first; the origin and hover detector are then overwritten
        // below.
        super.init();
        // The screen spans the whole window, so its origin is the top-left corner.
        this.leftPos = 0;
        this.topPos = 0;
        // The hover detector is rebuilt on every init with this screen's minecraft and renderer
        // instances, and is used for the player-side hit tests in mouseClicked and mouseReleased.
        this.hoverDetector = new StashHoverDetector(this.minecraft, renderer);
    }

    @Override
    public void onClose() {
        // The server is told to stop only when the running search belongs to this corpse; an id of
        // -1 means no corpse is open. The local search state is cleared right after, so
        // silhouettes and queued marks do not carry over to the next opening.
        super.onClose();
        // Cancel a running corpse search when the screen is closed.
        if (CorpseLootClientData.openCorpseEntityId != -1
                && ClientCorpseSearchState.isActiveFor(CorpseLootClientData.openCorpseEntityId)) {
            PacketDistributor.sendToServer(
                    new CancelCorpseSearchPacket(CorpseLootClientData.openCorpseEntityId));
            ClientCorpseSearchState.clear();
        }
    }

    /** pocket slot X advances by SPECIAL_SLOT_GAP once we cross into special pockets */
    private static int pocketSlotX(int index) {
        // Regular slots sit 36 pixels apart (30 plus a 6-pixel gap). Example: index 3 gives 605 +
        // 108 = 713. For an index that PocketInventory reports as special, the step count is
        // capped at 4, and SPECIAL_SLOT_GAP plus 36 per index beyond 4 is added, so index 4 would
        // land at 605 + 144 + 22 = 771.
        int x = PANEL_X + Math.min(index, 4) * (POCKET_SLOT_SIZE + 6);
        if (PocketInventory.isSpecial(index)) {
            x += SPECIAL_SLOT_GAP + (index - 4) * (POCKET_SLOT_SIZE + 6);
        }
        return x;
    }

    /** Short labels for the corpse slots. */
    private static String labelFor(EquipmentSlotType type) {
        // Slot types not listed fall back to the enum constant's name.
        return switch (type) {
            case EARPIECE   -> "Earpiece";
            case HEADWEAR   -> "Headwear";
            case FACE_COVER -> "Face Cover";
            case EYEWEAR    -> "Eyewear";
            case ARMBAND    -> "Armband";
            case DOGTAG     -> "Dogtag";
            case BODY_ARMOR -> "Armor";
            case TACTICAL_RIG -> "Rig";
            case BACKPACK     -> "Backpack";
            case POUCH        -> "Pouch";
            case ON_SLING   -> "On Sling";
            case HOLSTER    -> "Holster";
            case SCABBARD   -> "Scabbard";
            case ON_BACK    -> "On Back";
            default         -> type.name();
        };
    }

    private void drawLabel(GuiGraphics g, String text, int x, int contentTop, int width) {
        // Labels are upper-cased here, so callers pass mixed-case text such as Face Cover.
        StashRenderer.drawSlotLabel(g, this.font, text.toUpperCase(), x, contentTop, width);
    }

    // -------- corpse hit-testing (RIGHT panel) --------

    /** Corpse equip-slot bounds with the corpse scroll applied. */
    private boolean isMouseOverShifted(CharacterSlot slot, double mouseX, double mouseY) {
        // Only Y is scrolled; X is fixed. Left and top edges are inclusive and right and bottom
        // edges exclusive, so two adjoining slots cannot both match one point.
        int screenY = ry(slot.y());
        return mouseX >= slot.x() && mouseX < slot.x() + slot.width()
                && mouseY >= screenY && mouseY < screenY + slot.height();
    }

    private CharacterSlot getHoveredCorpseSlot(double mouseX, double mouseY) {
        // The rectangles in CORPSE_SLOTS do not overlap, so at most one matches. TACTICAL_RIG and
        // BACKPACK are not in the list; their icons are tested by getHoveredStorageIcon.
        for (CharacterSlot slot : CORPSE_SLOTS) {
            if (isMouseOverShifted(slot, mouseX, mouseY)) return slot;
        }
        return null;
    }

    private int getHoveredCorpsePocketIndex(double mouseX, double mouseY, Layout layout) {
        // Only pocket indices 0 to 3 are hit-tested, matching the four pockets drawn in renderBg.
        // All of them share the row's scrolled top.
        int shifted = ry(layout.pocketsTop());
        int size = 4;
        for (int i = 0; i < size; i++) {
            int slotX = pocketSlotX(i);
            if (mouseX >= slotX && mouseX < slotX + POCKET_SLOT_SIZE
                    && mouseY >= shifted && mouseY < shifted + POCKET_SLOT_SIZE) {
                return i;
            }
        }
        return -1;
    }

    /** Rig/backpack container cell at the given shifted-Y origin (rows×cols). */
    private int[] getHoveredStorageCell(double mouseX, double mouseY, int top, int cols, int rows) {
        int shifted = ry(top);
        // Example: grid origin 675 and mouse X 742 give floor(67 / 30) = 2. Math.floor keeps
        // positions left of or above the grid negative instead of truncating them toward cell 0,
        // so they fail the range check.
        int gx = (int) Math.floor((mouseX - storageGridX()) / GRID_CELL);
        int gy = (int) Math.floor((mouseY - shifted) / GRID_CELL);
        if (gx < 0 || gy < 0 || gx >= cols || gy >= rows) return null;
        return new int[]{gx, gy};
    }

    /** Placement cell for a {@code w×h} item dropped on a corpse rig/backpack
     *  grid — the top-left cell when the item is centered on the cursor, or
     *  null when it falls outside the grid. */
    private int[] getHoveredStorageDropCell(double mouseX, double mouseY, int top, int cols, int rows,
                                            int w, int h) {
        int shifted = ry(top);
        // Half the item's size (integer division) is subtracted so the item is centered on the
        // cursor. Example: a 2×2 item with the cursor in cell (3, 1) anchors at (2, 0), and a 1×1
        // item anchors on the cursor cell. Only the anchor is range-checked; the item's far edges
        // are not.
        int gx = (int) Math.floor((mouseX - storageGridX()) / GRID_CELL) - w / 2;
        int gy = (int) Math.floor((mouseY - shifted) / GRID_CELL) - h / 2;
        if (gx < 0 || gy < 0 || gx >= cols || gy >= rows) return null;
        return new int[]{gx, gy};
    }

    /** Returns the placed container sitting in a corpse-grid cell, or {@code null}. */
    private PlacedItem getHoveredCorpseNestedContainer(double mouseX, double mouseY,
                                                       int top, int cols, int rows,
                                                       GridInventory inv,
                                                       int excludeGridX, int excludeGridY) {
        // Returns null for a null inventory, a cursor outside the grid, an empty cell or a
        // non-container item.
        if (inv == null) return null;
        int[] cell = getHoveredStorageCell(mouseX, mouseY, top, cols, rows);
        if (cell == null) return null;
        PlacedItem target = inv.getItemAt(cell[0], cell[1]);
        if (target == null) return null;
        if (!GroundContainerUtil.isContainer(target.getItem().getStack())) return null;
        // The exclude coordinates skip the dragged item's own anchor, so a container is not
        // offered as a drop target for itself; callers pass -1, -1 when the drag comes from
        // another zone.
        if (target.getGridX() == excludeGridX && target.getGridY() == excludeGridY) return null;
        return target;
    }

    private int storageGridX() {
        // Always 675; the rig and backpack grids share this X and differ only in their top.
        return PANEL_X + STORAGE_GRID_X_GAP;
    }

    /** Hit-tests rig/backpack icon slots at their shifted positions. */
    private EquipmentSlotType getHoveredStorageIcon(double mouseX, double mouseY, Layout layout) {
        // The rig icon is tested before the backpack icon. Each is a 60×60 box at PANEL_X on its
        // section's top, and it is hit even when the slot is empty.
        int rigY = ry(layout.rigTop());
        if (mouseX >= PANEL_X && mouseX < PANEL_X + 60
                && mouseY >= rigY && mouseY < rigY + 60) {
            return EquipmentSlotType.TACTICAL_RIG;
        }
        int bpY = ry(layout.backpackTop());
        if (mouseX >= PANEL_X && mouseX < PANEL_X + 60
                && mouseY >= bpY && mouseY < bpY + 60) {
            return EquipmentSlotType.BACKPACK;
        }
        return null;
    }

    /** Placed item under the cursor in the corpse panel (used for the tooltip). */
    private PlacedItem getHoveredCorpseItem(double mouseX, double mouseY) {
        // 1. Equipment slots
        CharacterSlot slot = getHoveredCorpseSlot(mouseX, mouseY);
        // An equipment-slot hit returns early, even for an empty slot, so the areas below are not
        // checked.
        if (slot != null) {
            EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(slot.type());
            return slotData == null ? null : slotData.getItem();
        }
        // The layout is computed only after the fixed equipment slots miss, because the later
        // areas depend on container sizes.
        Layout layout = computeLayout();

        // 2. Tactical Rig / Backpack icons
        EquipmentSlotType iconSlot = getHoveredStorageIcon(mouseX, mouseY, layout);
        if (iconSlot != null) {
            EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(iconSlot);
            return slotData == null ? null : slotData.getItem();
        }

        // 3. Corpse pockets
        int pocket = getHoveredCorpsePocketIndex(mouseX, mouseY, layout);
        if (pocket != -1) {
            // An empty pocket yields no item and so no tooltip.
            return CorpseLootClientData.snapshot.getPocketInventory().getItem(pocket);
        }

        // 4. Rig grid
        if (layout.hasRig()) {
            int[] cell = getHoveredStorageCell(mouseX, mouseY, layout.rigTop(), layout.rigCols(), layout.rigRows());
            if (cell != null) {
                GridInventory inv = rigInventory();
                if (inv != null) return inv.getItemAt(cell[0], cell[1]);
            }
        }

        // 5. Backpack grid
        if (layout.hasBackpack()) {
            int[] cell = getHoveredStorageCell(mouseX, mouseY, layout.backpackTop(),
                    layout.backpackCols(), layout.backpackRows());
            if (cell != null) {
                GridInventory inv = backpackInventory();
                if (inv != null) return inv.getItemAt(cell[0], cell[1]);
            }
        }

        return null;
    }

    /** Corpse rig inventory resolved from the snapshot. */
    private GridInventory rigInventory() {
        // The rig's grid is read from the rig stack on each call, using the item's own width and
        // height and the level's registry access, so it needs minecraft.level. An empty slot or a
        // non-rig item gives null.
        EquipmentSlotData rigSlot =
                CorpseLootClientData.snapshot.getSlot(EquipmentSlotType.TACTICAL_RIG);
        PlacedItem rig = rigSlot == null ? null : rigSlot.getItem();
        if (rig == null) return null;
        ItemStack stack = rig.getItem().getStack();
        if (stack.getItem() instanceof RigItem rigItem) {
            return RigUtils.getInventory(stack, rigItem.getGridWidth(), rigItem.getGridHeight(),
                    minecraft.level.registryAccess());
        }
        return null;
    }

    /** Corpse backpack inventory resolved from the snapshot. */
    private GridInventory backpackInventory() {
        // Mirrors rigInventory for the BACKPACK slot, using BackpackUtils and the backpack item's
        // dimensions.
        EquipmentSlotData backpackSlot =
                CorpseLootClientData.snapshot.getSlot(EquipmentSlotType.BACKPACK);
        PlacedItem backpack = backpackSlot == null ? null : backpackSlot.getItem();
        if (backpack == null) return null;
        ItemStack stack = backpack.getItem().getStack();
        if (stack.getItem() instanceof BackpackItem bpItem) {
            return BackpackUtils.getInventory(stack, bpItem.getGridWidth(), bpItem.getGridHeight(),
                    minecraft.level.registryAccess());
        }
        return null;
    }

    /** Resolves the corpse panel's RIG/BACKPACK host inventories. */
    @Override
    protected GridInventory resolveHostInventory(DragSource zone) {
        // Corpse host zones map to the snapshot grids, so nested popups opened from the corpse rig
        // or backpack read the corpse's containers. Any other zone is resolved by the parent.
        if (zone == DragSource.CORPSE_RIG_HOST)     return rigInventory();
        if (zone == DragSource.CORPSE_BACKPACK_HOST) return backpackInventory();
        return super.resolveHostInventory(zone);
    }

    /**
     * Right-click on an item inside a corpse RIG / BACKPACK popup opens a
     * context menu that only offers INSPECT.
     */
    @Override
    protected boolean openPopupContextMenu(ContainerPopup popup, double mouseX, double mouseY) {
        // Popups of other zones keep the parent's menu. A click outside the grid or on an empty
        // cell returns false, which mouseClicked uses to close any open menu.
        if (popup == null || popup.getZone() != DragSource.CORPSE_STORAGE_CELL) {
            return super.openPopupContextMenu(popup, mouseX, mouseY);
        }
        if (!popup.isOverGrid(mouseX, mouseY)) return false;
        int[] cell = popup.cellAt(mouseX, mouseY);
        GridInventory inv = popup.getInventory();
        PlacedItem item = cell == null || inv == null ? null : inv.getItemAt(cell[0], cell[1]);
        if (item == null) return false;

        // Cleared so that the next click, with this menu open, is passed to the parent's click
        // handling rather than the corpse action branch.
        contextMenuIsCorpseItem = false;
        contextMenu.open(item, item.getItem().getStack(),
                new ContextItemSource(DragSource.CORPSE_STORAGE_CELL, item.getGridX(), item.getGridY(), -1, null, BlockPos.ZERO),
                List.of(ContextAction.INSPECT),
                (int) mouseX, (int) mouseY);
        return true;
    }

    // ------------------------------------------------------------------
    //  Nested-container popup helpers (dispatch corpse zones to corpse packets)
    // ------------------------------------------------------------------

    /** quick-move a cell from a corpse nested-container popup to the player. */
    @Override
    protected void sendQuickMoveFromNestedPopup(ContainerPopup popup, PlacedItem item) {
        // Only popups hosted by the corpse rig or backpack are handled here. The host zone string,
        // the host container's position in that grid and the item's anchor inside the container
        // together address the item.
        if (popup.getHostZone() != DragSource.CORPSE_RIG_HOST
                && popup.getHostZone() != DragSource.CORPSE_BACKPACK_HOST) {
            super.sendQuickMoveFromNestedPopup(popup, item);
            return;
        }
        // The host zone is converted to the RIG and BACKPACK strings that the corpse packets use.
        String zone = popup.getHostZone() == DragSource.CORPSE_RIG_HOST ? "RIG" : "BACKPACK";
        PacketDistributor.sendToServer(new QuickMoveFromCorpseContainerPacket(
                CorpseLootClientData.openCorpseEntityId,
                zone,
                popup.getHostX(), popup.getHostY(),
                item.getGridX(), item.getGridY()));
    }

    /**
     * Resolves the corpse entity id for a popup drag that originated from the
     * corpse panel's RIG/BACKPACK host. Returns {@code -1} when the drag source
     * is not one of the corpse hosts.
     */
    @Override
    protected int resolveNestedHostCorpseEntityId() {
        // draggedNestedHostZone is set in mouseClicked when a drag starts in a nested popup. A
        // corpse host ties the drag to the open corpse's id; any other host gives -1.
        if (draggedNestedHostZone == DragSource.CORPSE_RIG_HOST
                || draggedNestedHostZone == DragSource.CORPSE_BACKPACK_HOST) {
            return CorpseLootClientData.openCorpseEntityId;
        }
        return -1;
    }

    /**
     * Returns the open corpse entity id when the target zone is a corpse zone,
     * otherwise {@code -1}.
     */
    @Override
    protected int resolveTargetCorpseEntityId(String targetZone) {
        // The corpse-zone test is left to CorpseHostResolver; a non-corpse zone gives -1, the same
        // value as when no corpse is open.
        return CorpseHostResolver.isCorpseZone(targetZone)
                ? CorpseLootClientData.openCorpseEntityId : -1;
    }

    // -------- rendering --------

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        super.renderBg(graphics, partialTick, mouseX, mouseY);
        Layout layout = computeLayout();
        // Scroll is clamped before anything is drawn, because the layout may have shrunk since the
        // last frame, and an out-of-range offset would push content above the viewport.
        corpseScroll = Math.max(0, Math.min(maxCorpseScroll(), corpseScroll));

        // Corpse panel background (translucent dark fill, gray border).
        int bottom = 520;   // fixed panel bottom
        int rightEdge = panelRight();
        // The panel starts at X 590, 15 pixels left of PANEL_X, and reaches panelRight(); the two
        // 1-pixel fills after it draw only the top and left borders.
        graphics.fill(590, VIEWPORT_TOP, rightEdge, bottom, 0xCC101010);
        graphics.fill(590, VIEWPORT_TOP, rightEdge, VIEWPORT_TOP + 1, 0xFF444444);                 // top
        graphics.fill(590, VIEWPORT_TOP, 591, bottom, 0xFF444444);                                 // left

        // Header title: corpse name.
        String title = CorpseLootClientData.corpseLabel.isEmpty()
                ? "CORPSE" : CorpseLootClientData.corpseLabel.toUpperCase();
        graphics.drawString(this.font, title, PANEL_X, VIEWPORT_TOP + 14, 0xFFFFFFFF, false);

        // Scroll content (equipment + storage) is clipped to the scroll area.
        graphics.enableScissor(590, SCROLL_TOP, rightEdge, bottom);

        // Equipment slots
        for (CharacterSlot slot : CORPSE_SLOTS) {
            // Every equipment slot draws its frame and label even when empty; only an occupied
            // slot renders an item. The item's hover flag uses the same shifted rectangle as the
            // click test.
            int sy = ry(slot.y());
            StashRenderer.drawSlot(graphics, slot.x(), sy, slot.width(), slot.height());
            drawLabel(graphics, labelFor(slot.type()), slot.x(), sy, slot.width());
            EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(slot.type());
            PlacedItem item = slotData == null ? null : slotData.getItem();
            if (item != null) {
                boolean hovered = isMouseOverShifted(slot, mouseX, mouseY);
                StashRenderer.renderInventoryItem(graphics, item, slot.x(), sy, slot.width(),
                        slot.height(), "CORPSE_EQUIP", -1, hovered, slot.type());
            }
        }

        // Tactical Rig grid
        drawStorageGrid(graphics, EquipmentSlotType.TACTICAL_RIG, layout.rigTop(),
                layout.hasRig(), layout.rigRows(), layout.rigCols(), mouseX, mouseY);

        // Corpse pockets
        int pocketsY = ry(layout.pocketsTop());
        // Four pockets are drawn. The label spans from the first slot's left edge to the last
        // slot's right edge; when index 3 is a regular slot this is 605 to 743, 138 pixels.
        int pocketCount = 4;
        drawLabel(graphics, "Pockets", pocketSlotX(0), pocketsY,
                pocketSlotX(pocketCount - 1) + POCKET_SLOT_SIZE - pocketSlotX(0));
        for (int i = 0; i < pocketCount; i++) {
            StashRenderer.drawSlot(graphics, pocketSlotX(i), pocketsY, POCKET_SLOT_SIZE, POCKET_SLOT_SIZE);
            PlacedItem item = CorpseLootClientData.snapshot.getPocketInventory().getItem(i);
            if (item != null) {
                // The pocket hover check repeats the rectangle test used by
                // getHoveredCorpsePocketIndex for this slot.
                boolean hovered = mouseX >= pocketSlotX(i) && mouseX < pocketSlotX(i) + POCKET_SLOT_SIZE
                        && mouseY >= pocketsY && mouseY < pocketsY + POCKET_SLOT_SIZE;
                StashRenderer.renderInventoryItem(graphics, item, pocketSlotX(i), pocketsY,
                        POCKET_SLOT_SIZE, POCKET_SLOT_SIZE, "CORPSE_POCKET", i, hovered);
            }
        }

        // Backpack grid
        drawStorageGrid(graphics, EquipmentSlotType.BACKPACK, layout.backpackTop(),
                layout.hasBackpack(), layout.backpackRows(), layout.backpackCols(), mouseX, mouseY);

        // Drop highlight under the mouse while dragging.
        renderCorpseDropHighlight(graphics, mouseX, mouseY, layout);

        // Search silhouettes — drawn inside the scissor so they respect the
        // panel's scroll and don't leak outside the viewport.
        renderSearchSilhouettes(graphics, layout, partialTick, mouseX, mouseY);

        // The scissor is turned off before the scrollbar, the SEARCH ALL button and the tooltip,
        // so those are not clipped to the scroll area.
        graphics.disableScissor();

        drawCorpseScrollbar(graphics, layout);

        // SEARCH ALL button.
        renderSearchAllButton(graphics, mouseX, mouseY);

        // Tooltip
        if (draggedItem == null) {
            // Tooltips are suppressed while an item is dragged. getHoveredCorpseItem uses the same
            // geometry as the click tests, so the tooltip belongs to the item a click would pick.
            PlacedItem hovered = getHoveredCorpseItem(mouseX, mouseY);
            if (hovered != null) {
                List<Component> tooltipLines = TooltipRenderer.buildTooltipLines(hovered.getItem().getStack());
                graphics.renderTooltip(this.font, tooltipLines, Optional.empty(), mouseX, mouseY);
            }
        }

    }

    /**
     * Draws the "unknown" silhouette over search-hidden corpse slots, plus a
     * progress overlay over the slot currently being searched.
     * Uses {@link ClientCorpseSearchState} as the source of truth.
     */
    private void renderSearchSilhouettes(GuiGraphics graphics, Layout layout,
                                         float partialTick, int mouseX, int mouseY) {
        // Draws nothing unless the search state belongs to the open corpse, so a search of another
        // corpse does not show here.
        if (!ClientCorpseSearchState.isActiveFor(CorpseLootClientData.openCorpseEntityId)) return;
        for (ClientCorpseSearchState.Slot slot : ClientCorpseSearchState.getSlots()) {
            // Revealed slots are drawn normally elsewhere in renderBg — only
            // the unknown ones get a silhouette on top.
            if (slot.revealed) continue;
            // Rig/backpack contents only become searchable once their holder slot is revealed.
            if (isCorpseSlotSearchable(slot)) {
                // screenRectForSlot returns null for EQUIP types that have no rectangle in this
                // panel, such as POUCH, and those slots get no silhouette.
                int[] rect = screenRectForSlot(slot, layout);
                if (rect != null) renderSilhouette(graphics, slot, rect[0], rect[1], rect[2], rect[3],
                        partialTick, mouseX, mouseY);
            }
        }
    }

    private boolean isCorpseSlotSearchable(ClientCorpseSearchState.Slot slot) {
        // Example: a hidden RIG cell stays unsearchable while the EQUIP entry for TACTICAL_RIG
        // (its enum ordinal as x, y 0) is unrevealed; once that entry is revealed, or if no such
        // entry exists, the cell can be searched. Zones other than RIG and BACKPACK only need to
        // be unrevealed.
        if (slot.revealed) return false;
        EquipmentSlotType holder = "RIG".equals(slot.zone) ? EquipmentSlotType.TACTICAL_RIG
                : "BACKPACK".equals(slot.zone) ? EquipmentSlotType.BACKPACK : null;
        if (holder == null) return true;
        ClientCorpseSearchState.Slot holderIcon = ClientCorpseSearchState.getSlot("EQUIP", holder.ordinal(), 0);
        return holderIcon == null || holderIcon.revealed;
    }

    private void renderSilhouette(GuiGraphics graphics, ClientCorpseSearchState.Slot slot,
                                  int x, int y, int w, int h,
                                  float partialTick, int mouseX, int mouseY) {
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        // Queued slots get their own fill and mark colors, taking precedence over hover. The hover
        // test uses the same on-screen rectangle as the click test in trySearchCorpseSlotClick.
        int bg = slot.queued ? 0x88332B1F : (hovered ? 0x77333333 : 0x66222222);
        graphics.fill(x + 1, y + 1, x + w - 1, y + h - 1, bg);

        String mark = "?";
        int mw = this.font.width(mark);
        int mcolor = slot.queued ? 0xFFAA8844 : (hovered ? 0xFF999999 : 0xFF666666);
        PoseStack poseStack = graphics.pose();
        poseStack.pushPose();
        // The mark scales with the smaller side: a 60×60 slot gives 60 / 14 ≈ 4.29, a 30×30 pocket
        // ≈ 2.14, and a 140×60 sling slot also 4.29. The offsets subtract half the scaled text
        // width and half a scaled 9-pixel line to center the mark.
        float scale = Math.min(w, h) / 14.0f;
        float markX = x + w / 2.0f - (mw * scale) / 2.0f;
        float markY = y + h / 2.0f - (9.0f * scale) / 2.0f;
        poseStack.translate(markX, markY, 150.0f);
        poseStack.scale(scale, scale, 1.0f);
        graphics.drawString(this.font, mark, 0, 0, mcolor, false);
        // pushPose and popPose keep the translate and scale from affecting later draws.
        poseStack.popPose();

        // The search state gives this slot's progress for the current partial tick; a value of
        // zero or less draws no overlay.
        float progress = ClientCorpseSearchState.getSlotProgress(slot.zone, slot.x, slot.y, partialTick);
        if (progress > 0f) {
            StashRenderer.renderEatingOverlay(graphics, x + w / 2, y + h / 2, progress);
        }
    }

    /** Returns {@code {x, y, w, h}} in render-pass coords, or {@code null} if the slot is not currently visible. */
    private int[] screenRectForSlot(ClientCorpseSearchState.Slot slot, Layout layout) {
        return switch (slot.zone) {
            case "EQUIP" -> {
                // EQUIP entries carry the EquipmentSlotType ordinal in slot.x, which is turned
                // back into the enum. TACTICAL_RIG and BACKPACK map to their 60×60 icons at
                // PANEL_X, because CORPSE_SLOTS does not contain them.
                EquipmentSlotType type = EquipmentSlotType.values()[slot.x];
                if (type == EquipmentSlotType.TACTICAL_RIG) {
                    yield new int[]{PANEL_X, ry(layout.rigTop()), 60, 60};
                }
                if (type == EquipmentSlotType.BACKPACK) {
                    yield new int[]{PANEL_X, ry(layout.backpackTop()), 60, 60};
                }
                for (CharacterSlot cs : CORPSE_SLOTS) {
                    if (cs.type() == type) {
                        yield new int[]{cs.x(), ry(cs.y()), cs.width(), cs.height()};
                    }
                }
                yield null;
            }
            // A pocket entry uses its index in slot.x; for example index 2 gives 605 + 72 = 677 on
            // the scrolled pocket row.
            case "POCKET" -> new int[]{pocketSlotX(slot.x), ry(layout.pocketsTop()),
                    POCKET_SLOT_SIZE, POCKET_SLOT_SIZE};
            // Grid entries cover the hidden item's full footprint. Example: an entry at (1, 2)
            // sized 1×2 gives X 675 + 30 = 705, Y ry(rigTop) + 60, and a 30×60 rectangle.
            case "RIG" -> new int[]{storageGridX() + slot.x * GRID_CELL,
                    ry(layout.rigTop()) + slot.y * GRID_CELL,
                    slot.width * GRID_CELL, slot.height * GRID_CELL};
            case "BACKPACK" -> new int[]{storageGridX() + slot.x * GRID_CELL,
                    ry(layout.backpackTop()) + slot.y * GRID_CELL,
                    slot.width * GRID_CELL, slot.height * GRID_CELL};
            default -> null;
        };
    }

    /** Bounds of the "SEARCH ALL" button, or null when there's nothing to reveal. */
    private int[] searchAllButtonBounds() {
        // The button exists only while a search of this corpse is active and at least one slot is
        // both unqueued and searchable. trySearchCorpseSlotClick uses the same bounds, so when the
        // button hides, its click area goes with it.
        if (!ClientCorpseSearchState.isActiveFor(CorpseLootClientData.openCorpseEntityId)) return null;
        boolean anythingLeft = false;
        for (ClientCorpseSearchState.Slot s : ClientCorpseSearchState.getSlots()) {
            if (!s.queued && isCorpseSlotSearchable(s)) { anythingLeft = true; break; }
        }
        if (!anythingLeft) return null;
        int buttonW = 66, buttonH = 13;
        // Sits just above the top-right corner of the panel content.
        int x = panelRight() - buttonW;
        // Example: y = 50 - 13 - 6 = 31 and x = width - 10 - 66, which right-aligns the button
        // with the panel edge above the content.
        int y = PANEL_Y - buttonH - 6;
        return new int[]{x, y, buttonW, buttonH};
    }

    private void renderSearchAllButton(GuiGraphics g, int mouseX, int mouseY) {
        int[] b = searchAllButtonBounds();
        if (b == null) return;
        boolean hovered = mouseX >= b[0] && mouseX < b[0] + b[2]
                && mouseY >= b[1] && mouseY < b[1] + b[3];
        g.fill(b[0], b[1], b[0] + b[2], b[1] + b[3], hovered ? 0xFF3A3A3A : 0xFF262626);
        g.fill(b[0], b[1], b[0] + b[2], b[1] + 1, 0xFF555555);
        String label = "SEARCH ALL";
        int labelW = font.width(label);
        // The label is centered: offset (66 - label width) / 2 from the left edge and 3 pixels
        // down.
        g.drawString(font, label, b[0] + (b[2] - labelW) / 2, b[1] + 3,
                hovered ? 0xFFFFFFFF : 0xFFAAAAAA, false);
    }

    /**
     * Handles a click on a hidden slot or the "SEARCH ALL" button. Returns true
     * if the click was consumed and should NOT fall through to the regular
     * pick-up-item path.
     */
    private boolean trySearchCorpseSlotClick(double mouseX, double mouseY) {
        // Returns false when no search of this corpse is active, so the click falls through to
        // normal pick-up.
        if (!ClientCorpseSearchState.isActiveFor(CorpseLootClientData.openCorpseEntityId)) return false;

        int[] searchAll = searchAllButtonBounds();
        if (searchAll != null
                && mouseX >= searchAll[0] && mouseX < searchAll[0] + searchAll[2]
                && mouseY >= searchAll[1] && mouseY < searchAll[1] + searchAll[3]) {
            // All slots are marked queued locally first. A single packet then goes out with EQUIP,
            // 0, 0 in its slot fields and true as its last argument, where a single-slot request
            // below sends false.
            ClientCorpseSearchState.markAllQueued();
            PacketDistributor.sendToServer(new RevealCorpseSlotPacket(
                    CorpseLootClientData.openCorpseEntityId, "EQUIP", 0, 0, true));
            ClientItemActionSounds.playUiClick();
            return true;
        }

        Layout layout = computeLayout();
        // Slots are tested in the order the search state returns them; the first rectangle
        // containing the cursor takes the click.
        for (ClientCorpseSearchState.Slot slot : ClientCorpseSearchState.getSlots()) {
            // Skip slots whose holder (rig/backpack) hasn't been revealed yet.
            if (!isCorpseSlotSearchable(slot)) continue;
            int[] rect = screenRectForSlot(slot, layout);
            if (rect == null) continue;
            if (mouseX < rect[0] || mouseX >= rect[0] + rect[2]) continue;
            if (mouseY < rect[1] || mouseY >= rect[1] + rect[3]) continue;
            // Click on this hidden slot.
            if (slot.queued) return true;   // already queued; eat the click but no-op
            // Marking the slot queued before the packet is sent changes its silhouette color at
            // once and removes it from the SEARCH ALL check.
            ClientCorpseSearchState.markQueued(slot.zone, slot.x, slot.y);
            PacketDistributor.sendToServer(new RevealCorpseSlotPacket(
                    CorpseLootClientData.openCorpseEntityId, slot.zone, slot.x, slot.y, false));
            ClientItemActionSounds.playUiClick();
            return true;
        }
        return false;
    }

    /**
     * Draws one container section: the label, the 60×60 icon slot at PANEL_X, and, only when the
     * slot holds a rig or backpack, the cell frames and the items inside. The label is at least 60
     * wide and otherwise stretches to the grid's right edge; for example, a 4-column grid gives
     * 675 + 120 - 605 = 190.
     */
    private void drawStorageGrid(GuiGraphics graphics, EquipmentSlotType type, int top,
                                 boolean hasItem, int rows, int cols, int mouseX, int mouseY) {
        int sy = ry(top);
        int gx = storageGridX();
        // Icon slot rendered at PANEL_X so related equip slots stay aligned.
        drawLabel(graphics, labelFor(type), PANEL_X, sy, Math.max(60, gx + cols * GRID_CELL - PANEL_X));
        StashRenderer.drawSlot(graphics, PANEL_X, sy, 60, 60);
        EquipmentSlotData iconSlot = CorpseLootClientData.snapshot.getSlot(type);
        PlacedItem icon = iconSlot == null ? null : iconSlot.getItem();
        if (icon != null) {
            boolean iconHovered = mouseX >= PANEL_X && mouseX < PANEL_X + 60
                    && mouseY >= sy && mouseY < sy + 60;
            StashRenderer.renderInventoryItem(graphics, icon, PANEL_X, sy, 60, 60,
                    "CORPSE_EQUIP", -1, iconHovered);
        }

        // The casts below rely on this return: hasItem is true only when computeLayout found a
        // RigItem or BackpackItem in the slot.
        if (!hasItem) return;

        // Grid cells follow the container's layout; an empty layout draws one
        // slot over the whole grid.
        if (type == EquipmentSlotType.TACTICAL_RIG) {
            EquipmentSlotData rigData = CorpseLootClientData.snapshot.getSlot(type);
            ItemStack stack = rigData.getItem().getItem().getStack();
            RigItem rig = (RigItem) stack.getItem();
            List<RigSlot> layout = rig.getLayout();
            // An empty cell layout draws one frame over all cols × rows cells; otherwise each
            // layout rectangle gets its own frame at its grid position and span.
            if (layout.isEmpty()) {
                StashRenderer.drawSlot(graphics, gx, sy, cols * GRID_CELL, rows * GRID_CELL);
            }
            else {
                for (RigSlot cell : layout) {
                    StashRenderer.drawSlot(graphics, gx + cell.x() * GRID_CELL,
                            sy + cell.y() * GRID_CELL, cell.width() * GRID_CELL, cell.height() * GRID_CELL);
                }
            }

            // Cell items.
            GridInventory inv = rigInventory();
            if (inv != null) {
                for (PlacedItem pi : inv.getItems()) {
                    // Items are placed at their grid anchor and sized from their width and height;
                    // for example, a 2×1 item at (1, 0) covers X 705 to 765.
                    int realX = gx + pi.getGridX() * GRID_CELL;
                    int realY = sy + pi.getGridY() * GRID_CELL;
                    int iw = pi.getItem().getWidth() * GRID_CELL;
                    int ih = pi.getItem().getHeight() * GRID_CELL;
                    boolean hovered = mouseX >= realX && mouseX < realX + iw
                            && mouseY >= realY && mouseY < realY + ih;
                    StashRenderer.renderInventoryItem(graphics, pi, realX, realY, iw, ih,
                            "CORPSE_STORAGE_CELL", -1, hovered);
                }
            }
        }
        else {
            // The backpack branch mirrors the rig branch, using BackpackSlot layout cells and
            // backpackInventory().
            EquipmentSlotData backpackData = CorpseLootClientData.snapshot.getSlot(type);
            ItemStack stack = backpackData.getItem().getItem().getStack();
            BackpackItem bp = (BackpackItem) stack.getItem();
            List<BackpackSlot> layout = bp.getLayout();
            if (layout.isEmpty()) {
                StashRenderer.drawSlot(graphics, gx, sy, cols * GRID_CELL, rows * GRID_CELL);
            }
            else {
                for (BackpackSlot cell : layout) {
                    StashRenderer.drawSlot(graphics, gx + cell.x() * GRID_CELL,
                            sy + cell.y() * GRID_CELL, cell.width() * GRID_CELL, cell.height() * GRID_CELL);
                }
            }

            // Cell items.
            GridInventory inv = backpackInventory();
            if (inv != null) {
                for (PlacedItem pi : inv.getItems()) {
                    int realX = gx + pi.getGridX() * GRID_CELL;
                    int realY = sy + pi.getGridY() * GRID_CELL;
                    int iw = pi.getItem().getWidth() * GRID_CELL;
                    int ih = pi.getItem().getHeight() * GRID_CELL;
                    boolean hovered = mouseX >= realX && mouseX < realX + iw
                            && mouseY >= realY && mouseY < realY + ih;
                    StashRenderer.renderInventoryItem(graphics, pi, realX, realY, iw, ih,
                            "CORPSE_STORAGE_CELL", -1, hovered);
                }
            }
        }
    }

    // -------- corpse nested popup support --------

    /** Stagger double-clicked corpse RIG / BACKPACK popups so repeated pops
     *  don't fully overlap. */
    private int corpsePopupSpawnCount = 0;

    /**
     * Source zone ("RIG" / "BACKPACK") and grid position of a corpse storage
     * item being dragged ({@code dragSource = CORPSE_STORAGE_CELL}).
     */
    private String draggedStorageZone;
    /**
     * Set together with draggedStorageZone whenever a drag starts from a corpse rig or backpack
     * cell or from its popup. mouseReleased, resolveDraggedZone and handleQuickMove read them to
     * address the source.
     */
    private int draggedGridX, draggedGridY;

    /**
     * Opens a container popup when the user double-clicks the RIG or BACKPACK
     * equip icon on the corpse panel. The popup's {@code slotType} decides the
     * move zone ("RIG" / "BACKPACK") used on drops (see {@link #mouseReleased}).
     */
    private void openCorpsePopupFor(EquipmentSlotType slotType) {
        // An empty slot opens nothing.
        EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(slotType);
        PlacedItem host = slotData == null ? null : slotData.getItem();
        if (host == null) return;
        String fallbackTitle = slotType == EquipmentSlotType.TACTICAL_RIG ? "RIG" : "BACKPACK";
        String title = ItemShortNameRegistry.getShortName(host.getItem().getStack());
        // A stack with no registered short name uses RIG or BACKPACK as the popup title.
        if (title.isEmpty()) title = fallbackTitle;
        // The popup gets a supplier rather than a grid, so each read goes through rigInventory or
        // backpackInventory against the current snapshot.
        Supplier<GridInventory> supplier = slotType == EquipmentSlotType.TACTICAL_RIG
                ? this::rigInventory : this::backpackInventory;
        // Hand a rig popup the rig's cell layout.
        List<RigSlot> layout = null;
        // Only rig popups receive a cell layout; backpack popups get null.
        if (slotType == EquipmentSlotType.TACTICAL_RIG
                && host.getItem().getStack().getItem() instanceof RigItem rig) {
            layout = rig.getLayout();
        }
        // Offsets cycle through 0, 18, 36, 54, 72 and 90. Example: the third popup opens at (736,
        // 96) and the seventh returns to (700, 60).
        int spawnOffset = (corpsePopupSpawnCount++ % 6) * 18;
        int spawnX = 700 + spawnOffset;
        int spawnY = 60 + spawnOffset;
        ContainerPopup popup = new ContainerPopup(DragSource.CORPSE_STORAGE_CELL, slotType,
                title, supplier, spawnX, spawnY, layout);
        popupManager.bringToFront(popupManager.open(popup));
    }

    /**
     * Renders a green/red drop preview over the corpse panel cell the cursor
     * is currently hovering — covers all corpse drop targets (equip slots,
     * pockets, RIG / BACKPACK grids).
     */
    private void renderCorpseDropHighlight(GuiGraphics g, double mouseX, double mouseY, Layout layout) {
        // Targets are checked in the order equipment slot, container icon, pocket, rig grid,
        // backpack grid, and the first one under the cursor is highlighted.
        if (draggedItem == null) return;
        ItemStack draggedStack = draggedItem.getItem().getStack();
        int itemW = draggedItem.getItem().getWidth();
        int itemH = draggedItem.getItem().getHeight();

        // 1. Equipment slots
        CharacterSlot hoveredEquip = getHoveredCorpseSlot(mouseX, mouseY);
        if (hoveredEquip != null) {
            highlightEquipTarget(g, hoveredEquip.type(), hoveredEquip.x(),
                    ry(hoveredEquip.y()), hoveredEquip.width(), hoveredEquip.height(), draggedStack);
            return;
        }

        // 2. Rig / Backpack equip-icon slots
        EquipmentSlotType hoveredIcon = getHoveredStorageIcon(mouseX, mouseY, layout);
        if (hoveredIcon != null) {
            int iconY = ry(hoveredIcon == EquipmentSlotType.TACTICAL_RIG ? layout.rigTop() : layout.backpackTop());
            highlightEquipTarget(g, hoveredIcon, PANEL_X, iconY, 60, 60, draggedStack);
            return;
        }

        // 3. Corpse pockets
        int pocketIdx = getHoveredCorpsePocketIndex(mouseX, mouseY, layout);
        if (pocketIdx != -1) {
            // Non-1x1 items never fit in pockets — always red.
            int color;
            if (itemW != 1 || itemH != 1) {
                color = 0x55FF0000;
            }
            else {
                // isOwnSlot keeps a pocket item from showing green over the pocket it came from.
                // resolveHighlightColor receives the current occupant and the fit flag.
                boolean isOwnSlot = dragSource == DragSource.CORPSE_POCKET && draggedPocketSlot == pocketIdx;
                PlacedItem target = CorpseLootClientData.snapshot.getPocketInventory().getItem(pocketIdx);
                color = StashRenderer.resolveHighlightColor(draggedItem, target, !isOwnSlot && target == null);
            }
            StashRenderer.drawHighlightCell(g, pocketSlotX(pocketIdx), ry(layout.pocketsTop()),
                    POCKET_SLOT_SIZE, POCKET_SLOT_SIZE, color);
            return;
        }

        // 4. Corpse RIG grid
        if (layout.hasRig() && highlightStorageCell(g, mouseX, mouseY,
                layout.rigTop(), layout.rigCols(), layout.rigRows(),
                rigLayoutOf(), rigInventory(), itemW, itemH, draggedStack)) {
            return;
        }

        // 5. Corpse BACKPACK grid
        if (layout.hasBackpack()) {
            // highlightStorageCell returns false when the anchor is outside the grid or rejected
            // by the layout. Its result is not needed here because the backpack is the last
            // target.
            highlightStorageCell(g, mouseX, mouseY,
                    layout.backpackTop(), layout.backpackCols(), layout.backpackRows(),
                    backpackLayoutOf(), backpackInventory(), itemW, itemH, draggedStack);
        }
    }

    /**
     * Drop preview for a corpse equip slot: green when the dragged item fits
     * the slot, the slot is empty and it is not the item's own slot; red
     * otherwise.
     */
    private void highlightEquipTarget(GuiGraphics g, EquipmentSlotType slotType,
                                      int x, int y, int w, int h,
                                      ItemStack draggedStack) {
        // The own-slot test covers only drags that started in a corpse equipment slot, including
        // the rig and backpack icons.
        boolean isOwnSlot = dragSource == DragSource.CORPSE_EQUIP
                && draggedEquipmentSlot == slotType;
        boolean compat = draggedStack.getItem() instanceof EquipmentItem equip
                && equip.isValidForSlot(slotType);
        EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(slotType);
        // Green only when the item class fits the slot, the slot is not the item's own, and the
        // slot exists and is empty. A type missing from the snapshot, or an occupied slot, is red,
        // matching the release handlers that move only into empty corpse slots.
        boolean canPlace = compat && !isOwnSlot && slotData != null && slotData.isEmpty();
        int color = canPlace ? 0x3300FF00 : 0x55FF0000;
        StashRenderer.drawHighlightCell(g, x, y, w, h, color);
    }

    /** Layout-predicate for the corpse RIG grid. */
    private BiPredicate<Integer, Integer> rigLayoutOf() {
        // Expects the rig slot to hold a RigItem; it is only called after layout.hasRig() is true.
        // The predicate accepts any cell for an empty layout, or a cell that RigUtils.fitsInLayout
        // accepts for a 1×1 item or that lies inside one of the layout rectangles.
        EquipmentSlotData slot = CorpseLootClientData.snapshot.getSlot(EquipmentSlotType.TACTICAL_RIG);
        ItemStack hoststack = slot.getItem().getItem().getStack();
        List<RigSlot> layout = ((RigItem) hoststack.getItem()).getLayout();
        return (gx, gy) -> layout.isEmpty()
                || RigUtils.fitsInLayout(layout, gx, gy, 1, 1)
                || layout.stream().anyMatch(s -> gx >= s.x() && gx < s.x() + s.width()
                        && gy >= s.y() && gy < s.y() + s.height());
    }

    /** Layout-predicate for the corpse BACKPACK grid. */
    private BiPredicate<Integer, Integer> backpackLayoutOf() {
        // Same as rigLayoutOf without the RigUtils check; only called after layout.hasBackpack()
        // is true.
        EquipmentSlotData slot = CorpseLootClientData.snapshot.getSlot(EquipmentSlotType.BACKPACK);
        ItemStack hoststack = slot.getItem().getItem().getStack();
        List<BackpackSlot> layout = ((BackpackItem) hoststack.getItem()).getLayout();
        return (gx, gy) -> layout.isEmpty()
                || layout.stream().anyMatch(s -> gx >= s.x() && gx < s.x() + s.width()
                        && gy >= s.y() && gy < s.y() + s.height());
    }

    /**
     * Reusable corpse rig/backpack grid highlighter — anchors at {@code (startX, ry(top))}
     * and translates the cursor to a top-left cell with the dragged item's
     * half-width / half-height as a center offset. {@code topLeftAllowed}
     * lets the layout reject anchors that fall in a gap between cells.
     * When {@code inv} is {@code null} the cell is red; otherwise
     * {@link GridInventory#canPlaceIgnoring} decides the color.
     */
    private boolean highlightStorageCell(GuiGraphics g, double mouseX, double mouseY,
                                         int top, int cols, int rows,
                                         BiPredicate<Integer, Integer> topLeftAllowed,
                                         GridInventory inv, int itemW, int itemH,
                                         ItemStack draggedStack) {
        int startX = storageGridX();
        int startY = ry(top);
        // Example: the cursor 80 pixels right and 40 below the grid origin with a 2×2 item gives
        // gx = 2 - 1 = 1 and gy = 1 - 1 = 0.
        int gx = (int) Math.floor((mouseX - startX) / GRID_CELL) - itemW / 2;
        int gy = (int) Math.floor((mouseY - startY) / GRID_CELL) - itemH / 2;
        // An anchor left of or above the grid passes this test as long as part of the item still
        // overlaps the grid, and the layout predicate then judges it. An anchor at or beyond cols
        // or rows returns false, and the caller moves on to its next target.
        if (gx + itemW <= 0 || gy + itemH <= 0 || gx >= cols || gy >= rows) return false;
        if (!topLeftAllowed.test(gx, gy)) return false;

        int color;
        if (inv == null) {
            color = 0x55FF0000;
        }
        else {
            PlacedItem target = inv.getItemAt(gx, gy);
            // If the dragged item's current cell in this grid holds the same
            // stack, ignore it for the placement check.
            PlacedItem ignore = inv.getItemAt(draggedItem.getGridX(), draggedItem.getGridY());
            // The occupant at the dragged item's old anchor is ignored only when its stack matches
            // the dragged stack, item and components alike. A drag from another zone whose
            // coordinates happen to hit an unrelated item therefore keeps that item blocking.
            if (ignore != null && !ItemStack.isSameItemSameComponents(
                    ignore.getItem().getStack(), draggedStack)) {
                ignore = null;
            }
            boolean canPlace = inv.canPlaceIgnoring(draggedItem.getItem(), gx, gy, ignore);
            color = StashRenderer.resolveHighlightColor(draggedItem, target, canPlace);
        }
        // The highlight covers the item's whole footprint, itemW × itemH cells, from the anchor.
        StashRenderer.drawHighlightCell(g,
                startX + gx * GRID_CELL, startY + gy * GRID_CELL,
                itemW * GRID_CELL, itemH * GRID_CELL, color);
        return true;
    }

    // -------- corpse panel scrollbar + wheel scroll --------

    private void drawCorpseScrollbar(GuiGraphics graphics, Layout layout) {
        // Same formula as maxCorpseScroll on the given layout. Nothing is drawn when nothing
        // scrolls, which also keeps the division by maxScroll below away from zero.
        int maxScroll = Math.max(0, layout.contentBottom() - SCROLL_TOP - SCROLL_HEIGHT);
        if (maxScroll <= 0) return;
        int bx = scrollbarX();
        graphics.fill(bx, SCROLL_TOP, bx + 6, SCROLL_TOP + SCROLL_HEIGHT, 0xFF202020);
        // Example: maxScroll 260 gives thumbH = max(20, 450 * 450 / 710) = 285; the 20-pixel floor
        // only applies when maxScroll is very large.
        int thumbH = Math.max(20, SCROLL_HEIGHT * SCROLL_HEIGHT / (SCROLL_HEIGHT + maxScroll));
        // Example: with thumbH 285 and corpseScroll 130 of 260, thumbY = 70 + 165 * 130 / 260 =
        // 152, halfway down the track.
        int thumbY = SCROLL_TOP + (SCROLL_HEIGHT - thumbH) * corpseScroll / maxScroll;
        graphics.fill(bx, thumbY, bx + 6, thumbY + thumbH, 0xFFFFAA00);
    }

    /**
     * A wheel event inside the corpse panel (X from 590 to the right edge, Y within the scroll
     * viewport, all inclusive) is consumed; elsewhere it goes to the parent.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel over the corpse panel scrolls the corpse panel.
        if (mouseX >= 590 && mouseX <= panelRight()
                && mouseY >= SCROLL_TOP && mouseY <= SCROLL_TOP + SCROLL_HEIGHT) {
            // Constant per-click step.
            corpseScroll -= (int) (scrollY * 20);
            // Example: one notch up (scrollY 1) subtracts 20; the clamp then holds the offset
            // between 0 and maxCorpseScroll().
            corpseScroll = Math.max(0, Math.min(maxCorpseScroll(), corpseScroll));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // -------- input --------

    /** Resolves the item under a click point in the corpse panel (equip slots,
     *  pockets, RIG/BACKPACK grids). */
    private record CorpseHit(PlacedItem item, DragSource source,
                             String srcZone, int srcIndex, int srcGridX, int srcGridY,
                             EquipmentSlotType equipSlot) {}

    /**
     * Uses the same area order as getHoveredCorpseItem, but an empty spot falls through to the
     * next area instead of ending the search. Equip and icon hits store the slot ordinal as
     * srcIndex with grid -1; pocket hits store the pocket index; grid hits store srcIndex -1 and
     * the item's anchor rather than the clicked cell, so every cell of a multi-cell item resolves
     * to the same source.
     */
    private CorpseHit findCorpseHit(double mouseX, double mouseY) {
        CharacterSlot equipSlot = getHoveredCorpseSlot(mouseX, mouseY);
        if (equipSlot != null) {
            EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(equipSlot.type());
            PlacedItem item = slotData == null ? null : slotData.getItem();
            if (item != null) {
                return new CorpseHit(item, DragSource.CORPSE_EQUIP, "EQUIP", equipSlot.type().ordinal(), -1, -1, equipSlot.type());
            }
        }
        Layout layout = computeLayout();
        EquipmentSlotType iconSlot = getHoveredStorageIcon(mouseX, mouseY, layout);
        if (iconSlot != null) {
            EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(iconSlot);
            PlacedItem item = slotData == null ? null : slotData.getItem();
            if (item != null) {
                return new CorpseHit(item, DragSource.CORPSE_EQUIP, "EQUIP", iconSlot.ordinal(), -1, -1, iconSlot);
            }
        }
        int pocketIdx = getHoveredCorpsePocketIndex(mouseX, mouseY, layout);
        if (pocketIdx != -1) {
            PlacedItem item = CorpseLootClientData.snapshot.getPocketInventory().getItem(pocketIdx);
            if (item != null) {
                return new CorpseHit(item, DragSource.CORPSE_POCKET, "POCKET", pocketIdx, -1, -1, null);
            }
        }
        if (layout.hasRig()) {
            int[] cell = getHoveredStorageCell(mouseX, mouseY, layout.rigTop(), layout.rigCols(), layout.rigRows());
            if (cell != null) {
                GridInventory inv = rigInventory();
                PlacedItem item = inv == null ? null : inv.getItemAt(cell[0], cell[1]);
                if (item != null) {
                    return new CorpseHit(item, DragSource.CORPSE_STORAGE_CELL, "RIG", -1,
                            item.getGridX(), item.getGridY(), null);
                }
            }
        }
        if (layout.hasBackpack()) {
            int[] cell = getHoveredStorageCell(mouseX, mouseY, layout.backpackTop(),
                    layout.backpackCols(), layout.backpackRows());
            if (cell != null) {
                GridInventory inv = backpackInventory();
                PlacedItem item = inv == null ? null : inv.getItemAt(cell[0], cell[1]);
                if (item != null) {
                    return new CorpseHit(item, DragSource.CORPSE_STORAGE_CELL, "BACKPACK", -1,
                            item.getGridX(), item.getGridY(), null);
                }
            }
        }
        return null;
    }

    /** Releasing a mag over a gun in the corpse panel asks the server to
     *  reload that gun with the dragged mag. Returns true when a packet was sent. */
    private boolean tryReloadCorpseGunWithMag(double mouseX, double mouseY) {
        // Only an M9A3Mag17Item drag counts as a magazine here. The gun must be under the cursor
        // in the corpse panel, while the magazine may come from the corpse or the player, as
        // resolveDraggedZone records.
        if (draggedItem == null) return false;
        if (!(draggedItem.getItem().getStack().getItem() instanceof M9A3Mag17Item)) return false;
        CorpseHit gunHit = findCorpseHit(mouseX, mouseY);
        if (gunHit == null) return false;
        if (!(gunHit.item().getItem().getStack().getItem() instanceof FirearmItem)) return false;
        DraggedZone dz = resolveDraggedZone();
        // A drag source that resolveDraggedZone does not map, such as a nested popup item, is left
        // to the normal release logic.
        if (dz == null) return false;

        // Example: a gun on the corpse sling gives x = the ON_SLING ordinal and y 0; a gun at (2,
        // 1) in the corpse backpack gives x 2 and y 1.
        int gunX = gunHit.srcIndex() >= 0 ? gunHit.srcIndex() : gunHit.srcGridX();
        int gunY = gunHit.srcIndex() >= 0 ? 0 : gunHit.srcGridY();
        PacketDistributor.sendToServer(new ReloadCorpseWeaponWithMagPacket(
                CorpseLootClientData.openCorpseEntityId,
                gunHit.srcZone(), gunX, gunY,
                dz.fromCorpse(), dz.zone(), dz.x(), dz.y()));
        // The drag ends here because mouseReleased returns as soon as this method reports true.
        draggedItem = null;
        dragSource = null;
        return true;
    }

    /** Releasing an ammo stack over a compatible magazine in the corpse panel
     *  starts loading the magazine. */
    private boolean tryLoadCorpseMagWithAmmo(double mouseX, double mouseY) {
        if (draggedItem == null) return false;
        CorpseHit magHit = findCorpseHit(mouseX, mouseY);
        if (magHit == null) return false;
        // The magazine must be under the cursor and must accept the dragged stack as ammo;
        // otherwise the release goes on to the normal move logic.
        if (!(magHit.item().getItem().getStack().getItem() instanceof M9A3Mag17Item magHitItem)) return false;
        if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(magHit.item().getItem().getStack(),
                draggedItem.getItem().getStack())) return false;
        DraggedZone dz = resolveDraggedZone();
        if (dz == null) return false;

        int magX = magHit.srcIndex() >= 0 ? magHit.srcIndex() : magHit.srcGridX();
        int magY = magHit.srcIndex() >= 0 ? 0 : magHit.srcGridY();
        // Example: capacity 17 with 5 rounds loaded leaves 12; a 30-round stack gives total 12.
        int space = magHitItem.getCapacity() - M9A3Mag17Item.getAmmo(magHit.item().getItem().getStack());
        int total = Math.min(space, draggedItem.getItem().getStack().getCount());
        // A full magazine gives total 0 and falls through to the normal drop handling.
        if (total <= 0) return false;

        // No packet is sent here. The job is recorded in corpseMagLoading with the ammo and
        // magazine addresses and the round count, and CorpseMagLoadingClientData receives a
        // duration of 20 per round (12 rounds give 240) plus the render reference
        // CorpseWeaponResolver gives for the magazine's position.
        corpseMagLoading.start(dz.fromCorpse(), dz.zone(), dz.x(), dz.y(),
                magHit.srcZone(), magX, magY, total);
        CorpseWeaponResolver.RenderRef ref =
                CorpseWeaponResolver.renderRefFor(magHit.srcZone(), magX, magY);
        CorpseMagLoadingClientData.start(total * 20,
                ref.source(), ref.gridX(), ref.gridY(), ref.pocketSlot());
        draggedItem = null;
        dragSource = null;
        return true;
    }

    private record DraggedZone(boolean fromCorpse, String zone, int x, int y) {}

    /** Maps {@link #dragSource} to the network (fromCorpse, zone, x, y) tuple.
     *  Returns null when the drag source isn't one we recognise. */
    private DraggedZone resolveDraggedZone() {
        // Corpse sources set fromCorpse to true. Equipment entries use the slot ordinal and
        // pockets the pocket index, both with y 0; the corpse grid source uses the stored
        // draggedStorageZone and anchor, while the player's grids read the dragged item's own
        // anchor.
        if (dragSource == DragSource.CORPSE_EQUIP)
            return new DraggedZone(true, "EQUIP", draggedEquipmentSlot.ordinal(), 0);
        if (dragSource == DragSource.CORPSE_POCKET)
            return new DraggedZone(true, "POCKET", draggedPocketSlot, 0);
        if (dragSource == DragSource.CORPSE_STORAGE_CELL)
            return new DraggedZone(true, draggedStorageZone, draggedGridX, draggedGridY);
        if (dragSource == DragSource.EQUIPMENT)
            return new DraggedZone(false, "EQUIP", draggedEquipmentSlot.ordinal(), 0);
        if (dragSource == DragSource.POCKET)
            return new DraggedZone(false, "POCKET", draggedPocketSlot, 0);
        if (dragSource == DragSource.RIG)
            return new DraggedZone(false, "RIG", draggedItem.getGridX(), draggedItem.getGridY());
        if (dragSource == DragSource.BACKPACK)
            return new DraggedZone(false, "BACKPACK", draggedItem.getGridX(), draggedItem.getGridY());
        if (dragSource == DragSource.POUCH)
            return new DraggedZone(false, "POUCH", draggedItem.getGridX(), draggedItem.getGridY());
        return null;
    }

    /** A compatible-ammo stack found in the player's own inventory. */
    private record AmmoSource(String zone, int x, int y, int count) {}

    /**
     * Walks the player's own grids (RIG, BACKPACK, POUCH, POCKET) and returns
     * the first stack compatible with the given magazine. Returns null when no
     * matching ammo is on the player.
     */
    private AmmoSource findBestPlayerAmmo(ItemStack magStack) {
        // Returns the first compatible stack found in the order RIG, BACKPACK, POUCH, then pocket
        // indices 0 to 6; within a grid the order is that of getItems(). The count is the whole
        // stack, and the caller caps it to the magazine's free space.
        EquipmentSlotData rigData = ClientPlayerData.getCharacter()
                .getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigData != null && !rigData.isEmpty()
                && rigData.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            GridInventory inv =
                    RigUtils.getInventory(rigData.getItem().getItem().getStack(),
                            rig.getGridWidth(), rig.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem pi : inv.getItems()) {
                if (M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack,
                        pi.getItem().getStack())) {
                    return new AmmoSource("RIG", pi.getGridX(), pi.getGridY(),
                            pi.getItem().getStack().getCount());
                }
            }
        }
        EquipmentSlotData bpData = ClientPlayerData.getCharacter()
                .getSlot(EquipmentSlotType.BACKPACK);
        if (bpData != null && !bpData.isEmpty()
                && bpData.getItem().getItem().getStack().getItem() instanceof BackpackItem bp) {
            GridInventory inv =
                    BackpackUtils.getInventory(bpData.getItem().getItem().getStack(),
                            bp.getGridWidth(), bp.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem pi : inv.getItems()) {
                if (M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack,
                        pi.getItem().getStack())) {
                    return new AmmoSource("BACKPACK", pi.getGridX(), pi.getGridY(),
                            pi.getItem().getStack().getCount());
                }
            }
        }
        EquipmentSlotData pouchData = ClientPlayerData.getCharacter()
                .getSlot(EquipmentSlotType.POUCH);
        if (pouchData != null && !pouchData.isEmpty()
                && pouchData.getItem().getItem().getStack().getItem() instanceof PouchItem pouch) {
            GridInventory inv =
                    PouchUtils.getInventory(pouchData.getItem().getItem().getStack(),
                            pouch.getGridWidth(), pouch.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem pi : inv.getItems()) {
                if (M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack,
                        pi.getItem().getStack())) {
                    return new AmmoSource("POUCH", pi.getGridX(), pi.getGridY(),
                            pi.getItem().getStack().getCount());
                }
            }
        }
        for (int i = 0; i < 7; i++) {
            PlacedItem pi = ClientPlayerData.getCharacter().getPocketInventory().getItem(i);
            if (pi != null && M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack,
                    pi.getItem().getStack())) {
                return new AmmoSource("POCKET", i, 0, pi.getItem().getStack().getCount());
            }
        }
        return null;
    }

    /** Whether the current context menu was opened for a corpse item (vs. a nested popup item). */
    private boolean contextMenuIsCorpseItem = false;

    /** Corpse zone/index/gridX/gridY stored when a corpse item context menu is opened. */
    private String contextMenuSrcZone;
    /**
     * The index holds the slot ordinal or pocket index for EQUIP and POCKET sources and -1 for
     * grids, while the grid fields hold -1 for EQUIP and POCKET. Each action handler picks one
     * pair by testing the zone string.
     */
    private int contextMenuSrcIndex;
    private int contextMenuSrcGridX;
    private int contextMenuSrcGridY;

    /** True if the hit corpse slot is the item currently being eaten/used. */
    private boolean isActiveEatingHit(CorpseHit hit) {
        // Converts the hit into the (gridX, gridY, pocketSlot) form that ClientEatingState
        // compares, keyed by the source enum's name: equip uses the ordinal as gridX with y 0, a
        // pocket uses only the pocket slot, and grids use the anchor.
        int gx, gy, ps;
        if (hit.source() == DragSource.CORPSE_EQUIP) { gx = hit.srcIndex(); gy = 0; ps = -1; }
        else if (hit.source() == DragSource.CORPSE_POCKET) { gx = -1; gy = -1; ps = hit.srcIndex(); }
        else { gx = hit.srcGridX(); gy = hit.srcGridY(); ps = -1; }
        return ClientEatingState.isActiveItem(
                hit.source().name(), gx, gy, ps);
    }

    /**
     * Clicks are handled in a fixed order, and the first branch that applies returns: cancel
     * eating of the clicked corpse item, hand an open popup-item menu to the parent, queue a
     * search, open or act on a corpse context menu, CTRL-put a player equip item, handle corpse
     * and nested popups, then start a corpse drag. Anything left goes to the parent.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicking the corpse item that is being eaten/used cancels it.
        if (button == 0 && ClientEatingState.isEating()) {
            CorpseHit eatHit = findCorpseHit(mouseX, mouseY);
            // Checked before anything else so that a click on the item being eaten cancels it
            // instead of picking it up.
            if (eatHit != null && isActiveEatingHit(eatHit)) {
                PacketDistributor.sendToServer(new CancelEatingPacket());
                return true;
            }
        }

        // If the context menu is open with a nested item (popup item), let the base class handle clicks
        if (contextMenu.isOpen() && !contextMenuIsCorpseItem) {
            // Such a menu was opened by openPopupContextMenu with the corpse flag cleared, so its
            // action clicks are handled by the parent.
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // Click on a hidden corpse slot queues a search instead of picking up.
        if (button == 0 && trySearchCorpseSlotClick(mouseX, mouseY)) return true;

        // Right-click on a corpse item -> context menu
        if (button == 1 && !contextMenu.isOpen()) {
            // Only opens when no menu is open; with a corpse menu already open, the click reaches
            // the action branch below, which closes it.
            CorpseHit hit = findCorpseHit(mouseX, mouseY);
            if (hit != null) {
                ItemStack stack = hit.item().getItem().getStack();
                List<ContextAction> actions = new ArrayList<>();

                // EQUIP: only show when the corpse item can be equipped into
                // at least one of the player's slots.
                boolean canEquip = stack.getItem() instanceof EquipmentItem eq
                        && eq.getValidSlots().stream()
                        .anyMatch(t -> EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), t, hit.item()));

                // EQUIP appears only when EquipmentCompatibility accepts the item for at least one
                // of its valid slots on the player's character.
                if (canEquip) {
                    actions.add(ContextAction.EQUIP);
                }

                if (stack.getItem() instanceof FirearmItem gun) {
                    // RELOAD is offered when the magazine is not full or no round is chambered,
                    // DETACH_MAG when a magazine is loaded, and UNLOAD when an internal magazine
                    // holds rounds or a round is chambered.
                    if (!gun.isMagazineFull(stack) || !gun.hasChamberRound(stack)) {
                        actions.add(ContextAction.RELOAD);
                    }
                    if (gun.hasMagazineLoaded(stack)) {
                        actions.add(ContextAction.DETACH_MAG);
                    }
                    if ((gun.usesInternalMagazine() && gun.getMagazineAmmo(stack) > 0)
                            || gun.hasChamberRound(stack)) {
                        actions.add(ContextAction.UNLOAD);
                    }
                }

                if (stack.getItem() instanceof M9A3Mag17Item magItem) {
                    // A magazine below capacity offers LOAD_MAG, and one holding any rounds offers
                    // UNLOAD; a half-full magazine gets both.
                    if (M9A3Mag17Item.getAmmo(stack) < magItem.getCapacity()) {
                        actions.add(ContextAction.LOAD_MAG);
                    }
                    if (M9A3Mag17Item.getAmmo(stack) > 0) {
                        actions.add(ContextAction.UNLOAD);
                    }
                }

                // Water bottles and food with more than one use get USE_SINGLE and USE; single-use
                // food and the listed medical items get only USE_SINGLE; any other consumable gets
                // USE. The branches are exclusive, so a stack takes the first that matches.
                if (stack.getItem() instanceof WaterBottleItem) {
                    actions.add(ContextAction.USE_SINGLE);
                    actions.add(ContextAction.USE);
                } else if (EatingHandler.isFoodConsumable(stack) && EatingHandler.getConsumableUses(stack) > 1) {
                    actions.add(ContextAction.USE_SINGLE);
                    actions.add(ContextAction.USE);
                } else if (EatingHandler.isFoodConsumable(stack)) {
                    actions.add(ContextAction.USE_SINGLE);
                } else if (stack.is(ModItems.SALEWA.get()) || stack.is(ModItems.IFAK.get())
                        || stack.is(ModItems.AFAK.get()) || stack.is(ModItems.GRIZZLY.get())
                        || stack.is(ModItems.CAR_FIRST_AID_KIT.get()) || stack.is(ModItems.AI2.get())
                        || stack.is(ModItems.CMS.get()) || stack.is(ModItems.SURV12.get())
                        || stack.is(ModItems.ANALGIN.get()) || stack.is(ModItems.AUGMENTIN.get())
                        || stack.is(ModItems.IBUPROFEN.get()) || stack.is(ModItems.VASELINE_BALM.get())
                        || stack.is(ModItems.GOLDENSTAR_BALM.get()) || stack.is(ModItems.SPLINT.get())
                        || stack.is(ModItems.ALUMINUM_SPLINT.get()) || stack.is(ModItems.TIGZRESQ_SPLINT.get())
                        || stack.is(ModItems.BANDAGE.get()) || stack.is(ModItems.ARMY_BANDAGE.get())
                        || stack.is(ModItems.TOURNIQUET.get()) || stack.is(ModItems.HEMOSTAT.get())
                        || stack.is(ModItems.CALOK_B.get())) {
                    actions.add(ContextAction.USE_SINGLE);
                } else if (EatingHandler.isConsumable(stack)) {
                    actions.add(ContextAction.USE);
                }
                if (hit.source() == DragSource.CORPSE_STORAGE_CELL && GroundContainerUtil.isContainer(stack)) {
                    // OPEN is placed first in the list, and only for containers inside the corpse
                    // rig or backpack.
                    actions.add(0, ContextAction.OPEN);
                }
                // INSPECT and DROP are always appended last, so every corpse item's menu has at
                // least these two.
                actions.add(ContextAction.INSPECT);
                actions.add(ContextAction.DROP);

                // Remember the corpse source for the action click.
                contextMenuIsCorpseItem = true;
                // The source is saved in fields because the menu stays open between clicks, and
                // the action click only has the chosen action and the menu's stack.
                contextMenuSrcZone = hit.srcZone();
                contextMenuSrcIndex = hit.srcIndex();
                contextMenuSrcGridX = hit.srcGridX();
                contextMenuSrcGridY = hit.srcGridY();
                contextMenu.open(hit.item(), stack,
                        new ContextItemSource(hit.source(), hit.srcGridX(), hit.srcGridY(), -1, hit.equipSlot(), BlockPos.ZERO),
                        actions, (int) mouseX, (int) mouseY);
                return true;
            }
        }

        // If the corpse context menu is open, handle the corpse action click
        if (contextMenu.isOpen() && contextMenuIsCorpseItem) {
            // A click off the actions gives a negative index, so no action runs, but the menu is
            // still closed below.
            int actionIdx = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            if (actionIdx >= 0) {
                ContextAction action = contextMenu.getActions().get(actionIdx);
                if (action == ContextAction.OPEN) {
                    // Only grid sources are opened. The host is the corpse rig or backpack, chosen
                    // by the saved zone, and the container is addressed by its anchor inside that
                    // host.
                    if ("RIG".equals(contextMenuSrcZone) || "BACKPACK".equals(contextMenuSrcZone)) {
                        DragSource hz = "RIG".equals(contextMenuSrcZone) ? DragSource.CORPSE_RIG_HOST : DragSource.CORPSE_BACKPACK_HOST;
                        openPopupForContainer(hz, contextMenuSrcGridX, contextMenuSrcGridY, contextMenu.getStack());
                    }
                } else if (action == ContextAction.EQUIP) {
                    // Pick the first empty valid player slot, falling back to
                    // the item's primary slot.
                    ItemStack equipStack = contextMenu.getStack();
                    if (equipStack.getItem() instanceof EquipmentItem equipItem) {
                        // Takes the first valid slot that is empty on the player; an item whose
                        // valid slots are all occupied still targets its getSlotType() slot.
                        EquipmentSlotType targetSlot = equipItem.getValidSlots().stream()
                                .filter(t -> {
                                    EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(t);
                                    return d != null && d.isEmpty();
                                })
                                .findFirst()
                                .orElseGet(equipItem::getSlotType);
                        sendTakeCorpseItem(new TakeCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId, contextMenuSrcZone, contextMenuSrcIndex,
                                contextMenuSrcGridX, contextMenuSrcGridY,
                                "EQUIP", targetSlot.ordinal(), 0));
                    }
                } else if (action == ContextAction.DROP) {
                    // EQUIP and POCKET sources are addressed by index with y 0 and grid sources by
                    // anchor; the same rule repeats in each action below.
                    boolean isEquipOrPocket = "EQUIP".equals(contextMenuSrcZone) || "POCKET".equals(contextMenuSrcZone);
                    PacketDistributor.sendToServer(new DropCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId, contextMenuSrcZone,
                            isEquipOrPocket ? contextMenuSrcIndex : contextMenuSrcGridX,
                            isEquipOrPocket ? 0 : contextMenuSrcGridY));
                } else if (action == ContextAction.USE || action == ContextAction.USE_SINGLE) {
                    boolean isEquipOrPocket = "EQUIP".equals(contextMenuSrcZone) || "POCKET".equals(contextMenuSrcZone);
                    // uses is -1 for non-food, the full use count for USE on food, or 1 for
                    // USE_SINGLE; see getCorpseContextUseAmount.
                    int uses = getCorpseContextUseAmount(action == ContextAction.USE);
                    PacketDistributor.sendToServer(new UseCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId, contextMenuSrcZone,
                            isEquipOrPocket ? contextMenuSrcIndex : contextMenuSrcGridX,
                            isEquipOrPocket ? 0 : contextMenuSrcGridY, action == ContextAction.USE, uses));
                }
                else if (action == ContextAction.RELOAD) {
                    boolean isEquipOrPocket = "EQUIP".equals(contextMenuSrcZone) || "POCKET".equals(contextMenuSrcZone);
                    PacketDistributor.sendToServer(new ReloadCorpseWeaponPacket(
                            CorpseLootClientData.openCorpseEntityId, contextMenuSrcZone,
                            isEquipOrPocket ? contextMenuSrcIndex : contextMenuSrcGridX,
                            isEquipOrPocket ? 0 : contextMenuSrcGridY));
                }
                else if (action == ContextAction.DETACH_MAG) {
                    boolean isEquipOrPocket = "EQUIP".equals(contextMenuSrcZone) || "POCKET".equals(contextMenuSrcZone);
                    PacketDistributor.sendToServer(new DetachCorpseMagPacket(
                            CorpseLootClientData.openCorpseEntityId, contextMenuSrcZone,
                            isEquipOrPocket ? contextMenuSrcIndex : contextMenuSrcGridX,
                            isEquipOrPocket ? 0 : contextMenuSrcGridY));
                }
                else if (action == ContextAction.LOAD_MAG) {
                    boolean isEquipOrPocket = "EQUIP".equals(contextMenuSrcZone) || "POCKET".equals(contextMenuSrcZone);
                    int magX = isEquipOrPocket ? contextMenuSrcIndex : contextMenuSrcGridX;
                    int magY = isEquipOrPocket ? 0 : contextMenuSrcGridY;
                    // Fill from the player's own ammo; corpse ammo is loaded by
                    // dragging it onto the mag (see tryLoadCorpseMagWithAmmo).
                    ItemStack magStack = contextMenu.getStack();
                    // The free space is 0 when the stack is not an M9A3Mag17Item, which skips the
                    // ammo search. With no compatible player ammo, nothing starts and the menu
                    // just closes.
                    int space = magStack.getItem() instanceof M9A3Mag17Item magItem
                            ? magItem.getCapacity() - M9A3Mag17Item.getAmmo(magStack) : 0;
                    AmmoSource src = space > 0 ? findBestPlayerAmmo(magStack) : null;
                    if (src != null) {
                        // Example: capacity 17 with 10 loaded leaves 7, so a 30-round player stack
                        // gives total 7.
                        int total = Math.min(space, src.count());
                        corpseMagLoading.start(false, src.zone(), src.x(), src.y(),
                                contextMenuSrcZone, magX, magY, total);
                        CorpseWeaponResolver.RenderRef ref =
                                CorpseWeaponResolver.renderRefFor(contextMenuSrcZone, magX, magY);
                        CorpseMagLoadingClientData.start(total * 20,
                                ref.source(), ref.gridX(), ref.gridY(), ref.pocketSlot());
                    }
                }
                else if (action == ContextAction.UNLOAD) {
                    boolean isEquipOrPocket = "EQUIP".equals(contextMenuSrcZone) || "POCKET".equals(contextMenuSrcZone);
                    PacketDistributor.sendToServer(new UnloadCorpseMagPacket(
                            CorpseLootClientData.openCorpseEntityId, contextMenuSrcZone,
                            isEquipOrPocket ? contextMenuSrcIndex : contextMenuSrcGridX,
                            isEquipOrPocket ? 0 : contextMenuSrcGridY));
                }
                // INSPECT is a separate if; no earlier branch matches it, so it acts as one more
                // case of the chain above.
                if (action == ContextAction.INSPECT) {
                    PreviewManager.open(contextMenu.getStack());
                }
            }
            // Any click while the corpse menu is open is consumed and closes it, whether or not it
            // hit an action.
            contextMenuIsCorpseItem = false;
            contextMenu.close();
            return true;
        }

        // CTRL+click a player equip item → put it into the same corpse slot if empty
        if (button == 0 && Screen.hasControlDown() && CorpseLootClientData.openCorpseEntityId != -1) {
            // Uses the player-side slot rectangles with the player panel's scroll. The item goes
            // to the corpse slot of the same type only if that slot exists and is empty; otherwise
            // the click continues to the checks below.
            CharacterSlot equipHit = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY,
                    characterSlotsForDrop(), rightPanelScroll);
            if (equipHit != null) {
                EquipmentSlotData playerData = ClientPlayerData.getCharacter().getSlot(equipHit.type());
                PlacedItem item = playerData == null ? null : playerData.getItem();
                if (item != null) {
                    EquipmentSlotData corpseTargetSlot = CorpseLootClientData.snapshot.getSlot(equipHit.type());
                    if (corpseTargetSlot != null && corpseTargetSlot.isEmpty()) {
                        PacketDistributor.sendToServer(new PutCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                "EQUIP", equipHit.type().ordinal(), 0,
                                "EQUIP", equipHit.type().ordinal(), 0));
                        return true;
                    }
                }
            }
        }

        // Click on a corpse container popup (RIG / BACKPACK opened on the loot panel)
        ContainerPopup targetPopup = popupManager.hitTest(mouseX, mouseY);
        // Right-click opens the INSPECT-only menu, or closes any open menu when it misses an item.
        // Left-click closes the popup, starts a header drag, or starts an item drag with zero
        // offset. Every click on such a popup is consumed, including misses.
        if (targetPopup != null && targetPopup.getZone() == DragSource.CORPSE_STORAGE_CELL) {
            popupManager.bringToFront(targetPopup);
            if (button == 1) {
                if (!openPopupContextMenu(targetPopup, mouseX, mouseY)) {
                    contextMenu.close();
                }
                return true;
            }
            if (button == 0) {
                if (targetPopup.isOverCloseButton(mouseX, mouseY)) {
                    popupManager.close(targetPopup);
                } else if (targetPopup.isOverHeader(mouseX, mouseY)) {
                    draggingPopup = targetPopup;
                } else if (targetPopup.isOverGrid(mouseX, mouseY)) {
                    int[] cell = targetPopup.cellAt(mouseX, mouseY);
                    GridInventory inv = targetPopup.getInventory();
                    PlacedItem hit = cell == null || inv == null
                            ? null : inv.getItemAt(cell[0], cell[1]);
                    if (hit != null) {
                        draggedItem = hit;
                        dragSource = DragSource.CORPSE_STORAGE_CELL;
                        // The zone comes from the popup's slot type, because this popup shows the
                        // corpse rig or backpack grid directly.
                        draggedStorageZone = targetPopup.getSlotType() == EquipmentSlotType.TACTICAL_RIG
                                ? "RIG" : "BACKPACK";
                        draggedGridX = hit.getGridX();
                        draggedGridY = hit.getGridY();
                        dragOffsetX = 0;
                        dragOffsetY = 0;
                        ClientItemActionSounds.playDragStart(this.minecraft.player,
                                hit.getItem().getStack());
                    }
                }
            }
            return true;
        }

        // Click on a nested container popup (e.g. a bag inside the corpse rig).
        if (targetPopup != null && targetPopup.getZone() == DragSource.NESTED_CONTAINER) {
            // CTRL+left-click quick-moves the item instead of dragging it. A plain drag records
            // the popup's host zone and host position, so the release logic and
            // resolveNestedHostCorpseEntityId can find the container the item came from.
            popupManager.bringToFront(targetPopup);
            if (button == 1) {
                if (!openPopupContextMenu(targetPopup, mouseX, mouseY)) {
                    contextMenu.close();
                }
                return true;
            }
            if (button == 0) {
                if (targetPopup.isOverCloseButton(mouseX, mouseY)) {
                    popupManager.close(targetPopup);
                } else if (targetPopup.isOverHeader(mouseX, mouseY)) {
                    draggingPopup = targetPopup;
                } else if (targetPopup.isOverGrid(mouseX, mouseY)) {
                    int[] cell = targetPopup.cellAt(mouseX, mouseY);
                    GridInventory inv = targetPopup.getInventory();
                    PlacedItem hit = cell == null || inv == null
                            ? null : inv.getItemAt(cell[0], cell[1]);
                    if (hit != null) {
                        if (Screen.hasControlDown()) {
                            sendQuickMoveFromNestedPopup(targetPopup, hit);
                        } else {
                            draggedItem = hit;
                            dragSource = DragSource.NESTED_CONTAINER;
                            draggedNestedHostZone = targetPopup.getHostZone();
                            draggedNestedHostX = targetPopup.getHostX();
                            draggedNestedHostY = targetPopup.getHostY();
                            dragOffsetX = 0;
                            dragOffsetY = 0;
                            ClientItemActionSounds.playDragStart(this.minecraft.player,
                                    hit.getItem().getStack());
                        }
                    }
                }
            }
            return true;
        }

        // Pick up a corpse item (left-click)
        if (button == 0) {
            // Pick-up follows the same area order as findCorpseHit. Each pick-up sets dragSource
            // and the slot fields that mouseReleased and resolveDraggedZone read, with a zero drag
            // offset.
            CharacterSlot equipHit = getHoveredCorpseSlot(mouseX, mouseY);
            if (equipHit != null) {
                EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(equipHit.type());
                PlacedItem item = slotData == null ? null : slotData.getItem();
                if (item != null) {
                    draggedItem = item;
                    dragSource = DragSource.CORPSE_EQUIP;
                    dragOffsetX = 0;
                    dragOffsetY = 0;
                    draggedEquipmentSlot = equipHit.type();
                    ClientItemActionSounds.playDragStart(this.minecraft.player, item.getItem().getStack());
                    return true;
                }
            }

            Layout layout = computeLayout();
            EquipmentSlotType iconHit = getHoveredStorageIcon(mouseX, mouseY, layout);
            if (iconHit != null) {
                EquipmentSlotData slotData = CorpseLootClientData.snapshot.getSlot(iconHit);
                PlacedItem item = slotData == null ? null : slotData.getItem();
                if (item != null) {
                    // Example: two clicks on the backpack icon 200 ms apart open its popup on the
                    // second click, after the first click has already started and released a drag
                    // of the backpack. Resetting lastCorpsePopupClickSlot makes a third quick
                    // click count as a new first click.
                    long now = System.currentTimeMillis();
                    if (lastCorpsePopupClickSlot == iconHit
                            && (now - lastCorpsePopupClickTime) <= CORPSE_DOUBLE_CLICK_MS) {
                        openCorpsePopupFor(iconHit);
                        lastCorpsePopupClickSlot = null;
                        return true;
                    }
                    lastCorpsePopupClickSlot = iconHit;
                    lastCorpsePopupClickTime = now;
                    draggedItem = item;
                    dragSource = DragSource.CORPSE_EQUIP;
                    dragOffsetX = 0;
                    dragOffsetY = 0;
                    draggedEquipmentSlot = iconHit;
                    ClientItemActionSounds.playDragStart(this.minecraft.player, item.getItem().getStack());
                    return true;
                }
            }

            int pocketIdx = getHoveredCorpsePocketIndex(mouseX, mouseY, layout);
            if (pocketIdx != -1) {
                PlacedItem item = CorpseLootClientData.snapshot.getPocketInventory().getItem(pocketIdx);
                if (item != null) {
                    draggedItem = item;
                    dragSource = DragSource.CORPSE_POCKET;
                    dragOffsetX = 0;
                    dragOffsetY = 0;
                    draggedPocketSlot = pocketIdx;
                    ClientItemActionSounds.playDragStart(this.minecraft.player, item.getItem().getStack());
                    return true;
                }
            }

            if (layout.hasRig()) {
                int[] cell = getHoveredStorageCell(mouseX, mouseY, layout.rigTop(), layout.rigCols(), layout.rigRows());
                if (cell != null) {
                    GridInventory inv = rigInventory();
                    PlacedItem hit = inv == null ? null : inv.getItemAt(cell[0], cell[1]);
                    // A container inside the rig may open its own popup instead of being dragged.
                    if (tryOpenNestedContainerPopup(DragSource.CORPSE_RIG_HOST, hit)) return true;
                    if (hit != null) {
                        draggedItem = hit;
                        dragSource = DragSource.CORPSE_STORAGE_CELL;
                        draggedStorageZone = "RIG";
                        draggedGridX = hit.getGridX();
                        draggedGridY = hit.getGridY();
                        dragOffsetX = 0;
                        dragOffsetY = 0;
                        ClientItemActionSounds.playDragStart(this.minecraft.player, hit.getItem().getStack());
                        return true;
                    }
                }
            }

            if (layout.hasBackpack()) {
                int[] cell = getHoveredStorageCell(mouseX, mouseY, layout.backpackTop(),
                        layout.backpackCols(), layout.backpackRows());
                if (cell != null) {
                    GridInventory inv = backpackInventory();
                    PlacedItem hit = inv == null ? null : inv.getItemAt(cell[0], cell[1]);
                    if (tryOpenNestedContainerPopup(DragSource.CORPSE_BACKPACK_HOST, hit)) return true;
                    if (hit != null) {
                        draggedItem = hit;
                        dragSource = DragSource.CORPSE_STORAGE_CELL;
                        draggedStorageZone = "BACKPACK";
                        draggedGridX = hit.getGridX();
                        draggedGridY = hit.getGridY();
                        dragOffsetX = 0;
                        dragOffsetY = 0;
                        ClientItemActionSounds.playDragStart(this.minecraft.player, hit.getItem().getStack());
                        return true;
                    }
                }
            }
        }
        // Clicks that reach here include those on the player's side and on empty corpse spots.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Example: food with 3 uses gives 3 for USE and 1 for USE_SINGLE, and food reporting 0 uses
     * still gives 1 for USE. Non-food stacks, such as water bottles and medical items, give -1.
     */
    private int getCorpseContextUseAmount(boolean useAll) {
        ItemStack stack = contextMenu.getStack();
        if (stack == null || !EatingHandler.isFoodConsumable(stack)) return -1;
        return useAll ? Math.max(1, EatingHandler.getConsumableUses(stack)) : 1;
    }

    /**
     * Releases are handled in order: magazine onto gun, ammo onto magazine, hotbar binding, drags
     * that started in the corpse, then player items dropped on the corpse. Each handled drop sends
     * its packet or starts loading and then clears draggedItem and dragSource; any other release
     * goes to the parent.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Drop a mag on a gun in the corpse panel → reload that gun.
        if (tryReloadCorpseGunWithMag(mouseX, mouseY)) return true;

        // Drop compatible ammo on a mag in the corpse panel → start loading it.
        if (tryLoadCorpseMagWithAmmo(mouseX, mouseY)) return true;

        // Hotbar binding is tried before the zone handlers, so a drop on a quick-use slot binds
        // the item instead of moving it whenever bindDraggedToHotbarSlot accepts.
        int crsHotbarSlot = QuickUseHotbarRenderer.hotbarSlotAt(width, height, mouseX, mouseY);
        if (crsHotbarSlot >= 0 && bindDraggedToHotbarSlot(crsHotbarSlot)) {
            return true;
        }

        // ---------------------------------------------------------------
        // Corpse-sourced item dragged: move within the corpse or take it to the player.
        // ---------------------------------------------------------------
        if (draggedItem != null && (dragSource == DragSource.CORPSE_EQUIP
                || dragSource == DragSource.CORPSE_POCKET
                || dragSource == DragSource.CORPSE_STORAGE_CELL)) {
            // Equip and pocket sources are addressed by index with grid -1, and corpse grid
            // sources by zone and anchor with index -1. Later packets pick the index or the anchor
            // by testing srcIndex >= 0.
            String srcZone = null;
            int srcIndex = -1, srcGX = -1, srcGY = -1;
            if (dragSource == DragSource.CORPSE_EQUIP) {
                srcZone = "EQUIP"; srcIndex = draggedEquipmentSlot.ordinal();
            } else if (dragSource == DragSource.CORPSE_POCKET) {
                srcZone = "POCKET"; srcIndex = draggedPocketSlot;
            } else {
                srcZone = draggedStorageZone; srcGX = draggedGridX; srcGY = draggedGridY;
            }

            // Without CTRL, a release over the item's own source ends the drag and sends nothing.
            // For grid items the match is by anchor, so a release over any cell of the same item
            // counts; with CTRL held this check is skipped.
            if (!Screen.hasControlDown()) {
                CorpseHit sameSourceHit = findCorpseHit(mouseX, mouseY);
                if (sameSourceHit != null
                        && sameSourceHit.srcZone().equals(srcZone)
                        && sameSourceHit.srcIndex() == srcIndex
                        && sameSourceHit.srcGridX() == srcGX
                        && sameSourceHit.srcGridY() == srcGY) {
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }

            ContainerPopup targetPopup = popupManager.hitTest(mouseX, mouseY);
            if (targetPopup != null && targetPopup.isOverGrid(mouseX, mouseY)) {
                if (targetPopup.getZone() == DragSource.NESTED_CONTAINER) {
                    DragSource hostZone = targetPopup.getHostZone();
                    int hostX = targetPopup.getHostX(), hostY = targetPopup.getHostY();

                    // Into a nested container inside the corpse rig or backpack: the packet
                    // targets the container's position in its host grid, not the cell under the
                    // cursor.
                    if (hostZone == DragSource.CORPSE_RIG_HOST
                            || hostZone == DragSource.CORPSE_BACKPACK_HOST) {
                        String dstZone = hostZone == DragSource.CORPSE_RIG_HOST ? "RIG" : "BACKPACK";
                        PacketDistributor.sendToServer(new MoveCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, (srcIndex >= 0 ? srcIndex : srcGX), srcGY,
                                dstZone, hostX, hostY, draggedItem.getItem().isRotated()));
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }

                    // Into a nested container in the player's rig, backpack or pouch: the item is
                    // sent as a take, with the host enum's name as the zone string.
                    if (hostZone == DragSource.RIG || hostZone == DragSource.BACKPACK
                            || hostZone == DragSource.POUCH) {
                        sendTakeCorpseItem(new TakeCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, srcIndex, srcGX, srcGY,
                                hostZone.name(), hostX, hostY, draggedItem.getItem().isRotated()));
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                } else if (targetPopup.getZone() == DragSource.CORPSE_STORAGE_CELL) {
                    // The cell includes the drag offset, which every pick-up in this class sets to
                    // 0.
                    int[] cell = targetPopup.cellAt(mouseX, mouseY, dragOffsetX, dragOffsetY);
                    if (cell != null) {
                        String dstZone = targetPopup.getSlotType() == EquipmentSlotType.TACTICAL_RIG
                                ? "RIG" : "BACKPACK";
                        // A drop back onto the same popup cell sends nothing and ends the drag.
                        boolean samePosition = dstZone.equals(srcZone)
                                && cell[0] == srcGX && cell[1] == srcGY;
                        if (!samePosition) {
                            PacketDistributor.sendToServer(new MoveCorpseItemPacket(
                                    CorpseLootClientData.openCorpseEntityId,
                                    srcZone, (srcIndex >= 0 ? srcIndex : srcGX), srcGY,
                                    dstZone, cell[0], cell[1], draggedItem.getItem().isRotated()));
                        }
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                }
            }

            Layout layout = computeLayout();
            ItemStack draggedStack = draggedItem.getItem().getStack();
            CharacterSlot hoveredCorpseEquip = getHoveredCorpseSlot(mouseX, mouseY);
            EquipmentSlotType hoveredCorpseIcon =
                    getHoveredStorageIcon(mouseX, mouseY, layout);
            // A container icon counts as an equipment target only when no regular slot is hit and
            // the item fits the icon's slot type; the zero-sized CharacterSlot only carries the
            // type.
            if (hoveredCorpseEquip == null && hoveredCorpseIcon != null
                    && draggedStack.getItem() instanceof EquipmentItem eqItem
                    && eqItem.isValidForSlot(hoveredCorpseIcon)) {
                hoveredCorpseEquip = new CharacterSlot(hoveredCorpseIcon, 0, 0, 0, 0);
            }
            // A move into a corpse equip slot needs a matching item class, a slot other than the
            // source, and an empty target; an occupied slot falls through to the later checks.
            if (hoveredCorpseEquip != null
                    && draggedStack.getItem() instanceof EquipmentItem draggedEquip
                    && draggedEquip.isValidForSlot(hoveredCorpseEquip.type())
                    && !("EQUIP".equals(srcZone) && srcIndex == hoveredCorpseEquip.type().ordinal())) {
                EquipmentSlotData targetSlot = CorpseLootClientData.snapshot
                        .getSlot(hoveredCorpseEquip.type());
                if (targetSlot != null && targetSlot.isEmpty()) {
                    PacketDistributor.sendToServer(new MoveCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcIndex >= 0 ? srcIndex : srcGX, srcGY,
                            "EQUIP", hoveredCorpseEquip.type().ordinal(), 0));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }

            int corpsePocket = getHoveredCorpsePocketIndex(mouseX, mouseY, layout);
            // A pocket move needs an empty pocket that is not the item's own pocket.
            if (corpsePocket != -1
                    && !("POCKET".equals(srcZone) && srcIndex == corpsePocket)
                    && CorpseLootClientData.snapshot.getPocketInventory().getItem(corpsePocket) == null) {
                PacketDistributor.sendToServer(new MoveCorpseItemPacket(
                        CorpseLootClientData.openCorpseEntityId,
                        srcZone, srcIndex >= 0 ? srcIndex : srcGX, srcGY,
                        "POCKET", corpsePocket, 0));
                draggedItem = null;
                dragSource = null;
                return true;
            }

            if (layout.hasRig()) {
                // A container under the cursor in the corpse rig takes the item before grid
                // placement is tried. The dragged item's anchor is excluded when it comes from the
                // rig, so it cannot target itself.
                PlacedItem nestedRigTarget = getHoveredCorpseNestedContainer(mouseX, mouseY,
                        layout.rigTop(), layout.rigCols(), layout.rigRows(), rigInventory(),
                        "RIG".equals(srcZone) ? srcGX : -1,
                        "RIG".equals(srcZone) ? srcGY : -1);
                if (nestedRigTarget != null) {
                    PacketDistributor.sendToServer(new MoveCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcIndex >= 0 ? srcIndex : srcGX, srcGY,
                            "RIG", nestedRigTarget.getGridX(), nestedRigTarget.getGridY(),
                            draggedItem.getItem().isRotated()));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }

            if (layout.hasBackpack()) {
                PlacedItem nestedBackpackTarget = getHoveredCorpseNestedContainer(mouseX, mouseY,
                        layout.backpackTop(), layout.backpackCols(), layout.backpackRows(),
                        backpackInventory(),
                        "BACKPACK".equals(srcZone) ? srcGX : -1,
                        "BACKPACK".equals(srcZone) ? srcGY : -1);
                if (nestedBackpackTarget != null) {
                    PacketDistributor.sendToServer(new MoveCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcIndex >= 0 ? srcIndex : srcGX, srcGY,
                            "BACKPACK", nestedBackpackTarget.getGridX(), nestedBackpackTarget.getGridY(),
                            draggedItem.getItem().isRotated()));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }

            if (layout.hasRig()) {
                int[] cell = getHoveredStorageDropCell(mouseX, mouseY,
                        layout.rigTop(), layout.rigCols(), layout.rigRows(),
                        draggedItem.getItem().getWidth(), draggedItem.getItem().getHeight());
                // The centered anchor is used. A release that maps to the item's own anchor in the
                // same grid is not sent from here and continues to the player-side targets.
                if (cell != null && !("RIG".equals(srcZone) && cell[0] == srcGX && cell[1] == srcGY)) {
                    PacketDistributor.sendToServer(new MoveCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcIndex >= 0 ? srcIndex : srcGX, srcGY,
                            "RIG", cell[0], cell[1], draggedItem.getItem().isRotated()));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }

            if (layout.hasBackpack()) {
                int[] cell = getHoveredStorageDropCell(mouseX, mouseY,
                        layout.backpackTop(), layout.backpackCols(), layout.backpackRows(),
                        draggedItem.getItem().getWidth(), draggedItem.getItem().getHeight());
                if (cell != null && !("BACKPACK".equals(srcZone) && cell[0] == srcGX && cell[1] == srcGY)) {
                    PacketDistributor.sendToServer(new MoveCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcIndex >= 0 ? srcIndex : srcGX, srcGY,
                            "BACKPACK", cell[0], cell[1], draggedItem.getItem().isRotated()));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }

            // Drop onto a player equip slot
            CharacterSlot targetSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY,
                    characterSlotsForDrop(), rightPanelScroll);
            // A player equip slot under the cursor receives the item only when
            // EquipmentCompatibility accepts it; otherwise the release continues to the grid
            // checks.
            if (targetSlot != null) {
                ItemStack stack = draggedItem.getItem().getStack();
                if (EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), targetSlot.type(), draggedItem)) {
                    sendTakeCorpseItem(new TakeCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcIndex, srcGX, srcGY,
                            "EQUIP", targetSlot.type().ordinal(), 0));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }

            // Drop onto the player's RIG / BACKPACK / POUCH grids or pockets.
            int centerOffX = draggedItem.getItem().getWidth() / 2;
            // Example: a 3×2 item gives offsets 1 and 1, so its target anchor is one cell left of
            // and one cell above the cursor.
            int centerOffY = draggedItem.getItem().getHeight() / 2;
            // Target cells with the item centered on the cursor.
            RigCell rcDrop =
                    hoverDetector.getHoveredRigCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
            int[] bcDrop = hoverDetector.getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
            PouchCell pcDrop =
                    hoverDetector.getHoveredPouchCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
            int pkSlot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
            // A nested container directly under the cursor takes precedence.
            PlacedItem deepCont = null;
            String deepZone = null;
            // Raw cursor cells are used for the nested-container test, so the container must be
            // directly under the cursor whatever the dragged item's size.
            RigCell rawRig = hoverDetector.getHoveredRigCell(mouseX, mouseY, rightPanelScroll);
            int[] rawBp = hoverDetector.getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll);
            PouchCell rawPc = hoverDetector.getHoveredPouchCell(mouseX, mouseY, rightPanelScroll);
            if (rawRig != null && (deepCont = ContainerDropHelper
                    .getNestedContainerAt(hoverDetector, "RIG", rawRig.x(), rawRig.y())) != null) deepZone = "RIG";
            else if (rawBp != null && (deepCont = ContainerDropHelper
                    .getNestedContainerAt(hoverDetector, "BACKPACK", rawBp[0], rawBp[1])) != null) deepZone = "BACKPACK";
            else if (rawPc != null && (deepCont = ContainerDropHelper
                    .getNestedContainerAt(hoverDetector, "POUCH", rawPc.x(), rawPc.y())) != null) deepZone = "POUCH";
            String playerZone = null; int gx = -1, gy = -1;
            // Target priority: nested container, then rig, backpack, pouch and pocket. A pocket
            // target uses the pocket index as x with y 0.
            if (deepZone != null) { playerZone = deepZone; gx = deepCont.getGridX(); gy = deepCont.getGridY(); }
            else if (rcDrop != null) { playerZone = "RIG"; gx = rcDrop.x(); gy = rcDrop.y(); }
            else if (bcDrop != null) { playerZone = "BACKPACK"; gx = bcDrop[0]; gy = bcDrop[1]; }
            else if (pcDrop != null) { playerZone = "POUCH"; gx = pcDrop.x(); gy = pcDrop.y(); }
            else if (pkSlot != -1) { playerZone = "POCKET"; gx = pkSlot; gy = 0; }
            if (playerZone != null) {
                sendTakeCorpseItem(new TakeCorpseItemPacket(
                        CorpseLootClientData.openCorpseEntityId,
                        srcZone, srcIndex, srcGX, srcGY,
                        playerZone, gx, gy, draggedItem.getItem().isRotated()));
            } else {
                // Try any player equip slot the item fits; otherwise send
                // without a target zone.
                ItemStack stack = draggedItem.getItem().getStack();
                // With nothing under the cursor, the first valid player slot that
                // EquipmentCompatibility accepts wins. Failing that, the take is still sent with
                // an empty zone and -1 coordinates.
                if (stack.getItem() instanceof EquipmentItem equip) {
                    for (EquipmentSlotType t : equip.getValidSlots()) {
                        if (EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), t, draggedItem)) {
                            sendTakeCorpseItem(new TakeCorpseItemPacket(
                                    CorpseLootClientData.openCorpseEntityId,
                                    srcZone, srcIndex, srcGX, srcGY,
                                    "EQUIP", t.ordinal(), 0));
                            draggedItem = null;
                            dragSource = null;
                            return true;
                        }
                    }
                }
                sendTakeCorpseItem(new TakeCorpseItemPacket(
                        CorpseLootClientData.openCorpseEntityId,
                        srcZone, srcIndex, srcGX, srcGY,
                        "", -1, -1));
            }
            // Every corpse-sourced release that reaches here ends the drag and is consumed, so it
            // never reaches the parent.
            draggedItem = null;
            dragSource = null;
            return true;
        }

        // ---------------------------------------------------------------
        // Player-sourced item dragged onto corpse grid / corpse equipment slot
        // ---------------------------------------------------------------
        if (draggedItem != null && (dragSource == DragSource.EQUIPMENT
                || dragSource == DragSource.RIG || dragSource == DragSource.BACKPACK
                || dragSource == DragSource.POUCH || dragSource == DragSource.POCKET)) {
            // The enclosing condition admits only these five sources, so srcZone is always set for
            // them.
            String srcZone = switch (dragSource) {
                case EQUIPMENT -> "EQUIP";
                case RIG       -> "RIG";
                case BACKPACK  -> "BACKPACK";
                case POUCH     -> "POUCH";
                case POCKET    -> "POCKET";
                default -> null;
            };
            if (srcZone != null) {
                // Equipment sources use the slot ordinal and pockets the pocket index, both with y
                // 0; the player's grids use the dragged item's anchor.
                int srcX = dragSource == DragSource.EQUIPMENT
                        ? draggedEquipmentSlot.ordinal()
                        : dragSource == DragSource.POCKET ? draggedPocketSlot : draggedItem.getGridX();
                int srcY = dragSource == DragSource.EQUIPMENT || dragSource == DragSource.POCKET
                        ? 0 : draggedItem.getGridY();

                ContainerPopup targetContainer = popupManager.hitTest(mouseX, mouseY);
                if (targetContainer != null
                        && targetContainer.getZone() == DragSource.CORPSE_STORAGE_CELL
                        && targetContainer.isOverGrid(mouseX, mouseY)) {
                    int[] cell = targetContainer.cellAt(mouseX, mouseY, dragOffsetX, dragOffsetY);
                    if (cell != null) {
                        String dstZone = targetContainer.getSlotType() == EquipmentSlotType.TACTICAL_RIG
                                ? "RIG" : "BACKPACK";
                        // Into a corpse rig or backpack popup: the cell under the cursor,
                        // including the drag offset, is the target, with the item's rotation.
                        PacketDistributor.sendToServer(new PutCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, srcX, srcY,
                                dstZone, cell[0], cell[1], draggedItem.getItem().isRotated()));
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                }

                Layout layout = computeLayout();
                ItemStack draggedStack = draggedItem.getItem().getStack();
                CharacterSlot hoveredEquipSlot = getHoveredCorpseSlot(mouseX, mouseY);
                EquipmentSlotType corpseIconEl = getHoveredStorageIcon(mouseX, mouseY, layout);
                // As for corpse drags, a container icon stands in for an equipment slot when no
                // regular slot is hit and the item fits its type.
                if (hoveredEquipSlot == null && corpseIconEl != null
                        && draggedStack.getItem() instanceof EquipmentItem iconEq
                        && iconEq.isValidForSlot(corpseIconEl)) {
                    hoveredEquipSlot = new CharacterSlot(corpseIconEl, 0, 0, 0, 0);
                }
                if (hoveredEquipSlot != null
                        && draggedStack.getItem() instanceof EquipmentItem dragEquip
                        && dragEquip.isValidForSlot(hoveredEquipSlot.type())) {
                    EquipmentSlotData targetSlot = CorpseLootClientData.snapshot
                            .getSlot(hoveredEquipSlot.type());
                    // Only empty corpse slots accept the put; no own-slot check is needed because
                    // the source is on the player.
                    if (targetSlot != null && targetSlot.isEmpty()) {
                        PacketDistributor.sendToServer(new PutCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, srcX, srcY,
                                "EQUIP", hoveredEquipSlot.type().ordinal(), 0));
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                }

                int corpsePocket = getHoveredCorpsePocketIndex(mouseX, mouseY, layout);
                if (corpsePocket != -1
                        && CorpseLootClientData.snapshot.getPocketInventory().getItem(corpsePocket) == null) {
                    PacketDistributor.sendToServer(new PutCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcX, srcY,
                            "POCKET", corpsePocket, 0));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }

                // Rig first, then backpack. The -1, -1 exclusion matches no cell, because a player
                // item is never at an anchor in a corpse grid.
                for (String hostZone : new String[]{"RIG", "BACKPACK"}) {
                    boolean isRig = "RIG".equals(hostZone);
                    boolean hasHost = isRig ? layout.hasRig() : layout.hasBackpack();
                    if (!hasHost) continue;
                    PlacedItem nestedTarget = isRig
                            ? getHoveredCorpseNestedContainer(mouseX, mouseY,
                                    layout.rigTop(), layout.rigCols(), layout.rigRows(),
                                    rigInventory(), -1, -1)
                            : getHoveredCorpseNestedContainer(mouseX, mouseY,
                                    layout.backpackTop(), layout.backpackCols(), layout.backpackRows(),
                                    backpackInventory(), -1, -1);
                    if (nestedTarget != null) {
                        PacketDistributor.sendToServer(new PutCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, srcX, srcY,
                                hostZone, nestedTarget.getGridX(), nestedTarget.getGridY(),
                                draggedItem.getItem().isRotated()));
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                }

                if (layout.hasRig()) {
                    // Grid puts use the same centered anchor as corpse moves. Unlike them, they
                    // have no same-anchor check, because the source is not in this grid.
                    int[] cell = getHoveredStorageDropCell(mouseX, mouseY,
                            layout.rigTop(), layout.rigCols(), layout.rigRows(),
                            draggedItem.getItem().getWidth(), draggedItem.getItem().getHeight());
                    if (cell != null) {
                        PacketDistributor.sendToServer(new PutCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, srcX, srcY,
                                "RIG", cell[0], cell[1], draggedItem.getItem().isRotated()));
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                }
                if (layout.hasBackpack()) {
                    int[] cell = getHoveredStorageDropCell(mouseX, mouseY,
                            layout.backpackTop(), layout.backpackCols(), layout.backpackRows(),
                            draggedItem.getItem().getWidth(), draggedItem.getItem().getHeight());
                    if (cell != null) {
                        PacketDistributor.sendToServer(new PutCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, srcX, srcY,
                                "BACKPACK", cell[0], cell[1], draggedItem.getItem().isRotated()));
                        draggedItem = null;
                        dragSource = null;
                        return true;
                    }
                }
            }
        }
        // Player drags that hit no corpse target, and drags from other sources, continue in the
        // parent's release handling.
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Quick-move for the corpse loot panel. Corpse-source items go to the
     * player; player-source items go to a free corpse slot while a corpse is
     * open, otherwise the parent handles them.
     */
    @Override
    protected boolean handleQuickMove(PlacedItem item, DragSource source, int sourceX,
                                      int sourceY, int pocketSlot) {
        // Source from the corpse → move to player.
        if (source == DragSource.CORPSE_EQUIP || source == DragSource.CORPSE_POCKET
                || source == DragSource.CORPSE_STORAGE_CELL) {
            // An equip source's index comes from sourceX and a pocket's from pocketSlot; a grid
            // source uses the item's anchor together with draggedStorageZone.
            String srcZone;
            int srcIndex = -1;
            int srcGX = -1, srcGY = -1;
            if (source == DragSource.CORPSE_EQUIP) {
                srcZone = "EQUIP"; srcIndex = sourceX;
            } else if (source == DragSource.CORPSE_POCKET) {
                srcZone = "POCKET"; srcIndex = pocketSlot;
            } else {
                srcZone = draggedStorageZone; srcGX = item.getGridX(); srcGY = item.getGridY();
            }
            ItemStack stack = item.getItem().getStack();
            // Preference: the first valid player equip slot that exists and is empty, then the
            // first empty player pocket among indices 0 to 3 for a 1×1 item, then a take with no
            // target.
            if (stack.getItem() instanceof EquipmentItem equip) {
                for (EquipmentSlotType t : equip.getValidSlots()) {
                    EquipmentSlotData d = ClientPlayerData.getCharacter().getSlot(t);
                    if (d == null || !d.isEmpty()) continue;
                    sendTakeCorpseItem(new TakeCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcIndex, srcGX, srcGY,
                            "EQUIP", t.ordinal(), 0));
                    return true;
                }
            }
            if (item.getItem().getWidth() == 1 && item.getItem().getHeight() == 1) {
                for (int i = 0; i < 4; i++) {
                    if (ClientPlayerData.getCharacter().getPocketInventory().getItem(i) == null) {
                        sendTakeCorpseItem(new TakeCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, srcIndex, srcGX, srcGY,
                                "POCKET", i, 0));
                        return true;
                    }
                }
            }
            // No free equip or pocket slot: send without a target zone.
            sendTakeCorpseItem(new TakeCorpseItemPacket(
                    CorpseLootClientData.openCorpseEntityId, srcZone, srcIndex, srcGX, srcGY, "", -1, -1));
            return true;
        }

        // While a corpse is open, try moving the player item into a free
        // corpse slot (equip slot, pocket, rig, backpack).
        if (CorpseLootClientData.openCorpseEntityId != -1
                && (source == DragSource.EQUIPMENT || source == DragSource.RIG
                || source == DragSource.BACKPACK || source == DragSource.POUCH
                || source == DragSource.POCKET)) {
            // The player-to-corpse quick-move applies only while a corpse is open; with no corpse,
            // these sources go straight to the parent.
            String srcZone = switch (source) {
                case EQUIPMENT -> "EQUIP";
                case RIG       -> "RIG";
                case BACKPACK  -> "BACKPACK";
                case POUCH     -> "POUCH";
                case POCKET    -> "POCKET";
                default        -> null;
            };
            if (srcZone != null) {
                // For EQUIPMENT the index is read from draggedEquipmentSlot; pockets use
                // pocketSlot and grids the given sourceX and sourceY.
                int srcX = source == DragSource.EQUIPMENT ? draggedEquipmentSlot.ordinal()
                        : source == DragSource.POCKET ? pocketSlot : sourceX;
                int srcY = source == DragSource.EQUIPMENT || source == DragSource.POCKET
                        ? 0 : sourceY;
                ItemStack stack = item.getItem().getStack();
                // 1. Compatible empty equip slot
                if (stack.getItem() instanceof EquipmentItem equip) {
                    for (EquipmentSlotType t : equip.getValidSlots()) {
                        EquipmentSlotData d = CorpseLootClientData.snapshot.getSlot(t);
                        if (d == null || !d.isEmpty()) continue;
                        PacketDistributor.sendToServer(new PutCorpseItemPacket(
                                CorpseLootClientData.openCorpseEntityId,
                                srcZone, srcX, srcY,
                                "EQUIP", t.ordinal(), 0));
                        return true;
                    }
                }
                // 2. Pocket only if 1×1
                if (item.getItem().getWidth() == 1 && item.getItem().getHeight() == 1) {
                    // Only corpse pockets 0 to 3 are tried, the same four the panel shows.
                    for (int i = 0; i < 4; i++) {
                        if (CorpseLootClientData.snapshot.getPocketInventory().getItem(i) == null) {
                            PacketDistributor.sendToServer(new PutCorpseItemPacket(
                                    CorpseLootClientData.openCorpseEntityId,
                                    srcZone, srcX, srcY,
                                    "POCKET", i, 0));
                            return true;
                        }
                    }
                }
                // 3. Rig or backpack with no cell given (-1, -1).
                Layout layout = computeLayout();
                // The rig is preferred over the backpack. The first container present receives the
                // put with -1, -1 as its cell, and the method reports the quick-move as handled.
                if (layout.hasRig()) {
                    PacketDistributor.sendToServer(new PutCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcX, srcY,
                            "RIG", -1, -1));
                    return true;
                }
                if (layout.hasBackpack()) {
                    PacketDistributor.sendToServer(new PutCorpseItemPacket(
                            CorpseLootClientData.openCorpseEntityId,
                            srcZone, srcX, srcY,
                            "BACKPACK", -1, -1));
                    return true;
                }
            }
        }
        // Source from the player.
        return super.handleQuickMove(item, source, sourceX, sourceY, pocketSlot);
    }

    /** Triggers the loot animation/sound and sends a take packet. */
    private void sendTakeCorpseItem(TakeCorpseItemPacket packet) {
        // The loot animation and leather-equip sound play locally before every take packet is
        // sent. Moves within the corpse and puts into it send their packets directly, without this
        // effect.
        ClientNetworkEvents.triggerFirearmLootAnim(this.minecraft, SoundEvents.ARMOR_EQUIP_LEATHER.value());
        PacketDistributor.sendToServer(packet);
    }

    private List<CharacterSlot> characterSlotsForDrop() {
        // Player-side equipment rectangles for the left panel, passed with rightPanelScroll to the
        // hover detector in the CTRL+click and drop checks. Unlike CORPSE_SLOTS, this list
        // includes BACKPACK, POUCH and TACTICAL_RIG, and a new list is built on each call.
        return List.of(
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
    }
}
