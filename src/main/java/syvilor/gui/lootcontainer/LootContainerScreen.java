/*
 * Runs the full-screen loot view. The parent screen's player panels sit on the left and middle,
 * and a scrollable grid on the right shows the block container whose position, type, layout and
 * grid are held as static client data in LootContainerClientData. Mouse and key input picks where
 * a dragged item lands: merges, quick-moves, Ctrl split transfers, and plain moves among the
 * container, rig, backpack, pouch, pockets and equipment slots. Almost every outcome is a packet
 * to the server; a few merges and equips change client data first. While a search is active for
 * the open container, only cells with a revealed search slot can be seen or taken. Clicks on
 * covered cells queue reveal requests. mouseClicked sets the drag state (draggedItem, dragSource,
 * offsets, splitMode), and mouseReleased clears it once a target is chosen.
 */
package syvilor.gui.lootcontainer;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.LootContainerClientData;
import syvilor.client.ModKeyBindings;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.client.search.ClientSearchState;
import syvilor.component.ModDataComponents;
import syvilor.gui.equipment.EquipmentCompatibility;
import syvilor.gui.playerinventory.PlayerInventoryScreen;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.stash.InventoryUtils;
import syvilor.gui.stash.StashHoverDetector;
import syvilor.gui.stash.StashSplitState.SplitTarget;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.TooltipRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.ContainerLayouts;
import syvilor.medical.BodyPart;
import syvilor.network.context.UseItemPacket;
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
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;
import syvilor.network.grid.QuickMoveFromContainerPacket;
import syvilor.network.lootcontainer.MoveContainerItemPacket;
import syvilor.network.lootcontainer.PutContainerItemPacket;
import syvilor.network.lootcontainer.TakeContainerItemPacket;
import syvilor.network.lootcontainer.TakeContainerToEquipPacket;
import syvilor.network.search.CancelSearchPacket;
import syvilor.network.search.RevealSlotPacket;

import java.util.List;
import java.util.Optional;
import java.util.function.BiPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Loot Container Screen — extends PlayerInventoryScreen with:
 * - A loot container panel to the right of the player's inventory
 * - Search overlays for covered container slots
 * - Drag-and-drop, quick-move and split between the container and player zones
 * - Keyboard rotation support (R key rotates dragged item)
 */
public class LootContainerScreen extends PlayerInventoryScreen {

    /**
     * Static, so code outside this screen can ask whether a loot view is showing through
     * isLootContainerOpen. init sets it to true and onClose sets it back to false.
     */
    private static boolean lootContainerOpen = false;
    public static boolean isLootContainerOpen() { return lootContainerOpen; }

    /**
     * Absolute screen position of the container grid's top-left cell. init forces leftPos and
     * topPos to 0, so no offset is added. The grid sits a few pixels inside the panel frame drawn
     * at (600, 20).
     */
    private static final int CONTAINER_X = 605;
    private static final int CONTAINER_Y = 26;
    /**
     * Rows shown at once. Taller containers scroll through containerScroll, whose largest value is
     * the grid height minus this count.
     */
    private static final int CONTAINER_VISIBLE_ROWS = 12;
    /**
     * Pixel size of one container cell, set so the grid fills about 330 px: 330 divided by the
     * column count, clamped to 14..30. With no container type the fallback is 5 columns, giving
     * 66, clamped to 30. 14 columns give 23; 30 columns give 11, raised to 14. It is recomputed on
     * every call, so all drawing and hit tests follow the container type that is currently open.
     */
    private static int slotSize() {
        int cols = LootContainerClientData.containerType != null
                ? LootContainerClientData.containerType.getGridWidth() : 5;
        // Math.max(1, cols) keeps a zero-width grid type from causing a division by zero.
        return Math.max(14, Math.min(30, 330 / Math.max(1, cols)));
    }

    /**
     * Equipment slot rectangles given as type, x, y, width and height. Drops on the character are
     * hit-tested against them. handleContainerQuickMove walks them in list order, so the order
     * decides which slot an item that fits several slots is equipped into.
     */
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
    /**
     * Holds the rig, backpack and pouch rectangles, with the same coordinates they have in
     * CHARACTER_SLOTS.
     */
    private static final List<CharacterSlot> RIGHT_PANEL_SLOTS = List.of(
        new CharacterSlot(EquipmentSlotType.TACTICAL_RIG, 310, 80, 60, 60),
        new CharacterSlot(EquipmentSlotType.BACKPACK, 310, 210, 60, 60),
        new CharacterSlot(EquipmentSlotType.POUCH, 310, 380, 60, 60)
    );

    /**
     * Pixel distance, per axis, under which a Ctrl press and release count as a click rather than
     * a drag. A Ctrl click is turned into a quick move instead of a split.
     */
    private static final int SPLIT_DRAG_THRESHOLD = 6;
    /**
     * Screen position of the Ctrl press that set splitMode. On release, each axis is compared
     * against SPLIT_DRAG_THRESHOLD.
     */
    private double splitDragStartScreenX;
    private double splitDragStartScreenY;
    /**
     * Grid origin of a container item when its drag began. Container packets name the source item
     * by these cells, and reveal checks on the source use them too.
     */
    private int dragStartX;
    private int dragStartY;

    /**
     * Number of container rows scrolled off the top. It is added to row indices taken from the
     * cursor and subtracted when drawing. mouseScrolled keeps it within 0 to gridHeight -
     * CONTAINER_VISIBLE_ROWS.
     */
    private int containerScroll = 0;

    /**
     * The parent receives a freshly built StashMenu with id 0, not the loot menu passed in, so the
     * parent's inventory logic runs on that menu. Container contents are read from
     * LootContainerClientData instead.
     */
    public LootContainerScreen(LootContainerMenu menu, Inventory inventory, Component title) {
        super(new StashMenu(0, inventory), inventory, title);
        this.imageWidth = this.width;
        this.imageHeight = this.height;
        // Integer.MAX_VALUE positions move the default inventory and title labels out of view.
        // renderLabels is also left empty.
        this.inventoryLabelY = Integer.MAX_VALUE;
        this.titleLabelY = Integer.MAX_VALUE;
    }

    @Override
    protected void init() {
        super.init();
        // The parent's init runs first. The origin is then reset to (0,0), so every coordinate in
        // this class is an absolute screen position, and the hover detector is rebuilt for the
        // current minecraft instance and renderer.
        this.leftPos = 0;
        this.topPos = 0;
        this.hoverDetector = new StashHoverDetector(this.minecraft, this.renderer);
        lootContainerOpen = true;
    }

    @Override
    public void onClose() {
        // After the parent closes, the static flag is cleared. A search still running for the open
        // container is cancelled on the server and the client search state wiped. With no open
        // position, or a search for another position, nothing is sent.
        super.onClose();
        lootContainerOpen = false;
        if (LootContainerClientData.openContainerPos != null
                && ClientSearchState.isActiveFor(LootContainerClientData.openContainerPos)) {
            PacketDistributor.sendToServer(new CancelSearchPacket(LootContainerClientData.openContainerPos));
            ClientSearchState.clear();
        }
    }

    @Override
    protected syvilor.inventory.grid.GridInventory resolveHostInventory(DragSource zone) {
        // Inherited drag and popup code treats the CONTAINER zone as the loot grid. Every other
        // zone resolves through the parent.
        if (zone == DragSource.CONTAINER) {
            return LootContainerClientData.containerGrid;
        }
        return super.resolveHostInventory(zone);
    }

    @Override
    protected boolean canOpenContainerFromContext(net.minecraft.world.item.ItemStack stack, DragSource source) {
        // Items in the loot grid offer the open action only when GroundContainerUtil.isContainer
        // accepts their stack. Items from other zones follow the parent's rule.
        return source == DragSource.CONTAINER
                ? syvilor.items.equipment.GroundContainerUtil.isContainer(stack)
                : super.canOpenContainerFromContext(stack, source);
    }

    @Override
    protected net.minecraft.core.BlockPos resolveNestedHostContainerPos() {
        // A nested drag carries the loot container's position only when its host zone is the loot
        // grid. BlockPos.ZERO marks every other host, such as a rig or backpack.
        return draggedNestedHostZone == DragSource.CONTAINER
                ? LootContainerClientData.openContainerPos : net.minecraft.core.BlockPos.ZERO;
    }

    @Override
    protected net.minecraft.core.BlockPos resolveTargetContainerPos(String targetZone) {
        // Target zones are compared as the string "CONTAINER". Any other name, including null,
        // yields BlockPos.ZERO.
        return "CONTAINER".equals(targetZone)
                ? LootContainerClientData.openContainerPos : net.minecraft.core.BlockPos.ZERO;
    }

    @Override
    protected net.minecraft.core.BlockPos resolveSourceContainerPos() {
        // Falls back to BlockPos.ZERO when no container is open, so callers never receive null.
        return LootContainerClientData.openContainerPos != null
                ? LootContainerClientData.openContainerPos : net.minecraft.core.BlockPos.ZERO;
    }

    @Override
    protected net.minecraft.core.BlockPos nestedHostContainerPos(ContainerPopup popup) {
        // Same rule as resolveNestedHostContainerPos, but read from the popup's own host zone
        // rather than the current drag.
        return popup.getHostZone() == DragSource.CONTAINER
                ? LootContainerClientData.openContainerPos : net.minecraft.core.BlockPos.ZERO;
    }

    @Override
    protected java.util.List<syvilor.gui.context.ContextAction> buildNestedPopupContextActions(
            net.minecraft.world.item.ItemStack stack, DragSource hostZone) {
        java.util.List<syvilor.gui.context.ContextAction> actions =
                super.buildNestedPopupContextActions(stack, hostZone);

        // Items inside a container nested in the loot grid gain a DROP action while in a raid. The
        // contains check keeps DROP from appearing twice when the parent already added it.
        if (hostZone == DragSource.CONTAINER
                && syvilor.gui.context.ContextActionBuilder.isInRaidContext()
                && !actions.contains(syvilor.gui.context.ContextAction.DROP)) {
            actions.add(syvilor.gui.context.ContextAction.DROP);
        }

        return actions;
    }

    @Override
    protected void sendQuickMoveFromNestedPopup(ContainerPopup popup, PlacedItem item) {
        // The packet names the host zone, the host item's cell, and the item's cell inside the
        // nested grid. Only a loot-grid host adds the open container position; other hosts send
        // BlockPos.ZERO.
        BlockPos containerPos = popup.getHostZone() == DragSource.CONTAINER
                ? LootContainerClientData.openContainerPos : BlockPos.ZERO;
        PacketDistributor.sendToServer(new QuickMoveFromContainerPacket(
                popup.getHostZone().name(), popup.getHostX(), popup.getHostY(),
                item.getGridX(), item.getGridY(), containerPos));
    }

    @Override
    protected boolean handleQuickMove(PlacedItem item, DragSource source, int sourceX, int sourceY, int pocketSlotIdx) {
        // Items in the loot grid always go to the player through handleContainerQuickMove. While a
        // container is open, player items go into it. If tryQuickMoveToContainer finds no room,
        // its false result is returned as is and the parent rule is not tried. The parent rule
        // runs only with no container open.
        if (source == DragSource.CONTAINER) {
            return handleContainerQuickMove(item);
        }
        if (LootContainerClientData.openContainerPos != null) {
            return tryQuickMoveToContainer(item, source, sourceX, sourceY, pocketSlotIdx);
        }
        return super.handleQuickMove(item, source, sourceX, sourceY, pocketSlotIdx);
    }

    /**
     * Container is open — quick-click a player item to shift it into the container.
     */
    private boolean tryQuickMoveToContainer(PlacedItem item, DragSource source, int sourceX, int sourceY, int pocketSlotIdx) {
        // Merging is tried before placing. The first revealed container item that canMerge accepts
        // receives a PutContainerItemPacket aimed at its cell. Failing that, the first free
        // revealed cell is used. False means no packet was sent: no open position, no container
        // grid, a source zone without a name, or no room.
        GridItem gridItem = item.getItem();
        BlockPos pos = LootContainerClientData.openContainerPos;
        if (pos == null) return false;
        GridInventory containerInv = LootContainerClientData.containerGrid;
        if (containerInv == null) return false;
        String zone = playerZoneName(source);
        if (zone == null) return false;

        // Source coordinates per zone: pockets send (slot index, 0), equipment sends (0, 0), and
        // grid zones send the item's own cell. For example, a pocket item in slot 2 goes out as
        // (2, 0).
        int sx = source == DragSource.POCKET ? pocketSlotIdx
                : source == DragSource.EQUIPMENT ? 0 : sourceX;
        int sy = source == DragSource.POCKET || source == DragSource.EQUIPMENT ? 0 : sourceY;

        // Try merge into existing stack
        for (PlacedItem existing : containerInv.getItems()) {
            // Items whose origin is still covered by a search are skipped, so a hidden stack never
            // becomes a merge target.
            if (!isContainerSlotRevealed(existing.getGridX(), existing.getGridY())) continue;
            // canMerge does not look at counts, so this picks a target cell only. How much
            // actually merges is decided by whoever handles PutContainerItemPacket.
            if (canMerge(gridItem, existing.getItem().getStack())) {
                PacketDistributor.sendToServer(new PutContainerItemPacket(
                        pos, zone, sx, sy, existing.getGridX(), existing.getGridY()));
                return true;
            }
        }

        // Find first empty spot (auto-rotate if needed)
        int cols = LootContainerClientData.containerType.getGridWidth();
        int rows = LootContainerClientData.containerType.getGridHeight();
        // Each cell must pass three tests: it is revealed, the container grid has room for the
        // item, and the container layout fits the item's current width and height. Rows are
        // scanned before columns, so the top-left-most free spot wins.
        int[] spot = findAutoRotateSpot(gridItem, cols, rows,
                (x, y) -> isContainerSlotRevealed(x, y)
                        && containerInv.canPlace(gridItem, x, y)
                        && ContainerLayouts.fits(LootContainerClientData.containerLayout, x, y, gridItem.getWidth(), gridItem.getHeight()));
        if (spot != null) {
            PacketDistributor.sendToServer(new PutContainerItemPacket(
                    pos, zone, sx, sy, spot[0], spot[1]));
            return true;
        }
        return false;
    }

    /** Rubles, USD, EUR merge by item type; other items require the same item. */
    private boolean canMerge(GridItem source, net.minecraft.world.item.ItemStack target) {
        // True when the target is non-empty and both stacks are the same item. The three currency
        // items are checked explicitly before the general comparison. Stack size and limits are
        // not consulted, so true means the target is a candidate, not that it has room.
        if (target.isEmpty()) return false;
        net.minecraft.world.item.ItemStack srcStack = source.getStack();
        if (srcStack.is(ModItems.RUB.get()) && target.is(ModItems.RUB.get())) return true;
        if (srcStack.is(ModItems.USD.get()) && target.is(ModItems.USD.get())) return true;
        if (srcStack.is(ModItems.EUR.get()) && target.is(ModItems.EUR.get())) return true;
        return srcStack.is(target.getItem());
    }

    /**
     * Decides whether a dragged stack is used up after a client-side merge. Currency items keep
     * their amount in a data component read with a default of 0, so a currency stack without that
     * component counts as consumed even at count 1. Other items use the stack count. An empty
     * stack is always consumed.
     */
    private boolean isStackConsumed(ItemStack stack) {
        if (stack.isEmpty()) return true;
        if (stack.is(ModItems.RUB.get()))
            return stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= 0;
        if (stack.is(ModItems.USD.get()))
            return stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0) <= 0;
        if (stack.is(ModItems.EUR.get()))
            return stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0) <= 0;
        return stack.getCount() <= 0;
    }

    /**
     * Tries destinations in a fixed order and sends one packet for the first that applies. The
     * order is: merges into the rig, backpack, pouch, then pockets; then equipping; then free
     * space in the rig, backpack, pockets and pouch. Merges come first, so a stack tops up an
     * existing one before taking a new cell. A source cell still covered by the search stops
     * everything with false.
     */
    private boolean handleContainerQuickMove(PlacedItem item) {
        GridItem gridItem = item.getItem();
        BlockPos pos = LootContainerClientData.openContainerPos;
        if (pos == null) return false;

        int srcX = item.getGridX();
        int srcY = item.getGridY();
        if (!isContainerSlotRevealed(srcX, srcY)) return false;

        // 1) Tactical rig — merge into an existing stack
        EquipmentSlotData rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
        // The rig grid is decoded from the equipped rig's stack with the level's registry access.
        // Step 6 decodes it again the same way. rigSlot is fetched once and reused there.
        if (rigSlot != null && !rigSlot.isEmpty()) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rigItem) {
                GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), this.minecraft.level.registryAccess());
                // Unlike merges into the container, these player-side candidates get no reveal
                // check; the search only covers container cells.
                for (PlacedItem existing : inv.getItems()) {
                    if (canMerge(gridItem, existing.getItem().getStack())) {
                        PacketDistributor.sendToServer(new TakeContainerItemPacket(
                                pos, srcX, srcY, "RIG", existing.getGridX(), existing.getGridY()));
                        return true;
                    }
                }
            }
        }

        // 2) Backpack — merge into an existing stack
        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
        if (bpInv != null) {
            for (PlacedItem existing : bpInv.getItems()) {
                if (canMerge(gridItem, existing.getItem().getStack())) {
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            pos, srcX, srcY, "BACKPACK", existing.getGridX(), existing.getGridY()));
                    return true;
                }
            }
        }

        // 3) Pouch — merge into an existing stack
        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
        if (pouchInv != null) {
            for (PlacedItem existing : pouchInv.getItems()) {
                if (canMerge(gridItem, existing.getItem().getStack())) {
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            pos, srcX, srcY, "POUCH", existing.getGridX(), existing.getGridY()));
                    return true;
                }
            }
        }

        // 4) Pockets — merge into an existing stack (only 1x1 items)
        if (gridItem.getWidth() == 1 && gridItem.getHeight() == 1) {
            for (int i = 0; i < 4; i++) {
                PlacedItem existing = ClientPlayerData.getCharacter().getPocketInventory().getItem(i);
                if (existing != null && canMerge(gridItem, existing.getItem().getStack())) {
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            pos, srcX, srcY, "POCKET", i, 0));
                    return true;
                }
            }
        }

        // 5) First equipment slot the item can be equipped into
        if (gridItem.getStack().getItem() instanceof EquipmentItem equipment) {
            for (CharacterSlot slot : CHARACTER_SLOTS) {
                EquipmentSlotType type = slot.type();
                if (EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), type, item)) {
                    // Equip moves are named only by the container cell and the slot type. No
                    // client-side change is made here, unlike a direct drop onto an equipment slot
                    // in mouseReleased.
                    PacketDistributor.sendToServer(new TakeContainerToEquipPacket(pos, srcX, srcY, type));
                    return true;
                }
            }
        }

        // 6) First empty spot in rig (auto-rotate if needed)
        if (rigSlot != null && !rigSlot.isEmpty()) {
            ItemStack rigStack = rigSlot.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rigItem) {
                GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), this.minecraft.level.registryAccess());
                int[] spot = findAutoRotateSpot(gridItem, inv.getWidth(), inv.getHeight(),
                        (x, y) -> inv.canPlace(gridItem, x, y) && fitsInRigLayoutClient(rigItem.getLayout(), x, y, gridItem.getWidth(), gridItem.getHeight()));
                if (spot != null) {
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            pos, srcX, srcY, "RIG", spot[0], spot[1]));
                    return true;
                }
            }
        }

        // 7) First empty spot in backpack
        if (bpInv != null) {
            int[] spot = findAutoRotateSpot(gridItem, bpInv.getWidth(), bpInv.getHeight(),
                    (x, y) -> bpInv.canPlace(gridItem, x, y));
            if (spot != null) {
                PacketDistributor.sendToServer(new TakeContainerItemPacket(
                        pos, srcX, srcY, "BACKPACK", spot[0], spot[1]));
                return true;
            }
        }

        // 8) First empty pocket slot (only 1x1 items)
        if (gridItem.getWidth() == 1 && gridItem.getHeight() == 1) {
            for (int i = 0; i < 4; i++) {
                // A pocket counts as free when getItem returns null for that slot index.
                if (ClientPlayerData.getCharacter().getPocketInventory().getItem(i) == null) {
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            pos, srcX, srcY, "POCKET", i, 0));
                    return true;
                }
            }
        }

        // 9) First empty spot in pouch
        if (pouchInv != null) {
            int[] spot = findAutoRotateSpot(gridItem, pouchInv.getWidth(), pouchInv.getHeight(),
                    (x, y) -> pouchInv.canPlace(gridItem, x, y));
            if (spot != null) {
                PacketDistributor.sendToServer(new TakeContainerItemPacket(
                        pos, srcX, srcY, "POUCH", spot[0], spot[1]));
                return true;
            }
        }

        // Reached when nothing merges, equips or fits. No packet is sent.
        return false;
    }

    /**
     * Try to find a free spot for an item in a grid. If the item doesn't fit at its current
     * rotation, rotate it 90° and try again. The item's orientation is restored before returning.
     *
     * @return the free [x,y] position, or null if no spot fits in either orientation
     */
    private int[] findAutoRotateSpot(GridItem gridItem, int cols, int rows,
                                     BiPredicate<Integer, Integer> canPlace) {
        // Scans rows top to bottom and columns left to right, first in the current orientation,
        // then once more after one rotate(). The predicate reads the item's current width and
        // height, so the second pass tests the rotated footprint. Only coordinates leave this
        // method; the orientation that matched does not. For example, a 2x1 item with no two-wide
        // gap but a free one-wide, two-tall column returns that column's top cell.
        for (int attempt = 0; attempt < 2; attempt++) {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    if (canPlace.test(x, y)) {
                        if (attempt == 1) gridItem.rotate(); // restore orientation
                        return new int[]{x, y};
                    }
                }
            }
            // Reached only when the first pass found nothing, so the second pass tests the other
            // orientation.
            if (attempt == 0) gridItem.rotate();
        }
        gridItem.rotate(); // undo rotation, nothing fits
        return null;
    }

    /**
     * An empty layout list means the rig has no slot layout, so any grid position passes.
     * Otherwise RigUtils.fitsInLayout decides for the given rectangle.
     */
    private boolean fitsInRigLayoutClient(List<RigSlot> layout, int x, int y, int width, int height) {
        if (layout.isEmpty()) return true;
        return syvilor.items.equipment.rigs.RigUtils.fitsInLayout(layout, x, y, width, height);
    }

    // ── INPUT OVERRIDES ───────────────────────────────────────────────

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The mod's inventory key closes this screen. The vanilla inventory key returns true
        // without doing anything, so the parent never sees it.
        if (ModKeyBindings.INVENTORY_KEY.matches(keyCode, scanCode)) {
            this.onClose();
            return true;
        }
        if (this.minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            return true;
        }

        // Rotate dragged item with R key
        if (draggedItem != null && keyCode == 82) { // R key
            // Keeps the grabbed cell under the cursor after a 90° turn. The new x offset is the
            // old y offset, and the new y offset counts back from the new height. A 3-wide, 2-high
            // item held at offset (2, 1) becomes 2 wide and 3 high with offset (1, 3 - 1 - 2 = 0).
            int oldOffsetX = dragOffsetX;
            int oldOffsetY = dragOffsetY;
            draggedItem.getItem().rotate();
            dragOffsetX = oldOffsetY;
            dragOffsetY = draggedItem.getItem().getHeight() - 1 - oldOffsetX;
            return true;
        }

        // While the split popup is open, Enter confirms the chosen amount. Every other key goes to
        // the parent.
        if (split.isActive() && keyCode == 257) { // Enter
            split.confirm();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ── RENDERING ─────────────────────────────────────────────────────

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // Draw order: the parent's background, then the container panel frame at (600, 20) sized
        // 340x500, then the grid itself. The container tooltip is drawn here only when nothing is
        // being dragged or split.
        super.renderBg(g, partialTick, mouseX, mouseY);
        drawPanel(g, 600, 20, 340, 500);
        renderContainerPanel(g, mouseX, mouseY, partialTick);
        if (draggedItem == null && !split.isActive()) {
            PlacedItem ch = getHoveredContainerItem(mouseX, mouseY);
            if (ch != null)
                g.renderTooltip(font, TooltipRenderer.buildTooltipLines(ch.getItem().getStack()), Optional.empty(), mouseX, mouseY);
        }
        // Player items being dragged get a placement preview over the container, limited to the
        // visible row count.
        if (draggedItem != null && dragSource != DragSource.CONTAINER && LootContainerClientData.containerType != null) {
            renderContainerGhostPlacement(g, mouseX, mouseY, LootContainerClientData.containerType.getGridWidth(), Math.min(LootContainerClientData.containerType.getGridHeight(), CONTAINER_VISIBLE_ROWS));
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // After the parent's render, at most one tooltip is shown, and only when no drag, split or
        // popup covers the cursor. A container item under the cursor wins; otherwise the first
        // non-null of the hovered rig, backpack, pocket and pouch items, in that order.
        super.render(g, mouseX, mouseY, partialTick);
        if (draggedItem == null && !split.isActive() && popupManager.hitTest(mouseX, mouseY) == null) {
            PlacedItem ch = getHoveredContainerItem(mouseX, mouseY);
            if (ch != null) {
                g.renderTooltip(font, TooltipRenderer.buildTooltipLines(ch.getItem().getStack()), Optional.empty(), mouseX, mouseY);
            } else {
                PlacedItem mid = firstNonNull(
                    hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll),
                    hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll),
                    hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll),
                    hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll));
                if (mid != null)
                    g.renderTooltip(font, TooltipRenderer.buildTooltipLines(mid.getItem().getStack()), Optional.empty(), mouseX, mouseY);
            }
        }
        // The dragged item follows the cursor, raised to z 1100 above everything else, on a dark
        // box the size of its footprint in container cells. The footprint uses the container cell
        // size for items from any zone.
        if (draggedItem != null) {
            final int w = draggedItem.getItem().getWidth() * slotSize();
            final int h = draggedItem.getItem().getHeight() * slotSize();
            var pose = g.pose();
            pose.pushPose();
            // The icon scale is the shorter side divided by 18. A 2x1 item with 30 px cells is
            // 60x30, so the scale is 30/18 ≈ 1.67 and the 16 px icon becomes about 26.7 px,
            // centred on the cursor.
            float scale = Math.min(w, h) / 18.0f;
            float iconSize = 16.0f * scale;
            pose.translate(0, 0, 1100f);
            g.fill(mouseX - w / 2, mouseY - h / 2, mouseX + w / 2, mouseY + h / 2, 0x88202020);
            pose.translate(mouseX - iconSize / 2, mouseY - iconSize / 2, 10.0f);
            pose.scale(scale, scale, 1.0f);
            // Rotated non-square items turn the icon 90° about (8, 8), the centre of the 16 px
            // item space. A square item looks the same either way, so it skips the turn.
            if (draggedItem.getItem().isRotated() && w != h) {
                pose.translate(8, 8, 0);
                pose.mulPose(com.mojang.math.Axis.ZP.rotationDegrees(90));
                pose.translate(-8, -8, 0);
            }
            g.renderItem(draggedItem.getItem().getStack(), 0, 0);
            pose.popPose();
        }
        // The split popup is drawn last, so it covers the dragged item and the tooltips.
        if (split.isActive()) splitPopupRenderer.render(g, font, width, height, split.getItem(), split.getAmount(), split.getMaxAmount());
    }

    // ── TAB BAR ──────────────────────────────────────────────────────

    private void renderTabBar(net.minecraft.client.gui.GuiGraphics g, int mouseX, int mouseY) {
        // Tabs are drawn left to right, each as wide as its label plus 20 px. The active tab gets
        // a fill and an underline, a hovered one a lighter fill, and others no fill. When a
        // container type is known, its title in upper case is drawn as a right-aligned label at
        // the end of the bar.
        int barW = this.width;
        g.fill(0, 0, barW, 22, 0xEE0A0E12);
        g.fill(0, 21, barW, 22, 0xFF1A2A2A);
        int tabX = 0;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            // Tabs map to Tab.values() by index, so TAB_KEYS and the enum must list tabs in the
            // same order.
            PlayerInventoryScreen.Tab t = PlayerInventoryScreen.Tab.values()[i];
            String label = tabLabel(i);
            int tw = font.width(label) + 20;
            boolean active = activeTab == t;
            boolean hovered = mouseX >= tabX && mouseX < tabX + tw && mouseY >= 0 && mouseY < 22;
            int bg = active ? 0xFF1C3030 : (hovered ? 0xFF141E1E : 0x00000000);
            if (bg != 0) g.fill(tabX, 0, tabX + tw, 22, bg);
            if (active) g.fill(tabX, 20, tabX + tw, 22, 0xFF9ACDAF);
            int textColor = active ? 0xFFFFFFFF : (hovered ? 0xFFCCCCCC : 0xFF667777);
            g.drawString(font, label, tabX + 10, 7, textColor, false);
            tabX += tw;
        }

        if (LootContainerClientData.containerType != null) {
            String label = LootContainerClientData.containerType.getTitle().toUpperCase();
            int lw = font.width(label) + 20;
            int lx = barW - lw;
            g.fill(lx, 0, barW, 22, 0xFF1C3030);
            g.fill(lx, 20, barW, 22, 0xFF9ACDAF);
            g.drawString(font, label, lx + 10, 7, 0xFFFFFFFF, false);
        }
    }

    /**
     * Uses the same width rule as renderTabBar, label width plus 20, so click areas match what is
     * drawn. A click on a tab sets activeTab. Clicks outside the 22 px bar height, or past the
     * last tab, return false.
     */
    private boolean handleTabBarClick(double mouseX, double mouseY) {
        if (mouseY < 0 || mouseY >= 22) return false;
        int tabX = 0;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            String label = tabLabel(i);
            int tw = font.width(label) + 20;
            if (mouseX >= tabX && mouseX < tabX + tw) {
                activeTab = PlayerInventoryScreen.Tab.values()[i];
                return true;
            }
            tabX += tw;
        }
        return false;
    }

    /**
     * With no container type or grid, only a placeholder heading is drawn. Otherwise, inside a
     * scissor box, the order is: cell backgrounds, search overlays, items, then the drop preview.
     * The border lines, scrollbar and search-all button come after the scissor is released,
     * because they lie outside the grid area.
     */
    private void renderContainerPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (LootContainerClientData.containerType == null || LootContainerClientData.containerGrid == null) {
            g.drawString(font, "CONTAINER", CONTAINER_X, CONTAINER_Y - 16, 0xFFFFFFFF, false);
            return;
        }
        int cols = LootContainerClientData.containerType.getGridWidth();
        int rows = LootContainerClientData.containerType.getGridHeight();
        int visibleRows = Math.min(rows, CONTAINER_VISIBLE_ROWS);

        g.drawString(font, LootContainerClientData.containerType.getTitle().toUpperCase(),
                CONTAINER_X, CONTAINER_Y - 16, 0xFFFFFFFF, false);

        int gridRight = CONTAINER_X + cols * slotSize();
        int gridBottom = CONTAINER_Y + visibleRows * slotSize();
        // The scissor box reaches one pixel past the grid's right and bottom edges. It cuts off
        // the rows of tall items and previews that lie above or below the visible window.
        g.enableScissor(CONTAINER_X, CONTAINER_Y, gridRight + 1, gridBottom + 1);

        // Draw container slot backgrounds (grid layout filter)
        java.util.List<syvilor.loot.SlotLayout> layout = LootContainerClientData.containerLayout;
        for (int row = 0; row < visibleRows; row++) {
            for (int col = 0; col < cols; col++) {
                // Cells outside the container's slot layout get no background, leaving gaps in
                // irregular containers. The row index adds the scroll, so the layout is tested in
                // grid coordinates, not screen rows.
                if (!ContainerLayouts.fits(layout, col, row + containerScroll, 1, 1)) continue;
                int x = CONTAINER_X + col * slotSize();
                int y = CONTAINER_Y + row * slotSize();
                drawGridSlot(g, x, y);
            }
        }

        // Draw search overlays (covered slots) inside scissor
        if (ClientSearchState.isActiveFor(LootContainerClientData.openContainerPos)) {
            // Overlays are drawn only while a search is active for this container's position. They
            // sit under the items, so revealed items cover the dimmed empty-slot fill.
            renderSearchSlots(g, containerScroll, visibleRows, partialTick, mouseX, mouseY);
        }

        // Draw container items inside scissor with scroll offset
        PlacedItem hovered = getHoveredContainerItem(mouseX, mouseY);
        for (PlacedItem item : LootContainerClientData.containerGrid.getItems()) {
            // The dragged item is skipped, so it appears only at the cursor. Items whose origin is
            // covered are skipped, so the search hides them.
            if (item == draggedItem) continue;
            if (!isContainerSlotRevealed(item.getGridX(), item.getGridY())) continue;
            int x = CONTAINER_X + item.getGridX() * slotSize();
            // The screen row subtracts the scroll. With scroll 3 and 30 px cells, an item at grid
            // row 5 is drawn at y = 26 + 2 × 30 = 86.
            int y = CONTAINER_Y + (item.getGridY() - containerScroll) * slotSize();
            int w = item.getItem().getWidth() * slotSize();
            int h = item.getItem().getHeight() * slotSize();
            // Items with any row in view are drawn; the scissor clips the rows outside it.
            if (y + h > CONTAINER_Y && y < gridBottom) {
                StashRenderer.renderInventoryItem(g, item, x, y, w, h,
                        "CONTAINER", -1, hovered == item);
                // A cooking grenade in the container is looked up by zone "CONTAINER", its origin
                // cell and -1 as slot index.
                if (GrenadeCookClientData.isCooking("CONTAINER", item.getGridX(), item.getGridY(), -1))
                    GrenadeCookClientData.drawIndicator(g, x, y, w, h);
                // Ruble stacks show their stored amount, defaulting to 0, at 0.55 scale in the
                // bottom-right corner. The text is shifted left by its scaled width plus 2 px, and
                // up by the scaled 9 px font line height plus 2 px. It sits at z 200, above the
                // item.
                if (item.getItem().getStack().is(ModItems.RUB.get())) {
                    int amount = item.getItem().getStack().getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                    String text = formatMoney(amount);
                    float textScale = 0.55f;
                    int textWidth = Minecraft.getInstance().font.width(text);
                    var pose = g.pose();
                    pose.pushPose();
                    pose.translate(x + w - textWidth * textScale - 2.0F, y + h - (9 * textScale) - 2, 200.0F);
                    pose.scale(textScale, textScale, 1.0F);
                    g.drawString(Minecraft.getInstance().font, text, 0, 0, 0xFF55FF55, false);
                    pose.popPose();
                }
            }
        }

        // Ghost overlay for container drop
        if (draggedItem != null && dragSource != DragSource.CONTAINER) {
            renderContainerGhostPlacement(g, mouseX, mouseY, cols, visibleRows);
        }

        g.disableScissor();

        // Draw border
        g.fill(CONTAINER_X, gridBottom, gridRight + 1, gridBottom + 1, 0xFF444444);
        g.fill(gridRight, CONTAINER_Y, gridRight + 1, gridBottom + 1, 0xFF444444);

        drawContainerScrollbar(g, rows, visibleRows, cols);
        renderSearchAllButton(g, mouseX, mouseY);
    }

    /**
     * Each search slot covers a rectangle of grid cells given by its shape. Slots wholly above or
     * below the visible rows are skipped. Revealed empty slots get a faint fill. Covered slots get
     * an overlay, a centred question mark and, once search progress is above zero, a progress
     * overlay.
     */
    private void renderSearchSlots(GuiGraphics g, int scroll, int visibleRows, float partialTick, int mouseX, int mouseY) {
        java.util.List<ClientSearchState.Slot> searchSlots = ClientSearchState.getSlots();
        for (int i = 0; i < searchSlots.size(); i++) {
            ClientSearchState.Slot slot = searchSlots.get(i);
            int gx = slot.shape.x();
            int gy = slot.shape.y() - scroll;
            int gw = slot.shape.width();
            int gh = slot.shape.height();

            // Vertical culling in screen rows. With scroll 4, a 1-high slot at grid row 3 gives gy
            // = -1 and gy + gh = 0, so it is skipped. A slot with any row in view is drawn, and
            // the scissor clips the rest.
            if (gy + gh <= 0 || gy >= visibleRows) continue;

            int x = CONTAINER_X + gx * slotSize();
            int y = CONTAINER_Y + gy * slotSize();
            int w = gw * slotSize();
            int h = gh * slotSize();

            if (slot.revealed) {
                if (slot.empty) {
                    // Dim revealed empty slots
                    g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0x33222222);
                }
            } else {
                // Covered slot overlay
                boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
                // Queued slots take their own fill and mark colour whatever the hover state, so
                // the queued look stays under the cursor.
                int fill = slot.queued ? 0x88332B1F : (hovered ? 0x77333333 : 0x66222222);
                g.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);

                // Draw "?" mark
                String mark = "?";
                int markW = this.font.width(mark);
                var markPose = g.pose();
                markPose.pushPose();
                // The mark scales with the slot's shorter side; a 1x1 slot of 30 px gives about
                // 2.14. The translation centres it using the text width and the 9 px line height
                // at that scale, at z 150.
                float markScale = Math.min(w, h) / 14.0F;
                markPose.translate(x + w / 2.0F - markW * markScale / 2.0F,
                        y + h / 2.0F - 9 * markScale / 2.0F, 150.0F);
                markPose.scale(markScale, markScale, 1.0F);
                int markColor = slot.queued ? 0xFFAA8844 : (hovered ? 0xFF999999 : 0xFF666666);
                g.drawString(this.font, mark, 0, 0, markColor, false);
                markPose.popPose();

                // Search progress overlay
                float slotProgress = ClientSearchState.getSlotProgress(slot.shape.x(), slot.shape.y(), partialTick);
                if (slotProgress > 0.0F) {
                    StashRenderer.renderEatingOverlay(g, x + w / 2, y + h / 2, slotProgress);
                }
            }
        }
    }

    /**
     * Special containers are recognised purely by grid size. 14x14, 8x8, 10x10 and 7x7 each apply
     * their item class's allow check, and any other size accepts everything. True means the item
     * must be refused. A missing container type or null item is never refused. Any container
     * sharing one of these sizes gets the same restriction.
     */
    private boolean isLootRejectedForOpenContainer(PlacedItem dragged) {
        syvilor.loot.ContainerTypeInfo type = LootContainerClientData.containerType;
        if (type == null || dragged == null) return false;
        if (type.getGridWidth() == 14 && type.getGridHeight() == 14)
            return !syvilor.items.tool.LuckyScavJunkBoxItem.isAllowedLoot(dragged.getItem().getStack());
        if (type.getGridWidth() == 8 && type.getGridHeight() == 8)
            return !syvilor.items.tool.MrHolodilnickThermalBagItem.isAllowedFoodOrDrink(dragged.getItem().getStack());
        if (type.getGridWidth() == 10 && type.getGridHeight() == 10)
            return !syvilor.items.tool.DogtagCaseItem.isAllowedDogtag(dragged.getItem().getStack());
        if (type.getGridWidth() == 7 && type.getGridHeight() == 7)
            return !syvilor.items.tool.AmmunitionCaseItem.isAllowedAmmo(dragged.getItem().getStack());
        return false;
    }

    /**
     * Turns the cursor into the item's would-be origin: the cell under the cursor, minus the grab
     * offset, plus the scroll. For example, with 30 px cells, mouseX 700 and grab offset x = 1,
     * (700 - 605) / 30 = 3, minus 1 gives column 2. Each covered cell then gets a tinted square
     * with a one-pixel white frame.
     */
    private void renderContainerGhostPlacement(GuiGraphics g, int mouseX, int mouseY, int cols, int visibleRows) {
        // The panel check comes first, so the cell division never sees a cursor left of or above
        // the grid.
        if (!isOnContainerPanel(mouseX, mouseY)) return;
        int gx = (mouseX - CONTAINER_X) / slotSize() - dragOffsetX;
        int gy = (mouseY - CONTAINER_Y) / slotSize() - dragOffsetY + containerScroll;
        int iw = draggedItem.getItem().getWidth();
        int ih = draggedItem.getItem().getHeight();
        // Green needs three things: room in the container grid, a layout that fits the whole
        // footprint, and, for items from outside, the container's allowed-item rule. Items already
        // in the container skip the allowed-item rule.
        boolean canPlace = LootContainerClientData.containerGrid.canPlace(
                draggedItem.getItem(), gx, gy)
                && ContainerLayouts.fits(
                    LootContainerClientData.containerLayout, gx, gy, iw, ih)
                && (dragSource == DragSource.CONTAINER || !isLootRejectedForOpenContainer(draggedItem));
        int color = canPlace ? 0x3300FF00 : 0x55FF0000;
        for (int dx = 0; dx < iw; dx++)
            for (int dy = 0; dy < ih; dy++) {
                int sx = CONTAINER_X + (gx + dx) * slotSize();
                int sy = CONTAINER_Y + (gy - containerScroll + dy) * slotSize();
                // Only rows are clipped here, against the visible window. The caller's scissor
                // limits the rest.
                if (sy < CONTAINER_Y || sy >= CONTAINER_Y + visibleRows * slotSize()) continue;
                g.fill(sx, sy, sx + slotSize(), sy + slotSize(), color);
                g.fill(sx, sy, sx + slotSize(), sy + 1, 0xAAFFFFFF);
                g.fill(sx, sy, sx + 1, sy + slotSize(), 0xAAFFFFFF);
                g.fill(sx, sy + slotSize() - 1, sx + slotSize(), sy + slotSize(), 0xAAFFFFFF);
                g.fill(sx + slotSize() - 1, sy, sx + slotSize(), sy + slotSize(), 0xAAFFFFFF);
            }
    }

    // ── MOUSE INPUT ──────────────────────────────────────────────────
    //
    // Handles container-specific interactions (container panel clicks, context
    // menu, search slots) and split drag mechanics.

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // An open popup under the cursor takes the click before any container handling. After
        // that: a right-click on a container item opens its context menu; a left-click on the
        // search-all button queues every slot; and a left-click on the grid goes to the split
        // popup, a covered search slot, a nested popup or a new drag, in that order.
        if (popupManager.hitTest(mouseX, mouseY) != null) return super.mouseClicked(mouseX, mouseY, button);

        // Applies only when no context menu is already open and a revealed item sits under the
        // cursor. The actions are built for the CONTAINER zone, and the item source records the
        // container position and the item's cell.
        if (button == 1 && isOnContainerPanel((int) mouseX, (int) mouseY) && !contextMenu.isOpen()) {
            PlacedItem ci = getHoveredContainerItem((int) mouseX, (int) mouseY);
            BlockPos containerPos = LootContainerClientData.openContainerPos;
            if (ci != null && containerPos != null) {
                contextMenu.open(ci, ci.getItem().getStack(),
                        syvilor.gui.context.ContextItemSource.fromContainer(containerPos, ci.getGridX(), ci.getGridY()),
                        buildInventoryContextActions(ci.getItem().getStack(), DragSource.CONTAINER),
                        (int) mouseX, (int) mouseY);
                return true;
            }
        }

        if (button == 0) {
            int[] searchAll = searchAllButtonBounds();
            if (searchAll != null && mouseX >= searchAll[0] && mouseX < searchAll[0] + searchAll[2]
                    && mouseY >= searchAll[1] && mouseY < searchAll[1] + searchAll[3]) {
                // Every slot is marked queued locally first, and the button disappears once
                // nothing is left to queue. The packet carries cell (0, 0) with the all flag set,
                // asking for the whole container rather than one cell.
                ClientSearchState.markAllQueued();
                PacketDistributor.sendToServer(new RevealSlotPacket(getActiveContainerPos(), 0, 0, true));
                syvilor.client.ClientItemActionSounds.playUiClick();
                return true;
            }
        }

        if (button == 0 && isOnContainerPanel((int) mouseX, (int) mouseY)) {
            // While the split popup is open, grid clicks belong to it.
            if (split.isActive()) { split.handleClick(mouseX, mouseY, button, width, height); return true; }
            // A click on a covered search slot only queues it. A click inside a revealed slot
            // returns false there and continues to item handling.
            if (trySearchSlotClick((int) mouseX, (int) mouseY)) return true;
            PlacedItem ci = getHoveredContainerItem((int) mouseX, (int) mouseY);
            // Holding Ctrl skips opening a nested container, so a Ctrl-click on a container item
            // starts a split drag instead.
            if (!Screen.hasControlDown() && tryOpenNestedContainerPopup(DragSource.CONTAINER, ci)) return true;
            if (ci != null) {
                // Ctrl records where the press happened. mouseReleased compares this against
                // SPLIT_DRAG_THRESHOLD to tell a click from a drag.
                if (Screen.hasControlDown()) {
                    splitDragStartScreenX = mouseX;
                    splitDragStartScreenY = mouseY;
                    splitMode = true;
                }
                // The drag offset is the clicked cell minus the item's origin. Clicking cell (3,
                // 4) of an item at (2, 3) gives offset (1, 1), which keeps that cell under the
                // cursor while dragging.
                int clickedGx = ((int) mouseX - CONTAINER_X) / slotSize();
                int clickedGy = ((int) mouseY - CONTAINER_Y) / slotSize() + containerScroll;
                draggedItem = ci; dragSource = DragSource.CONTAINER;
                // The start cell is stored separately from draggedItem's own coordinates. Every
                // container packet sent on release names the item by it.
                dragStartX = ci.getGridX(); dragStartY = ci.getGridY();
                dragOffsetX = clickedGx - ci.getGridX(); dragOffsetY = clickedGy - ci.getGridY();
                syvilor.client.ClientItemActionSounds.playDragStart(minecraft.player, ci.getItem().getStack());
                return true;
            } else if (Screen.hasControlDown()) {
                // A Ctrl-click on empty container space clears splitMode and consumes the click,
                // so no drag starts.
                splitMode = false;
                return true;
            }
        }
        // Clicks that reach here, such as those outside the container panel, go to the parent's
        // player-zone handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // ── MOUSE RELEASED ─── (drop targeting) ─────────────────────────

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // With nothing dragged the parent handles the release. Otherwise branches run from most to
        // least specific: medical items on body parts, ammo or magazine actions, drops into open
        // popups, hotbar binding, merges of container stacks into player cells, Ctrl split
        // handling, and finally moves by source zone.
        if (draggedItem == null) return super.mouseReleased(mouseX, mouseY, button);

        // On the health tab, a listed medical item released left of x 300 over a body part sends
        // UseItemPacket with that part's ordinal. The drag ends whether or not a body part was
        // hit, so the item stays where it was.
        if (activeTab == PlayerInventoryScreen.Tab.HEALTH && mouseX < 300 && draggedItem != null
                && (draggedItem.getItem().getStack().is(ModItems.SALEWA.get())
                    || draggedItem.getItem().getStack().is(ModItems.IFAK.get())
                    || draggedItem.getItem().getStack().is(ModItems.AFAK.get())
                    || draggedItem.getItem().getStack().is(ModItems.GRIZZLY.get())
                    || draggedItem.getItem().getStack().is(ModItems.AI2.get())
                    || draggedItem.getItem().getStack().is(ModItems.CMS.get())
                    || draggedItem.getItem().getStack().is(ModItems.SURV12.get())
                    || draggedItem.getItem().getStack().is(ModItems.SPLINT.get())
                    || draggedItem.getItem().getStack().is(ModItems.ALUMINUM_SPLINT.get())
                    || draggedItem.getItem().getStack().is(ModItems.TIGZRESQ_SPLINT.get()))) {
            BodyPart part = bodyPartsRenderer.getBodyPartAt(mouseX, mouseY, 30, 35);
            if (part != null) {
                // Pocket items are sent as cell (0, 0) plus their pocket slot. Grid items send
                // their cell with -1 as the slot.
                int gx = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridX();
                int gy = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridY();
                int ps = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
                PacketDistributor.sendToServer(new UseItemPacket(dragSource, gx, gy, ps,
                    null, false, part.ordinal()));
            }
            draggedItem = null;
            dragSource = null;
            return true;
        }

        if (tryAmmoOrMagInteraction(mouseX, mouseY)) return true;
        if (tryDropIntoOpenPopup(mouseX, mouseY)) return true;

        // -1 means the cursor is off the quick-use bar. If binding to a slot fails, handling
        // carries on to the checks below.
        int hotbarSlot = QuickUseHotbarRenderer.hotbarSlotAt(width, height, mouseX, mouseY);
        if (hotbarSlot >= 0 && bindDraggedToHotbarSlot(hotbarSlot)) return true;

        // Look up hovered zones
        int rcOffX = draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0;
        // The cell lookups receive half the dragged item's width and height as offsets, rounded
        // down. A 3x2 item passes 1 and 1; a 1x1 item passes 0 and 0.
        int rcOffY = draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0;
        syvilor.items.equipment.rigs.RigCell rigCell =
            hoverDetector.getHoveredRigCell(mouseX, mouseY, rightPanelScroll, rcOffX, rcOffY);
        int[] bpCell =
            hoverDetector.getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll, rcOffX, rcOffY);
        syvilor.items.equipment.pouch.PouchCell pouchCell =
            hoverDetector.getHoveredPouchCell(mouseX, mouseY, rightPanelScroll, rcOffX, rcOffY);
        // -1 means no pocket slot is under the cursor. The three cell lookups above return null in
        // the same case.
        int pocketSlot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        boolean onContainer = isOnContainerPanel((int) mouseX, (int) mouseY);

        // ── Merge check: dropped ON an existing item (player-zone merge) — uses shared tryMergeInPlayerZone()
        if (!splitMode && dragSource == DragSource.CONTAINER
                && isContainerSlotRevealed(dragStartX, dragStartY)) {
            // Applies only to a plain, non-Ctrl drag of a container item from a revealed cell.
            // Zones under the cursor are tried as rig, backpack, pouch, then pocket. After a
            // successful client-side merge, the container item is removed locally if its stack now
            // reads as consumed, and TakeContainerItemPacket names the start and target cells. A
            // failed merge falls through to the next zone and then to the later branches.
            if (rigCell != null) {
                String zone = "RIG"; int tx = rigCell.x(); int ty = rigCell.y();
                boolean merged = tryMergeInPlayerZone(zone, tx, ty, draggedItem);
                if (merged) {
                    if (isStackConsumed(draggedItem.getItem().getStack()))
                        LootContainerClientData.containerGrid.removeItem(draggedItem);
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            LootContainerClientData.openContainerPos,
                            dragStartX, dragStartY, zone, tx, ty));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            if (bpCell != null) {
                String zone = "BACKPACK"; int tx = bpCell[0]; int ty = bpCell[1];
                if (tryMergeInPlayerZone(zone, tx, ty, draggedItem)) {
                    if (isStackConsumed(draggedItem.getItem().getStack()))
                        LootContainerClientData.containerGrid.removeItem(draggedItem);
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            LootContainerClientData.openContainerPos,
                            dragStartX, dragStartY, zone, tx, ty));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            if (pouchCell != null) {
                String zone = "POUCH"; int tx = pouchCell.x(); int ty = pouchCell.y();
                if (tryMergeInPlayerZone(zone, tx, ty, draggedItem)) {
                    if (isStackConsumed(draggedItem.getItem().getStack()))
                        LootContainerClientData.containerGrid.removeItem(draggedItem);
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            LootContainerClientData.openContainerPos,
                            dragStartX, dragStartY, zone, tx, ty));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            // Pockets must also accept the item's size in that slot before a merge is tried.
            if (pocketSlot != -1 && syvilor.inventory.grid.PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())) {
                String zone = "POCKET";
                if (tryMergeInPlayerZone(zone, pocketSlot, 0, draggedItem)) {
                    if (isStackConsumed(draggedItem.getItem().getStack()))
                        LootContainerClientData.containerGrid.removeItem(draggedItem);
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            LootContainerClientData.openContainerPos,
                            dragStartX, dragStartY, zone, pocketSlot, 0));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
        }

        // ── splitMode: click-without-drag quick move ──────────────
        if (splitMode) {
            // A Ctrl press released within 6 px on both axes counts as a click. The item is
            // quick-moved from where it lies, and the drag ends.
            boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD
                           && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
            boolean onContainerPanel = isOnContainerPanel((int) mouseX, (int) mouseY);

            if (isClick) {
                // Click without drag → quick move
                splitMode = false;
                // Container items are named by the stored start cell with -1 as pocket index.
                // Player items use their own cell and draggedPocketSlot.
                if (dragSource == DragSource.CONTAINER) {
                    handleQuickMove(draggedItem, DragSource.CONTAINER, dragStartX, dragStartY, -1);
                } else {
                    handleQuickMove(draggedItem, dragSource, draggedItem.getGridX(), draggedItem.getGridY(), draggedPocketSlot);
                }
                draggedItem = null; dragSource = null;
                return true;
            }

            // Ctrl-drag from a player zone released off the container and off player cells → first free container spot
            if (splitMode && !split.isActive() && draggedItem != null
                    && !onContainerPanel
                    && rigCell == null && bpCell == null && pouchCell == null && pocketSlot == -1
                    && (dragSource == DragSource.RIG || dragSource == DragSource.BACKPACK
                            || dragSource == DragSource.POUCH || dragSource == DragSource.POCKET)
                    && LootContainerClientData.openContainerPos != null) {
                // Single attempt: find any free slot and quick-move. No popup.
                String zone = playerCarryZoneName(dragSource);
                // A Ctrl drag from the rig, backpack, pouch or a pocket, released away from both
                // the container and every player cell, goes to the first revealed container cell
                // that has room, fits the layout and passes the allowed-item rule. No split popup
                // opens. If no cell qualifies, handling continues below.
                if (zone != null) {
                    // Pockets send (slot index, 0); grid zones send the item's cell.
                    int sx = dragSource == DragSource.POCKET ? draggedPocketSlot : draggedItem.getGridX();
                    int sy = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridY();
                    syvilor.inventory.grid.GridInventory containerInv = LootContainerClientData.containerGrid;
                    int cols = LootContainerClientData.containerType.getGridWidth();
                    int rows = LootContainerClientData.containerType.getGridHeight();
                    for (int y = 0; y < rows; y++) {
                        for (int x = 0; x < cols; x++) {
                            if (!isContainerSlotRevealed(x, y)) continue;
                            if (containerInv != null && containerInv.canPlace(draggedItem.getItem(), x, y)
                                    && ContainerLayouts.fits(
                                        LootContainerClientData.containerLayout,
                                        x, y, draggedItem.getItem().getWidth(),
                                        draggedItem.getItem().getHeight())
                                    && !isLootRejectedForOpenContainer(draggedItem)) {
                                PacketDistributor.sendToServer(
                                        new PutContainerItemPacket(
                                                LootContainerClientData.openContainerPos,
                                                zone, sx, sy, x, y));
                                draggedItem = null; dragSource = null; splitMode = false;
                                return true;
                            }
                        }
                    }
                }
            }

            // Ctrl-drag: targets container (from player zones) or player zones (from container)
            if (!split.isActive() && draggedItem != null) {
                // A split needs a stack with more than one unit and an open container. The
                // starting amount is half the maximum, at least 1, so a maximum of 7 starts the
                // popup at 3.
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1 && LootContainerClientData.openContainerPos != null) {
                    boolean hoverContainer = isOnContainerPanel((int) mouseX, (int) mouseY);
                    // The middle player area is x 300 to 600 at or below the container's top edge.
                    // A container item split is aimed at player zones only when released there.
                    boolean hoverRight = mouseX >= 300 && mouseX < 600 && mouseY >= CONTAINER_Y;
                    boolean hoverLeft = mouseX < 300 && mouseY >= CONTAINER_Y;

                    // ── Container → player zone ──────────────────────
                    if (dragSource == DragSource.CONTAINER && hoverRight) {
                        // Container to player: the first of rig, backpack, pouch or pocket under
                        // the cursor becomes the split target. With none, the split targets the
                        // item's own start cell in the container. Pocket targets pass (0, 0) as
                        // the cell and the slot as the separate index.
                        if (rigCell != null) {
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.RIG,
                                    dragStartX, dragStartY, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2),
                                    LootContainerClientData.openContainerPos);
                        } else if (bpCell != null) {
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.BACKPACK,
                                    dragStartX, dragStartY, bpCell[0], bpCell[1], -1, Math.max(1, max / 2),
                                    LootContainerClientData.openContainerPos);
                        } else if (pouchCell != null) {
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.POUCH,
                                    dragStartX, dragStartY, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2),
                                    LootContainerClientData.openContainerPos);
                        } else if (pocketSlot != -1) {
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.POCKET,
                                    dragStartX, dragStartY, 0, 0, pocketSlot, Math.max(1, max / 2),
                                    LootContainerClientData.openContainerPos);
                        } else {
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.CONTAINER,
                                    dragStartX, dragStartY, dragStartX, dragStartY, -1, Math.max(1, max / 2),
                                    LootContainerClientData.openContainerPos);
                        }
                        draggedItem = null; dragSource = null; splitMode = false;
                        return true;
                    }

                    // ── Container → container (same container) ───────
                    if (dragSource == DragSource.CONTAINER) {
                        // Split inside the same container: the drop cell subtracts the grab
                        // offset. A cell off the grid, or equal to the start cell, is replaced by
                        // the first cell, row by row, where the grid has room and the layout fits.
                        // If there is none, the Ctrl action becomes a quick move.
                        int dstX = ((int) mouseX - CONTAINER_X) / slotSize() - dragOffsetX;
                        int dstY = ((int) mouseY - CONTAINER_Y) / slotSize() - dragOffsetY + containerScroll;
                        if (dstX < 0 || dstY < 0
                                || dstX >= LootContainerClientData.containerType.getGridWidth()
                                || dstY >= LootContainerClientData.containerType.getGridHeight()
                                || (dstX == dragStartX && dstY == dragStartY)) {
                            // Ctrl-drag off-grid or back to start → auto-place first empty spot
                            int cols = LootContainerClientData.containerType.getGridWidth();
                            int rows = LootContainerClientData.containerType.getGridHeight();
                            boolean found = false;
                            for (int y = 0; y < rows && !found; y++) {
                                for (int x = 0; x < cols && !found; x++) {
                                    if (LootContainerClientData.containerGrid.canPlace(draggedItem.getItem(), x, y)
                                            && ContainerLayouts.fits(
                                                LootContainerClientData.containerLayout,
                                                x, y, draggedItem.getItem().getWidth(),
                                                draggedItem.getItem().getHeight())) {
                                        dstX = x; dstY = y; found = true;
                                    }
                                }
                            }
                            if (!found) {
                                // No free spot — fall back to quick move
                                splitMode = false;
                                handleQuickMove(draggedItem, DragSource.CONTAINER, dragStartX, dragStartY, -1);
                                draggedItem = null; dragSource = null;
                                return true;
                            }
                        }
                        split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.CONTAINER,
                                dragStartX, dragStartY, dstX, dstY, -1, Math.max(1, max / 2),
                                LootContainerClientData.openContainerPos);
                        draggedItem = null; dragSource = null; splitMode = false;
                        return true;
                    }

                    // ── Player zone → container ──────────────────────
                    if (hoverContainer && (dragSource == DragSource.RIG || dragSource == DragSource.BACKPACK
                            || dragSource == DragSource.POUCH)) {
                        // Determine target slot
                        int dstX = ((int) mouseX - CONTAINER_X) / slotSize();
                        // Splits from a player zone into the container use the cell under the
                        // cursor with no grab offset, unlike moves within the container. The
                        // server side decides whether that cell fits.
                        int dstY = ((int) mouseY - CONTAINER_Y) / slotSize() + containerScroll;
                        // Map DragSource to SplitTarget
                        SplitTarget srcType = dragSource == DragSource.RIG ? SplitTarget.RIG
                                : dragSource == DragSource.BACKPACK ? SplitTarget.BACKPACK
                                : SplitTarget.POUCH;
                        split.begin(draggedItem, srcType, SplitTarget.CONTAINER,
                                draggedItem.getGridX(), draggedItem.getGridY(), dstX, dstY, -1, Math.max(1, max / 2),
                                LootContainerClientData.openContainerPos);
                        draggedItem = null; dragSource = null; splitMode = false;
                        return true;
                    }
                    // Pocket sources pass the slot index as source x and 0 as source y.
                    if (hoverContainer && dragSource == DragSource.POCKET) {
                        int dstX = ((int) mouseX - CONTAINER_X) / slotSize();
                        int dstY = ((int) mouseY - CONTAINER_Y) / slotSize() + containerScroll;
                        split.begin(draggedItem, SplitTarget.POCKET, SplitTarget.CONTAINER,
                                draggedPocketSlot, 0, dstX, dstY, -1, Math.max(1, max / 2),
                                LootContainerClientData.openContainerPos);
                        draggedItem = null; dragSource = null; splitMode = false;
                        return true;
                    }
                }

                // Container ctrl-drag fallback: click → quick move (no split)
                if (isClick && dragSource == DragSource.CONTAINER) {
                    splitMode = false;
                    handleQuickMove(draggedItem, DragSource.CONTAINER, dragStartX, dragStartY, -1);
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            // Stop split slider drag if active
            if (split.isActive()) {
                // With the split popup already open, releasing the mouse ends any slider drag and
                // consumes the event.
                split.stopDragging();
                return true;
            }
        }

        // ══════════════════════════════════════════════════════════
        //  CONTAINER <-> player movement
        // ══════════════════════════════════════════════════════════

        // Dropping a CONTAINER item elsewhere
        if (dragSource == DragSource.CONTAINER) {
            // Handles Ctrl drags of container items that reach this point. A click quick-moves.
            // Otherwise each player zone is offered as a split target only when its grid accepts
            // the item at the hovered cell, and a pocket only when the slot fits the item and is
            // empty. The container is offered as a target only if findFirstEmptySpotInContainer
            // finds room.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD
                               && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.CONTAINER, dragStartX, dragStartY, -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                // The split amount starts at half the maximum, at least 1, as in the branch above.
                // A maximum of 1 skips every split target.
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1 && LootContainerClientData.openContainerPos != null) {
                    BlockPos container = LootContainerClientData.openContainerPos;
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        if (rigInv != null && rigInv.canPlace(draggedItem.getItem(), rigCell.x(), rigCell.y())) {
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.RIG,
                                    dragStartX, dragStartY, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2), container);
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (bpCell != null) {
                        GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), bpCell[0], bpCell[1])) {
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.BACKPACK,
                                    dragStartX, dragStartY, bpCell[0], bpCell[1], -1, Math.max(1, max / 2), container);
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.POUCH,
                                    dragStartX, dragStartY, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2), container);
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pocketSlot != -1 && syvilor.inventory.grid.PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.POCKET,
                                dragStartX, dragStartY, 0, 0, pocketSlot, Math.max(1, max / 2), container);
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (onContainer) {
                        int dstX = ((int) mouseX - CONTAINER_X) / slotSize() - dragOffsetX;
                        int dstY = ((int) mouseY - CONTAINER_Y) / slotSize() - dragOffsetY + containerScroll;
                        // The drop cell, after removing the grab offset, is preferred. If it is
                        // taken, the first free revealed cell in either orientation is used.
                        int[] spot = findFirstEmptySpotInContainer(dstX, dstY);
                        if (spot != null) {
                            int amount = Math.max(1, max / 2);
                            split.begin(draggedItem, SplitTarget.CONTAINER, SplitTarget.CONTAINER,
                                    dragStartX, dragStartY, spot[0], spot[1], -1, amount, container);
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                }
                // No split target: plain move within the container
                if (dragSource == DragSource.CONTAINER && onContainer) {
                    // With no split target, the Ctrl drag ends as a plain move inside the
                    // container. The packet is sent only when the cell changed and both the start
                    // and destination cells are revealed; the drag ends either way.
                    int dstX = ((int) mouseX - CONTAINER_X) / slotSize() - dragOffsetX;
                    int dstY = ((int) mouseY - CONTAINER_Y) / slotSize() - dragOffsetY + containerScroll;
                    if ((dstX != dragStartX || dstY != dragStartY)
                            && isContainerSlotRevealed(dragStartX, dragStartY)
                            && isContainerSlotRevealed(dstX, dstY)) {
                        PacketDistributor.sendToServer(new MoveContainerItemPacket(
                                LootContainerClientData.openContainerPos,
                                dragStartX, dragStartY, dstX, dstY));
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false;
                return true;
            }

            // Container item dropped onto an equipment slot it can be equipped into
            CharacterSlot equipSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            // A container item dropped on an equipment slot that EquipmentCompatibility accepts.
            // If its start cell is still covered, the drag simply ends and nothing is sent.
            if (equipSlot != null && LootContainerClientData.openContainerPos != null
                    && EquipmentCompatibility.canEquip(ClientPlayerData.getCharacter(), equipSlot.type(), draggedItem)) {
                if (!isContainerSlotRevealed(dragStartX, dragStartY)) {
                    draggedItem = null; dragSource = null; return true;
                }
                // The item is taken out of the client grid and put in the character slot before
                // the packet is sent, so the client already shows it equipped.
                LootContainerClientData.containerGrid.removeItem(draggedItem);
                EquipmentSlotData targetSlot = ClientPlayerData.getCharacter().getSlot(equipSlot.type());
                targetSlot.setItem(draggedItem);
                PacketDistributor.sendToServer(new TakeContainerToEquipPacket(
                        LootContainerClientData.openContainerPos, dragStartX, dragStartY, equipSlot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            if (LootContainerClientData.openContainerPos != null) {
                // Drop onto a player zone: merge if possible, otherwise let the server place it
                String zone = null; int tx = 0; int ty = 0;
                // Zone priority when cells overlap: rig, then backpack, pouch and pocket. Pockets
                // use the slot index as tx and 0 as ty.
                if (rigCell != null) { zone = "RIG"; tx = rigCell.x(); ty = rigCell.y(); }
                else if (bpCell != null) { zone = "BACKPACK"; tx = bpCell[0]; ty = bpCell[1]; }
                else if (pouchCell != null) { zone = "POUCH"; tx = pouchCell.x(); ty = pouchCell.y(); }
                else if (pocketSlot != -1) { zone = "POCKET"; tx = pocketSlot; ty = 0; }

                if (zone != null) {
                    // A covered start cell ends the drag without a packet, even over a player
                    // zone.
                    if (!isContainerSlotRevealed(dragStartX, dragStartY)) {
                        draggedItem = null; dragSource = null; return true;
                    }
                    // Direct merge if same item type (rubles, USD, EUR, or same stack — no confirmation)
                    boolean merged = tryMergeInPlayerZone(zone, tx, ty, draggedItem);
                    // On a merge, the container item is removed locally only if nothing is left of
                    // its stack. The packet is sent either way.
                    if (merged) {
                        if (isStackConsumed(draggedItem.getItem().getStack()))
                            LootContainerClientData.containerGrid.removeItem(draggedItem);
                        PacketDistributor.sendToServer(new TakeContainerItemPacket(
                                LootContainerClientData.openContainerPos,
                                dragStartX, dragStartY, zone, tx, ty));
                        draggedItem = null; dragSource = null;
                        return true;
                    }

                    // Carry to player zone — the server decides placement
                    PacketDistributor.sendToServer(new TakeContainerItemPacket(
                            LootContainerClientData.openContainerPos,
                            dragStartX, dragStartY, zone, tx, ty));
                } else if (isOnContainerPanel((int) mouseX, (int) mouseY)) {
                    // Released over the container with no player zone under the cursor: a move
                    // inside the container, under the same reveal and changed-cell rules as the
                    // Ctrl case.
                    int dstX = ((int) mouseX - CONTAINER_X) / slotSize() - dragOffsetX;
                    int dstY = ((int) mouseY - CONTAINER_Y) / slotSize() - dragOffsetY + containerScroll;
                    if ((dstX != dragStartX || dstY != dragStartY)
                            && isContainerSlotRevealed(dragStartX, dragStartY)
                            && isContainerSlotRevealed(dstX, dstY)) {
                        PacketDistributor.sendToServer(new MoveContainerItemPacket(
                                LootContainerClientData.openContainerPos,
                                dragStartX, dragStartY, dstX, dstY));
                    }
                }
            }
            // Released anywhere else, the container item stays put and only the drag state is
            // cleared.
            draggedItem = null; dragSource = null;
            return true;
        }

        // An item dragged out of a container nested in some host zone and released over the loot
        // grid. It moves to the cell under the cursor, with no grab offset, if that cell is
        // revealed and the open container accepts the item. The nested host fields are reset
        // whether or not a move was sent.
        if (dragSource == DragSource.NESTED_CONTAINER && draggedNestedHostZone != null && onContainer && LootContainerClientData.openContainerPos != null) {
            int dstX = ((int) mouseX - CONTAINER_X) / slotSize();
            int dstY = ((int) mouseY - CONTAINER_Y) / slotSize() + containerScroll;
            if (isContainerSlotRevealed(dstX, dstY) && !isLootRejectedForOpenContainer(draggedItem)) {
                sendMoveFromNestedContainer("CONTAINER", dstX, dstY, -1, -1, "", LootContainerClientData.openContainerPos);
            }
            draggedItem = null; dragSource = null; draggedNestedHostZone = null; draggedNestedHostX = -1; draggedNestedHostY = -1;
            return true;
        }

        // Dropping a player item into the container
        if (onContainer && LootContainerClientData.openContainerPos != null) {
            String zone = playerZoneName(dragSource);
            if (zone != null) {
                // Equipment sources are named by the dragged slot's ordinal, pockets by slot index
                // and grid zones by cell. The destination is the cell under the cursor.
                int sx = dragSource == DragSource.POCKET ? draggedPocketSlot
                       : dragSource == DragSource.EQUIPMENT ? draggedEquipmentSlot.ordinal()
                       : draggedItem.getGridX();
                int sy = dragSource == DragSource.POCKET || dragSource == DragSource.EQUIPMENT ? 0 : draggedItem.getGridY();
                int dstX = ((int) mouseX - CONTAINER_X) / slotSize();
                int dstY = ((int) mouseY - CONTAINER_Y) / slotSize() + containerScroll;
                // A refused item ends the drag with nothing sent and stays in its player zone.
                if (isLootRejectedForOpenContainer(draggedItem)) {
                    draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                    return true;
                }
                PacketDistributor.sendToServer(
                        new PutContainerItemPacket(
                                LootContainerClientData.openContainerPos, zone, sx, sy, dstX, dstY));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
        }

        // Equipment → zone moves if hovering inventory
        if (dragSource == DragSource.EQUIPMENT) {
            // Acts only when no other equipment slot is under the cursor, or the hovered slot is
            // the one being dragged. Zones are tried as rig, backpack, pocket, pouch. An equipped
            // container cannot be dropped into its own grid: the rig not into the rig, the
            // backpack not into the backpack, the pouch not into the pouch. Released anywhere
            // else, nothing is sent.
            CharacterSlot targetSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (targetSlot == null || targetSlot.type() == draggedEquipmentSlot) {
                if (rigCell != null && draggedEquipmentSlot != EquipmentSlotType.TACTICAL_RIG) {
                    // Grid zones pass the item's current rotation, since it may have been turned
                    // with R during the drag. Pocket moves send only the slot.
                    PacketDistributor.sendToServer(new MoveEquipToRigPacket(
                            draggedEquipmentSlot, rigCell.x(), rigCell.y(),
                            draggedItem.getItem().isRotated()));
                } else if (bpCell != null && draggedEquipmentSlot != EquipmentSlotType.BACKPACK) {
                    PacketDistributor.sendToServer(new MoveEquipToBackpackPacket(
                            draggedEquipmentSlot, bpCell[0], bpCell[1],
                            draggedItem.getItem().isRotated()));
                } else if (pocketSlot != -1) {
                    PacketDistributor.sendToServer(new MoveEquipToPocketPacket(
                            draggedEquipmentSlot, pocketSlot));
                } else if (pouchCell != null && draggedEquipmentSlot != EquipmentSlotType.POUCH) {
                    PacketDistributor.sendToServer(new MoveEquipToPouchPacket(
                            draggedEquipmentSlot, pouchCell.x(), pouchCell.y(),
                            draggedItem.getItem().isRotated()));
                }
            }
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        // Dropping a player item onto an equipment slot directly
        // 1. If it isn't a valid swap, try auto-placing from the player zone
        // 2. Otherwise send the move-to-equip packet for server handling
        CharacterSlot targetEquipSlot = hoverDetector.getHoveredCharacterSlot(
                mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
        // Player-zone item onto an equipment slot. When isValidEquipSwap refuses, auto-placement
        // is tried first; if that handles nothing, the move packet is still sent and the server
        // decides. A valid swap sends the packet straight away.
        if (targetEquipSlot != null && dragSource != null) {
            if (!syvilor.gui.stash.ContainerDropHelper.isValidEquipSwap(targetEquipSlot, draggedItem)) {
                boolean handled = tryAutoPlaceFromPlayerZone(targetEquipSlot);
                if (handled) { draggedItem = null; dragSource = null; return true; }
                // Not auto-placed: let the server handle the move to equipment
                sendMoveFromPlayerZoneToEquip(targetEquipSlot);
                draggedItem = null; dragSource = null;
                return true;
            }
            // Valid swap: send to server
            sendMoveFromPlayerZoneToEquip(targetEquipSlot);
            draggedItem = null; dragSource = null;
            return true;
        }

        // ── POCKET DRAG ───────────────────────────────────────────
        if (dragSource == DragSource.POCKET) {
            // Ctrl on a pocket item: a click quick-moves from the pocket slot. A drag with more
            // than one unit splits into, in this order, another empty pocket, a rig cell that
            // fits, a backpack or pouch cell with room, or the container. A Ctrl drag with no
            // valid target ends with nothing sent.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD
                               && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.POCKET, 0, 0, draggedPocketSlot);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (pocketSlot != -1 && pocketSlot != draggedPocketSlot
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        // Pocket-to-pocket splits pass the source slot as source x, (0, 0) as
                        // destination cell, and the target slot as the separate pocket index.
                        split.begin(draggedItem, SplitTarget.POCKET, SplitTarget.POCKET,
                                draggedPocketSlot, 0, 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                        split.begin(draggedItem, SplitTarget.POCKET, SplitTarget.RIG,
                                draggedPocketSlot, 0, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (bpCell != null) {
                        syvilor.inventory.grid.GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), bpCell[0], bpCell[1])) {
                            split.begin(draggedItem, SplitTarget.POCKET, SplitTarget.BACKPACK,
                                    draggedPocketSlot, 0, bpCell[0], bpCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pouchCell != null) {
                        syvilor.inventory.grid.GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, SplitTarget.POCKET, SplitTarget.POUCH,
                                    draggedPocketSlot, 0, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (onContainer && LootContainerClientData.openContainerPos != null) {
                        // Split targets in the container pass (0, 0) as destination cell, together
                        // with the container position.
                        split.begin(draggedItem, SplitTarget.POCKET, SplitTarget.CONTAINER,
                                draggedPocketSlot, 0, 0, 0, -1, Math.max(1, max / 2),
                                LootContainerClientData.openContainerPos);
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }
            // Plain pocket drag. A container item under the cursor in the rig, backpack or pouch
            // takes the dragged item into itself first. Otherwise the item moves to the rig cell
            // if it fits, the backpack cell, another pocket, or the pouch cell. Nested targets
            // pass -1 and BlockPos.ZERO because their host is a player zone.
            PlacedItem nestedRig = rigCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y()) : null;
            PlacedItem nestedBp  = bpCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", bpCell[0], bpCell[1]) : null;
            PlacedItem nestedPouch = pouchCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y()) : null;
            if (nestedRig != null)
                PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                        draggedPocketSlot, "RIG", nestedRig.getGridX(), nestedRig.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (nestedBp != null)
                PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                        draggedPocketSlot, "BACKPACK", nestedBp.getGridX(), nestedBp.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (nestedPouch != null)
                PacketDistributor.sendToServer(new MovePocketItemIntoContainerPacket(
                        draggedPocketSlot, "POUCH", nestedPouch.getGridX(), nestedPouch.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem))
                PacketDistributor.sendToServer(new MovePocketToRigPacket(
                        draggedPocketSlot, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
            else if (bpCell != null)
                PacketDistributor.sendToServer(new MovePocketToBackpackPacket(
                        draggedPocketSlot, bpCell[0], bpCell[1], draggedItem.getItem().isRotated()));
            else if (pocketSlot != -1)
                PacketDistributor.sendToServer(new MoveInsidePocketPacket(
                        draggedPocketSlot, pocketSlot));
            else if (pouchCell != null)
                PacketDistributor.sendToServer(new MovePocketToPouchPacket(
                        draggedPocketSlot, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null;
            return true;
        }

        // ── RIG DRAG ──────────────────────────────────────────────
        if (dragSource == DragSource.RIG) {
            // Rig items follow the pocket pattern with their own cell as source. A split is
            // offered into the rig first when the cell fits, then the backpack, an empty fitting
            // pocket, the pouch, and the container.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD
                               && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.RIG, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int sx = draggedItem.getGridX(), sy = draggedItem.getGridY();
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                        split.begin(draggedItem, SplitTarget.RIG, SplitTarget.RIG, sx, sy, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (bpCell != null) {
                        syvilor.inventory.grid.GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), bpCell[0], bpCell[1])) {
                            split.begin(draggedItem, SplitTarget.RIG, SplitTarget.BACKPACK, sx, sy, bpCell[0], bpCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pocketSlot != -1 && syvilor.inventory.grid.PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, SplitTarget.RIG, SplitTarget.POCKET, sx, sy, 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (pouchCell != null) {
                        syvilor.inventory.grid.GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, SplitTarget.RIG, SplitTarget.POUCH, sx, sy, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (onContainer && LootContainerClientData.openContainerPos != null) {
                        split.begin(draggedItem, SplitTarget.RIG, SplitTarget.CONTAINER, sx, sy, 0, 0, -1, Math.max(1, max / 2),
                                LootContainerClientData.openContainerPos);
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }
            int sx = draggedItem.getGridX(), sy = draggedItem.getGridY();
            PlacedItem nestedRig = rigCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y()) : null;
            // A nested container found at the dragged item's own start cell is the dragged item
            // itself. It is dropped from consideration so an item is never moved into itself.
            if (nestedRig != null && nestedRig.getGridX() == sx && nestedRig.getGridY() == sy) nestedRig = null;
            PlacedItem nestedBp  = bpCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", bpCell[0], bpCell[1]) : null;
            PlacedItem nestedPouch = pouchCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y()) : null;
            // Nested containers come first, then the rig's own cells, so a drop within the rig is
            // a move before it is a transfer to another zone.
            if (nestedRig != null)
                PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                        sx, sy, "RIG", nestedRig.getGridX(), nestedRig.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (nestedBp != null)
                PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                        sx, sy, "BACKPACK", nestedBp.getGridX(), nestedBp.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (nestedPouch != null)
                PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                        sx, sy, "POUCH", nestedPouch.getGridX(), nestedPouch.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem))
                PacketDistributor.sendToServer(new MoveInsideRigPacket(
                        sx, sy, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
            else if (bpCell != null)
                PacketDistributor.sendToServer(new MoveRigToBackpackPacket(
                        sx, sy, bpCell[0], bpCell[1], draggedItem.getItem().isRotated()));
            else if (pocketSlot != -1)
                PacketDistributor.sendToServer(new MoveRigToPocketPacket(
                        sx, sy, pocketSlot));
            else if (pouchCell != null)
                PacketDistributor.sendToServer(new MoveRigToPouchPacket(
                        sx, sy, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null;
            return true;
        }

        // ── BACKPACK DRAG ─────────────────────────────────────────
        if (dragSource == DragSource.BACKPACK) {
            // Backpack items offer split targets in the order backpack, rig, pocket, pouch,
            // container, each with the same room checks as the other zones.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD
                               && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.BACKPACK, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int sx = draggedItem.getGridX(), sy = draggedItem.getGridY();
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (bpCell != null) {
                        syvilor.inventory.grid.GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), bpCell[0], bpCell[1])) {
                            split.begin(draggedItem, SplitTarget.BACKPACK, SplitTarget.BACKPACK, sx, sy, bpCell[0], bpCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                        split.begin(draggedItem, SplitTarget.BACKPACK, SplitTarget.RIG, sx, sy, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (pocketSlot != -1 && syvilor.inventory.grid.PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, SplitTarget.BACKPACK, SplitTarget.POCKET, sx, sy, 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (pouchCell != null) {
                        syvilor.inventory.grid.GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, SplitTarget.BACKPACK, SplitTarget.POUCH, sx, sy, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (onContainer && LootContainerClientData.openContainerPos != null) {
                        split.begin(draggedItem, SplitTarget.BACKPACK, SplitTarget.CONTAINER, sx, sy, 0, 0, -1, Math.max(1, max / 2),
                                LootContainerClientData.openContainerPos);
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }
            int sx = draggedItem.getGridX(), sy = draggedItem.getGridY();
            PlacedItem nestedBp = bpCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", bpCell[0], bpCell[1]) : null;
            // Ignores the dragged backpack item as its own nested target, as in the rig branch.
            if (nestedBp != null && nestedBp.getGridX() == sx && nestedBp.getGridY() == sy) nestedBp = null;
            PlacedItem nestedRig = rigCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y()) : null;
            PlacedItem nestedPouch = pouchCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y()) : null;
            // The backpack checks its own nested containers and grid first, so a drop inside the
            // backpack is handled as an internal move.
            if (nestedBp != null)
                PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                        sx, sy, "BACKPACK", nestedBp.getGridX(), nestedBp.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (nestedRig != null)
                PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                        sx, sy, "RIG", nestedRig.getGridX(), nestedRig.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (nestedPouch != null)
                PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                        sx, sy, "POUCH", nestedPouch.getGridX(), nestedPouch.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (bpCell != null)
                PacketDistributor.sendToServer(new MoveInsideBackpackPacket(
                        sx, sy, bpCell[0], bpCell[1], draggedItem.getItem().isRotated()));
            else if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem))
                PacketDistributor.sendToServer(new MoveBackpackToRigPacket(
                        sx, sy, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
            else if (pocketSlot != -1)
                PacketDistributor.sendToServer(new MoveBackpackToPocketPacket(
                        sx, sy, pocketSlot));
            else if (pouchCell != null)
                PacketDistributor.sendToServer(new MoveBackpackToPouchPacket(
                        sx, sy, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null;
            return true;
        }

        // ── POUCH DRAG ────────────────────────────────────────────
        if (dragSource == DragSource.POUCH) {
            // Pouch items offer split targets in the order pouch, rig, backpack, pocket,
            // container.
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < SPLIT_DRAG_THRESHOLD
                               && Math.abs(mouseY - splitDragStartScreenY) < SPLIT_DRAG_THRESHOLD;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.POUCH, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int sx = draggedItem.getGridX(), sy = draggedItem.getGridY();
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (pouchCell != null) {
                        syvilor.inventory.grid.GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                            split.begin(draggedItem, SplitTarget.POUCH, SplitTarget.POUCH, sx, sy, pouchCell.x(), pouchCell.y(), -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                        split.begin(draggedItem, SplitTarget.POUCH, SplitTarget.RIG, sx, sy, rigCell.x(), rigCell.y(), -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (bpCell != null) {
                        syvilor.inventory.grid.GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
                        if (bpInv != null && bpInv.canPlace(draggedItem.getItem(), bpCell[0], bpCell[1])) {
                            split.begin(draggedItem, SplitTarget.POUCH, SplitTarget.BACKPACK, sx, sy, bpCell[0], bpCell[1], -1, Math.max(1, max / 2));
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                    if (pocketSlot != -1 && syvilor.inventory.grid.PocketInventory.fitsIn(pocketSlot, draggedItem.getItem())
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, SplitTarget.POUCH, SplitTarget.POCKET, sx, sy, 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (onContainer && LootContainerClientData.openContainerPos != null) {
                        split.begin(draggedItem, SplitTarget.POUCH, SplitTarget.CONTAINER, sx, sy, 0, 0, -1, Math.max(1, max / 2),
                                LootContainerClientData.openContainerPos);
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }
            int sx = draggedItem.getGridX(), sy = draggedItem.getGridY();
            PlacedItem nestedPouch = pouchCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "POUCH", pouchCell.x(), pouchCell.y()) : null;
            // Ignores the dragged pouch item as its own nested target, as in the rig and backpack
            // branches.
            if (nestedPouch != null && nestedPouch.getGridX() == sx && nestedPouch.getGridY() == sy) nestedPouch = null;
            PlacedItem nestedRig = rigCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y()) : null;
            PlacedItem nestedBp = bpCell != null ? syvilor.gui.stash.ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", bpCell[0], bpCell[1]) : null;
            // Released over no player cell, the pouch branch sends nothing and only clears the
            // drag.
            if (nestedPouch != null)
                PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                        sx, sy, "POUCH", nestedPouch.getGridX(), nestedPouch.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (nestedRig != null)
                PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                        sx, sy, "RIG", nestedRig.getGridX(), nestedRig.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (nestedBp != null)
                PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                        sx, sy, "BACKPACK", nestedBp.getGridX(), nestedBp.getGridY(), draggedItem.getItem().isRotated(), -1, net.minecraft.core.BlockPos.ZERO));
            else if (pouchCell != null)
                PacketDistributor.sendToServer(new MoveInsidePouchPacket(
                        sx, sy, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
            else if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem))
                PacketDistributor.sendToServer(new MovePouchToRigPacket(
                        sx, sy, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
            else if (bpCell != null)
                PacketDistributor.sendToServer(new MovePouchToBackpackPacket(
                        sx, sy, bpCell[0], bpCell[1], draggedItem.getItem().isRotated()));
            else if (pocketSlot != -1)
                PacketDistributor.sendToServer(new MovePouchToPocketPacket(
                        sx, sy, pocketSlot));
            draggedItem = null; dragSource = null;
            return true;
        }

        // Fallback end drag
        draggedItem = null; dragSource = null;
        // Any other source, or a container drop not caught above, just ends the drag with nothing
        // sent.
        return true;
    }

    // ── MOUSE DRAGGED ─────────────────────────────────────────────

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While the split popup's slider is held, drag events move the slider instead of going to
        // the parent.
        if (split.isActive() && split.isDraggingSlider()) {
            split.dragSlider(mouseX, width);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    // ── MOUSE SCROLLED ────────────────────────────────────────────

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // An open split popup takes the wheel to change the amount.
        if (split.isActive()) {
            split.scroll(scrollY);
            return true;
        }

        // Over the 600 to 940 panel band, the wheel scrolls container rows within 0 to gridHeight
        // - 12. With 20 rows the range is 0 to 8, and one notch up (scrollY 1) lowers the scroll
        // by 1. The band consumes the event even when no container type is known.
        if (mouseX >= 600 && mouseX <= 940) {
            if (LootContainerClientData.containerType != null) {
                int maxS = Math.max(0, LootContainerClientData.containerType.getGridHeight() - CONTAINER_VISIBLE_ROWS);
                containerScroll = Math.max(0, Math.min(containerScroll - (int) scrollY, maxS));
            }
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    // ── Helpers ───────────────────────────────────────────────────

    /**
     * Finds a free container spot for the dragged item, preferring the given cell.
     * Also checks the rotated orientation, restoring the item's orientation before returning.
     */
    private int[] findFirstEmptySpotInContainer(int preferX, int preferY) {
        // Checks the preferred cell first, then every cell in the current orientation, then every
        // cell after one rotation. The item is rotated back before returning on every path. It
        // reads draggedItem, so it must be called while a drag is in progress.
        if (LootContainerClientData.containerGrid == null || LootContainerClientData.containerType == null) return null;
        syvilor.inventory.grid.GridInventory inv = LootContainerClientData.containerGrid;
        syvilor.inventory.grid.GridItem item = draggedItem.getItem();
        int cols = LootContainerClientData.containerType.getGridWidth();
        int rows = LootContainerClientData.containerType.getGridHeight();
        // The preferred cell is bounds-checked before use, so a drop position off the grid falls
        // through to the full scan.
        if (preferX >= 0 && preferY >= 0 && preferX < cols && preferY < rows
                && fitsContainerCell(inv, item, preferX, preferY)) return new int[]{preferX, preferY};
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (fitsContainerCell(inv, item, x, y)) {
                    return new int[]{x, y};
                }
            }
        }
        // Try the rotated orientation
        item.rotate();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                if (fitsContainerCell(inv, item, x, y)) {
                    item.rotate();
                    return new int[]{x, y};
                }
            }
        }
        item.rotate(); // undo
        return null;
    }

    /**
     * A cell qualifies when the grid has room, the cell's search slot is revealed, and the layout
     * fits the item's current width and height.
     */
    private boolean fitsContainerCell(syvilor.inventory.grid.GridInventory inv, syvilor.inventory.grid.GridItem item, int x, int y) {
        return inv.canPlace(item, x, y) && isContainerSlotRevealed(x, y)
                && ContainerLayouts.fits(LootContainerClientData.containerLayout, x, y, item.getWidth(), item.getHeight());
    }

    /**
     * Try to merge the dragged stack into the item at the target cell of a player zone.
     * Returns true if a merge happened.
     */
    private boolean tryMergeInPlayerZone(String zone, int tx, int ty, PlacedItem dragged) {
        // Looks at the item occupying the target cell of the named zone. When
        // InventoryUtils.canMergeWithRubles allows it, returns InventoryUtils.doMerge's result for
        // the two stacks, with an empty callback. An empty source, a missing or wrong-type
        // equipped item, or an empty target cell returns false, as does an unknown zone name.
        net.minecraft.world.item.ItemStack sourceStack = dragged.getItem().getStack();
        if (sourceStack.isEmpty()) return false;
        boolean isRubles = sourceStack.is(ModItems.RUB.get());

        if ("RIG".equals(zone)) {
            EquipmentSlotData slot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (slot == null || slot.isEmpty()) return false;
            ItemStack rigStack = slot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rigItem)) return false;
            syvilor.inventory.grid.GridInventory inv =
                    RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), this.minecraft.level.registryAccess());
            // Rig, backpack and pouch grids are decoded from the equipped item's stack with the
            // level's registry access, then read at the target cell.
            PlacedItem existing = inv.getItemAt(tx, ty);
            if (existing != null && InventoryUtils.canMergeWithRubles(sourceStack, existing.getItem().getStack(), isRubles)) {
                return InventoryUtils.doMerge(sourceStack, existing.getItem().getStack(), isRubles, () -> {});
            }
        } else if ("BACKPACK".equals(zone)) {
            EquipmentSlotData slot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
            if (slot == null || slot.isEmpty()) return false;
            ItemStack bpStack = slot.getItem().getItem().getStack();
            if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return false;
            syvilor.inventory.grid.GridInventory inv =
                    BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), this.minecraft.level.registryAccess());
            PlacedItem existing = inv.getItemAt(tx, ty);
            if (existing != null && InventoryUtils.canMergeWithRubles(sourceStack, existing.getItem().getStack(), isRubles)) {
                return InventoryUtils.doMerge(sourceStack, existing.getItem().getStack(), isRubles, () -> {});
            }
        } else if ("POUCH".equals(zone)) {
            EquipmentSlotData slot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
            if (slot == null || slot.isEmpty()) return false;
            ItemStack pouchStack = slot.getItem().getItem().getStack();
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return false;
            syvilor.inventory.grid.GridInventory inv =
                    PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), this.minecraft.level.registryAccess());
            PlacedItem existing = inv.getItemAt(tx, ty);
            if (existing != null && InventoryUtils.canMergeWithRubles(sourceStack, existing.getItem().getStack(), isRubles)) {
                return InventoryUtils.doMerge(sourceStack, existing.getItem().getStack(), isRubles, () -> {});
            }
        } else if ("POCKET".equals(zone)) {
            // For pockets, tx carries the pocket slot index and ty is ignored.
            PlacedItem existing = ClientPlayerData.getCharacter().getPocketInventory().getItem(tx);
            if (existing != null && InventoryUtils.canMergeWithRubles(sourceStack, existing.getItem().getStack(), isRubles)) {
                return InventoryUtils.doMerge(sourceStack, existing.getItem().getStack(), isRubles, () -> {});
            }
        }
        return false;
    }

    /**
     * Hit test for the visible grid only: columns times cell size wide, at most 12 rows tall, with
     * the left and top edges inclusive. False when no container type is known.
     */
    private boolean isOnContainerPanel(int mx, int my) {
        if (LootContainerClientData.containerType == null) return false;
        int cols = LootContainerClientData.containerType.getGridWidth();
        int visRows = Math.min(LootContainerClientData.containerType.getGridHeight(), CONTAINER_VISIBLE_ROWS);
        return mx >= CONTAINER_X && mx < CONTAINER_X + cols * slotSize()
                && my >= CONTAINER_Y && my < CONTAINER_Y + visRows * slotSize();
    }

    /**
     * Returns the item occupying the cell under the cursor, with the scroll added to the row, but
     * only if that item's origin cell is revealed. Covered items read as empty space, both for
     * tooltips and for starting a drag.
     */
    private PlacedItem getHoveredContainerItem(int mx, int my) {
        if (LootContainerClientData.containerGrid == null || LootContainerClientData.containerType == null) return null;
        int cols = LootContainerClientData.containerType.getGridWidth();
        int visRows = Math.min(LootContainerClientData.containerType.getGridHeight(), CONTAINER_VISIBLE_ROWS);
        if (mx < CONTAINER_X || mx >= CONTAINER_X + cols * slotSize()
                || my < CONTAINER_Y || my >= CONTAINER_Y + visRows * slotSize()) return null;
        int gx = (mx - CONTAINER_X) / slotSize();
        int gy = (my - CONTAINER_Y) / slotSize() + containerScroll;
        PlacedItem item = LootContainerClientData.containerGrid.getItemAt(gx, gy);
        return isContainerItemRevealed(item) ? item : null;
    }

    @Override
    protected PlacedItem getContainerItemForMagLoad(double mouseX, double mouseY) {
        if (!isOnContainerPanel((int) mouseX, (int) mouseY)) return null;
        return getHoveredContainerItem((int) mouseX, (int) mouseY);
    }

    @Override
    protected net.minecraft.core.BlockPos getActiveContainerPos() {
        // Falls back to BlockPos.ZERO with no open container, so reveal packets and callers never
        // receive null.
        net.minecraft.core.BlockPos pos = LootContainerClientData.openContainerPos;
        return pos != null ? pos : net.minecraft.core.BlockPos.ZERO;
    }

    /**
     * Returns {x, y, width, height} for a 66x13 button placed 5 px below the visible grid. It is
     * null while no search is active, when no type is known, or when every slot is revealed or
     * queued. Drawing and clicking both use this, so the button disappears once nothing is left to
     * queue.
     */
    private int[] searchAllButtonBounds() {
        if (!isContainerSearchActive() || LootContainerClientData.containerType == null) return null;
        boolean anythingLeft = false;
        for (syvilor.client.search.ClientSearchState.Slot slot : ClientSearchState.getSlots()) {
            if (!slot.revealed && !slot.queued) {
                anythingLeft = true;
                break;
            }
        }
        if (!anythingLeft) return null;
        int visRows = Math.min(LootContainerClientData.containerType.getGridHeight(), CONTAINER_VISIBLE_ROWS);
        int gridBottom = CONTAINER_Y + visRows * slotSize();
        return new int[]{ CONTAINER_X, gridBottom + 5, 66, 13 };
    }

    private void renderSearchAllButton(GuiGraphics g, int mouseX, int mouseY) {
        int[] b = searchAllButtonBounds();
        if (b == null) return;
        boolean hovered = mouseX >= b[0] && mouseX < b[0] + b[2]
                && mouseY >= b[1] && mouseY < b[1] + b[3];
        // The label is centred horizontally from its measured width and sits 3 px below the
        // button's top edge.
        g.fill(b[0], b[1], b[0] + b[2], b[1] + b[3], hovered ? 0xFF3A3A3A : 0xFF262626);
        g.fill(b[0], b[1], b[0] + b[2], b[1] + 1, 0xFF555555);
        String label = "SEARCH ALL";
        g.drawString(this.font, label, b[0] + (b[2] - this.font.width(label)) / 2,
                b[1] + 3, hovered ? 0xFFFFFFFF : 0xFFAAAAAA, false);
    }

    /**
     * Finds the search slot whose rectangle contains the clicked cell, with the scroll added to
     * the row. A revealed slot returns false, so the click carries on to item handling. A covered
     * slot is queued once, with a RevealSlotPacket for its origin and the all flag off. Any click
     * on a covered slot, queued or not, is consumed. Cells inside no slot return false.
     */
    private boolean trySearchSlotClick(int mouseX, int mouseY) {
        if (!isContainerSearchActive()) return false;
        int gx = (mouseX - CONTAINER_X) / slotSize();
        int gy = (mouseY - CONTAINER_Y) / slotSize() + containerScroll;
        for (syvilor.client.search.ClientSearchState.Slot slot : ClientSearchState.getSlots()) {
            if (gx < slot.shape.x() || gx >= slot.shape.x() + slot.shape.width()
                    || gy < slot.shape.y() || gy >= slot.shape.y() + slot.shape.height()) continue;
            if (slot.revealed) return false;
            if (!slot.queued) {
                ClientSearchState.markQueued(slot.shape.x(), slot.shape.y());
                PacketDistributor.sendToServer(new RevealSlotPacket(
                        getActiveContainerPos(), slot.shape.x(), slot.shape.y(), false));
                syvilor.client.ClientItemActionSounds.playUiClick();
            }
            return true;
        }
        return false;
    }

    private boolean isContainerSearchActive() {
        // Search counts as active only for the open container's position, so a search at another
        // position never hides cells here.
        return ClientSearchState.isActiveFor(LootContainerClientData.openContainerPos);
    }

    /**
     * With no active search everything counts as revealed. During a search a cell counts only when
     * a revealed slot has its origin exactly there; the inner cells of a multi-cell slot, and
     * cells outside any slot, read as covered. That is why items and drop targets are always
     * checked by their origin cell.
     */
    private boolean isContainerSlotRevealed(int gridX, int gridY) {
        if (!isContainerSearchActive()) return true;
        for (syvilor.client.search.ClientSearchState.Slot slot : ClientSearchState.getSlots()) {
            if (slot.shape.x() == gridX && slot.shape.y() == gridY && slot.revealed) return true;
        }
        return false;
    }

    private boolean isContainerItemRevealed(PlacedItem item) {
        if (item == null) return false;
        return isContainerSlotRevealed(item.getGridX(), item.getGridY());
    }

    private String playerZoneName(DragSource source) {
        // Zone strings shared with the packets. EQUIPMENT maps to "EQUIP", and every other source,
        // including CONTAINER, maps to null, which callers treat as no player zone to send from.
        if (source == DragSource.RIG) return "RIG";
        if (source == DragSource.BACKPACK) return "BACKPACK";
        if (source == DragSource.POUCH) return "POUCH";
        if (source == DragSource.POCKET) return "POCKET";
        if (source == DragSource.EQUIPMENT) return "EQUIP";
        return null;
    }

    /** Same as playerZoneName but excludes EQUIPMENT. */
    private String playerCarryZoneName(DragSource source) {
        if (source == DragSource.RIG) return "RIG";
        if (source == DragSource.BACKPACK) return "BACKPACK";
        if (source == DragSource.POUCH) return "POUCH";
        if (source == DragSource.POCKET) return "POCKET";
        return null;
    }

    /**
     * Try to auto-place/swap from a player zone into an equipment slot.
     */
    private boolean tryAutoPlaceFromPlayerZone(CharacterSlot targetEquipSlot) {
        // Hands off to ContainerDropHelper by source zone; equipment, container and nested sources
        // return false. Pockets are named by slot index, and grid zones by cell.
        if (dragSource == DragSource.RIG) {
            return syvilor.gui.stash.ContainerDropHelper.autoPlaceFromRig(
                    draggedItem.getGridX(), draggedItem.getGridY(),
                    targetEquipSlot.type(), draggedItem);
        }
        if (dragSource == DragSource.BACKPACK) {
            return syvilor.gui.stash.ContainerDropHelper.autoPlaceFromBackpack(
                    draggedItem.getGridX(), draggedItem.getGridY(),
                    targetEquipSlot.type(), draggedItem);
        }
        if (dragSource == DragSource.POCKET) {
            return syvilor.gui.stash.ContainerDropHelper.autoPlaceFromPocket(
                    targetEquipSlot.type(), draggedPocketSlot, draggedItem);
        }
        if (dragSource == DragSource.POUCH) {
            return syvilor.gui.stash.ContainerDropHelper.autoPlaceFromPouch(
                    draggedItem.getGridX(), draggedItem.getGridY(),
                    targetEquipSlot.type(), draggedItem);
        }
        return false;
    }

    /**
     * Send the appropriate move-to-equip packet from the dragged item's player zone
     * to the target equipment slot.
     */
    private void sendMoveFromPlayerZoneToEquip(CharacterSlot targetEquipSlot) {
        // Sends nothing for sources other than the four player zones. Pocket moves carry the slot
        // index; grid zones carry the item's cell.
        if (dragSource == DragSource.RIG) {
            PacketDistributor.sendToServer(new MoveRigToEquipPacket(
                    draggedItem.getGridX(), draggedItem.getGridY(), targetEquipSlot.type()));
        } else if (dragSource == DragSource.BACKPACK) {
            PacketDistributor.sendToServer(new MoveBackpackToEquipPacket(
                    draggedItem.getGridX(), draggedItem.getGridY(), targetEquipSlot.type()));
        } else if (dragSource == DragSource.POCKET) {
            PacketDistributor.sendToServer(new MovePocketToEquipPacket(
                    draggedPocketSlot, targetEquipSlot.type()));
        } else if (dragSource == DragSource.POUCH) {
            PacketDistributor.sendToServer(new MovePouchToEquipPacket(
                    draggedItem.getGridX(), draggedItem.getGridY(), targetEquipSlot.type()));
        }
    }

    @SafeVarargs
    private static <T> T firstNonNull(T... items) {
        for (T t : items) if (t != null) return t;
        return null;
    }

    /**
     * A filled body with one-pixel edges: top and left in one colour, bottom and right in another.
     */
    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xCC101010);
        g.fill(x, y, x + w, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + h, 0xFF444444);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF333333);
        g.fill(x + w - 1, y, x + w, y + h, 0xFF333333);
    }

    /**
     * Only the top and left edges are drawn, so neighbouring cells share lines.
     * renderContainerPanel adds the grid's bottom and right lines.
     */
    private void drawGridSlot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + slotSize(), y + slotSize(), 0xCC181818);
        g.fill(x, y, x + slotSize(), y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + slotSize(), 0xFF444444);
    }

    /**
     * Clamps the parent's right-panel scroll, then draws a 6 px track at x 580, starting 44 px
     * below the container top and as tall as the viewport. With nothing to scroll, only the track
     * is drawn.
     */
    private void renderRightPanelScrollbar(GuiGraphics g) {
        clampRightPanelScroll();
        int barX = 580;
        int barY = CONTAINER_Y + 44;
        int barH = getRightPanelViewportHeight();
        g.fill(barX, barY, barX + 6, barY + barH, 0xFF202020);
        int maxScroll = getMaxRightPanelScroll();
        if (maxScroll <= 0) return;
        int contentHeight = Math.max(getRightPanelViewportHeight(), getRightPanelContentBottom() - (CONTAINER_Y + 44));
        // The thumb is the viewport-to-content ratio of the track, at least 40 px. Its top moves
        // from the track top to track end minus thumb height as the scroll runs from 0 to its
        // maximum.
        int thumbH = Math.max(40, getRightPanelViewportHeight() * barH / contentHeight);
        int thumbY = barY + (rightPanelScroll * (barH - thumbH)) / Math.max(1, maxScroll);
        g.fill(barX, thumbY, barX + 6, thumbY + thumbH, 0xFFFFAA00);
    }

    private void drawContainerScrollbar(GuiGraphics g, int totalRows, int visibleRows, int cols) {
        // Drawn only when the container has more rows than fit, 4 px right of the grid, as tall as
        // the visible rows.
        if (totalRows <= visibleRows) return;
        int barX = CONTAINER_X + cols * slotSize() + 4;
        int barY = CONTAINER_Y;
        int barH = visibleRows * slotSize();
        g.fill(barX, barY, barX + 6, barY + barH, 0xFF1A1A1A);
        int maxS = totalRows - visibleRows;
        // Knob height is visible rows over total rows of the track, at least 20 px. With 20 rows,
        // 12 visible and 30 px cells, the track is 360 px and the knob 216 px. At scroll 4 of 8,
        // knobY = 26 + 4 × 144 / 8 = 98.
        int knobH = Math.max(20, visibleRows * barH / totalRows);
        int knobY = barY + (containerScroll * (barH - knobH)) / Math.max(1, maxS);
        g.fill(barX, knobY, barX + 6, knobY + knobH, 0xFFFFAA00);
    }

    /**
     * Plain decimal text with no grouping: 12500 becomes "12500".
     */
    private String formatMoney(int amount) { return String.valueOf(amount); }

    /**
     * Left empty so the parent's default labels are not drawn. The constructor also moves their
     * positions out of view.
     */
    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    }
}
