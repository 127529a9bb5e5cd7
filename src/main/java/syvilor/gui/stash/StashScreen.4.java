package syvilor.gui.stash;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.drag.HandleRigDrop;
import syvilor.gui.stash.drag.SplitResult;
import syvilor.gui.stash.drag.StashDragHandler;
import syvilor.gui.stash.drag.StashEquipmentHandler;
import syvilor.gui.stash.drag.StashSplitHandler;
import syvilor.gui.stash.render.BodyPartsRenderer;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.GroundContainerUtil;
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
import syvilor.network.grid.MoveBackpackItemIntoContainerPacket;
import syvilor.network.grid.MoveEquipItemIntoContainerPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;
import syvilor.network.grid.MoveStashItemIntoContainerPacket;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Client screen for the stash, equipment and character tabs. It also previews drags and stash
 * drops for the rest of the client. Every inventory change starts here as a packet to the server.
 * The only local changes are the stash unequip paths, which also update the client copy right
 * away.
 */
public class StashScreen extends AbstractContainerScreen<StashMenu>
        implements PreviewDragProvider,
                   PreviewStashDropProvider {

    /**
     * Tabs of the character screen. The screen opens on GEAR.
     */
    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    // === FIELDS ===
    private Tab activeTab = Tab.GEAR;
    /**
     * Number of stash rows scrolled past. It is added to the row computed from the cursor.
     */
    private int stashScroll = 0;
    /**
     * The item currently held by the mouse, or null when nothing is being dragged.
     */
    private PlacedItem draggedItem;
    /**
     * Stash cell where the drag began. Stash-source packets name the item by this cell.
     */
    private int dragStartX, dragStartY;
    /**
     * Cell offset within the item where it was grabbed. It is subtracted when a drop must align
     * with the item's top-left.
     */
    private int dragOffsetX, dragOffsetY;
    /**
     * Set while the split modifier was active at the start of the drag. It routes the release to
     * split handling.
     */
    private boolean splitMode = false;
    /**
     * Screen position at press. Releases within 6 pixels of it count as clicks.
     */
    private double splitDragStartScreenX, splitDragStartScreenY;
    /**
     * Static, so the right panel's scroll position is shared by every instance of this screen and
     * survives reopening it.
     */
    private static int rightPanelScroll = 0;
    /**
     * Pocket slot the drag came from, or -1 when the source is not a pocket.
     */
    private int draggedPocketSlot = -1;

    // === DELEGATES ===
    private final HandleRigDrop handleRigDrop = new HandleRigDrop();
    private final StashDragHandler dragHandler = new StashDragHandler();
    private final StashSplitHandler splitHandler = new StashSplitHandler();
    private final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();
    private final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    /**
     * Holds a split once it has begun. The amount is chosen after the release, and a later release
     * ends it.
     */
    private final StashSplitState split = new StashSplitState();
    private final WaterUseState waterUse = new WaterUseState();
    private StashHoverDetector hoverDetector;
    private EquipmentSlotType draggedEquipmentSlot;
    private DragSource dragSource;

    // Container popup windows — multiple can be open at once
    private final PopupManager popupManager = new PopupManager();
    
    // Popup dragging
    private ContainerPopup draggingPopup;
    
    /**
     * Zone that hosts the nested container the dragged item came from. It is only meaningful with
     * the NESTED_CONTAINER source.
     */
    private DragSource draggedNestedHostZone;

    /**
     * Ends any drag on the stash screen. The order of checks sets the priority: popup window
     * dragging, then the health figure, the quick-use hotbar, open container popups, water and
     * split interactions, nested-container drags, and the ammo, mod and reload drop actions. After
     * those come the per-source branches for pocket, stash, equipment, rig, backpack and pouch.
     * Every path that handles the drop clears the drag fields it used and returns true, so a later
     * branch never sees a drag that was already consumed.
     */
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Check for popup dragging first - always consume the event
        if (draggingPopup != null) {
            // Releasing a popup drag only ends that drag. The release must not also count as an
            // item drop.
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
            // No body part under the cursor still ends the drag below, so the item simply returns
            // to where it was.
            BodyPart part = bodyPartsRenderer.getBodyPartAt(mouseX, mouseY, 30, 35);
            if (part != null) {
                // A pocket source has no grid position, so it sends 0,0 with the pocket slot.
                // Every other source sends its grid cell with pocket slot -1.
                int gx = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridX();
                int gy = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridY();
                int ps = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
                PacketDistributor.sendToServer(new UseItemPacket(
                        dragSource, gx, gy, ps, null, false, part.ordinal()));
            }
            // Only the listed medical and splint items reach this point. Any other item released
            // over the health panel is swallowed by the next check, without being used or moved.
            draggedItem = null; dragSource = null;
            return true;
        }

        // Don't allow drops onto health panel except medical/splint items
        if (isOverHealthPanel(mouseX)) {
            // Non-medical items are neither used nor moved when released over the health panel.
            return true;
        }

        // The quick-use hotbar is not hit-tested on the OVERALL tab. A slot index of -1 means no
        // binding is attempted.
        int hotbarSlot = activeTab == Tab.OVERALL
                ? -1
                : QuickUseHotbarRenderer.hotbarSlotAt(width, height, mouseX, mouseY);
        // If binding to the hotbar slot fails, handling continues as an ordinary drop at the same
        // position.
        if (hotbarSlot >= 0 && bindDraggedToHotbarSlot(hotbarSlot)) {
            return true;
        }

        // Hovered grid cells are shifted by half the dragged item's size, so the cell returned is
        // where the item's top-left would land while it is held by its centre. For a 3x2 item the
        // offsets are 1 and 1, so a cursor over cell (4,3) targets (3,2). With no dragged item the
        // offsets are 0.
        RigCell rigCell = hoverDetector.getHoveredRigCell(mouseX, mouseY, rightPanelScroll,
                draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0,
                draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0);
        int[] backpackCell = hoverDetector.getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll,
                draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0,
                draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0);
        PouchCell pouchCell = hoverDetector.getHoveredPouchCell(mouseX, mouseY, rightPanelScroll,
                draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0,
                draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0);
        // Pocket slots are hit-tested at the cursor itself, without the half-size shift used for
        // grid cells.
        int pocketSlot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);

        // These are the same half-size offsets passed to the hover detector above. The popup cells
        // must use the same offsets, or a popup and the panel under it would resolve the same
        // cursor position to different top-left cells.
        int centerOffX = draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0;
        int centerOffY = draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0;
        
        // An open container popup overrides the hovered cell of its zone
        var rigPopup = popupManager.findByZone(DragSource.RIG);
        if (rigPopup != null) {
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
            // Nested-container drags try targets in a fixed order: character slot, pocket slot,
            // rig, backpack, pouch, stash. Unused arguments are -1. When the target cell holds a
            // container, its top-left is sent in the last two coordinates instead of the cell
            // itself.
            CharacterSlot nestedTargetSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (nestedTargetSlot != null) {
                sendMoveFromNestedContainer("EQUIPMENT", -1, -1, -1, -1, nestedTargetSlot.type().name());
                // Every nested target clears both the drag and its host-zone state, so a later
                // drag does not reuse the old host zone.
                clearNestedDrag(); return true;
            }
            if (pocketSlot != -1) {
                sendMoveFromNestedContainer("POCKET", pocketSlot, -1, -1, -1);
                clearNestedDrag(); return true;
            }
            if (rigCell != null) {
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
            // The stash grid starts at screen (605, 50) with 30-pixel cells, and 935 - 605 = 330
            // pixels gives 11 columns. A nested drag released anywhere else is cancelled.
            if (mouseX >= 605 && mouseX < 935 && mouseY >= 50 && mouseY < 50 + getStashViewportHeight()) {
                // Screen-to-cell example: mouseX 700, mouseY 140 and stashScroll 2 give column
                // (700-605)/30 = 3 and row (140-50)/30 + 2 = 5.
                int stashGx = (int) (mouseX - 605) / 30;
                int stashGy = (int) (mouseY - 50) / 30 + stashScroll;
                PlacedItem nested = ClientPlayerData.getStash().getStash().getItemAt(stashGx, stashGy);
                if (nested != null && GroundContainerUtil.isContainer(nested.getItem().getStack()))
                    sendMoveFromNestedContainer("STASH", -1, -1, nested.getGridX(), nested.getGridY());
                else sendMoveFromNestedContainer("STASH", stashGx, stashGy, -1, -1);
                clearNestedDrag(); return true;
            }
            // A release outside every known zone cancels the nested drag instead of falling
            // through to the branches below.
            clearNestedDrag();
            return true;
        }

        // === MAGAZINE LOAD-ON-DROP ===
        // Dropping compatible ammo onto an M9A3 magazine in stash/rig/backpack/pouch/pocket loads it.
        if (M9A3Mag17Item.isCompatibleAmmo(draggedItem.getItem().getStack())) {
            PlacedItem magTarget = null;
            // magSrc is a plain integer code read by the LoadMagPacket receiver, unlike ammoSrc,
            // which is a DragSource ordinal. Changing either encoding means changing that receiver
            // too. A pocket target keeps magGx and magGy at 0 and uses magPocket instead.
            int magSrc = -1, magGx = 0, magGy = 0, magPocket = -1;
            // The magazine target is searched in a fixed order: stash, rig, backpack, pouch,
            // pocket. The first hovered M9A3 magazine wins, even if a later zone also has one
            // under the cursor.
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
            if (magTarget == null) {
                int ps = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
                if (ps != -1) {
                    PlacedItem pocketMag = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
                    if (pocketMag != null && pocketMag.getItem().getStack().getItem() instanceof M9A3Mag17Item) {
                        magTarget = pocketMag; magSrc = 4; magPocket = ps;
                    }
                }
            }
            // If no hovered magazine accepts this ammo, the drop is not consumed. It falls through
            // to the mod, reload and ordinary move handling below.
            if (magTarget != null && M9A3Mag17Item.isCompatibleAmmoForMagazine(magTarget.getItem().getStack(), draggedItem.getItem().getStack())) {
                int ammoSrc = dragSource.ordinal();
                // Ammo dragged from the stash is addressed by the cell where the drag started, not
                // by the item's current grid position. Other sources use the item's own position,
                // and pocket sources use the pocket slot instead.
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
            int modGx = dragSource == DragSource.STASH ? dragStartX : draggedItem.getGridX();
            int modGy = dragSource == DragSource.STASH ? dragStartY : draggedItem.getGridY();
            int modPocket = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
            ItemStack modStack = draggedItem.getItem().getStack();

            // An equipped weapon under the cursor is tried before any grid weapon. Its packet
            // names the equipment slot type and sends 0/0/-1 grid coordinates, while grid targets
            // send a null slot type. BlockPos.ZERO fills the world-position fields in both cases.
            CharacterSlot hoveredWeapon = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (hoveredWeapon != null) {
                EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(hoveredWeapon.type());
                if (weaponSlotData != null && !weaponSlotData.isEmpty() && canInstallModOn(weaponSlotData.getItem().getItem().getStack(), modStack)) {
                    ModInstallTarget target = ModInstallTarget.resolve(weaponSlotData.getItem().getItem().getStack(), modStack);
                    PacketDistributor.sendToServer(new WeaponModSlotPacket(WeaponModSlotPacket.Action.INSTALL, target.modSlot(), DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO, hoveredWeapon.type(), dragSource, modGx, modGy, modPocket, BlockPos.ZERO, target.hostModSlot()));
                    draggedItem = null; dragSource = null; return true;
                }
            }

            PlacedItem weaponTarget = null;
            DragSource weaponSrc = null;
            int weaponGx = 0, weaponGy = 0, weaponPocket = -1;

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
            if (weaponTarget != null) {
                // ModInstallTarget chooses both the mod slot and the host mod slot on the weapon.
                // The same resolve call is used for equipped and grid weapons, so both install
                // paths stay consistent.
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
            int magGx = dragSource == DragSource.STASH ? dragStartX : draggedItem.getGridX();
            int magGy = dragSource == DragSource.STASH ? dragStartY : draggedItem.getGridY();
            int magPocket = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;

            // Only ON_SLING, HOLSTER, ON_BACK and SCABBARD count as reloadable equipped slots. A
            // magazine dropped on any other character slot skips this branch and is treated as an
            // ordinary drop further down.
            CharacterSlot hoveredWeapon = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            if (hoveredWeapon != null) {
                EquipmentSlotType weaponType = hoveredWeapon.type();
                if (weaponType == EquipmentSlotType.ON_SLING || weaponType == EquipmentSlotType.HOLSTER
                        || weaponType == EquipmentSlotType.ON_BACK || weaponType == EquipmentSlotType.SCABBARD) {
                    EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(weaponType);
                    if (weaponSlotData != null && !weaponSlotData.isEmpty() && canReloadWith(weaponSlotData.getItem().getItem().getStack(), draggedItem.getItem().getStack())) {
                        // The client reload animation starts before the packet is sent. The
                        // equipped case passes the slot type, and the grid case below passes null
                        // because no equipped slot is involved.
                        ClientFirearmHandler.triggerReloadWithMag(weaponType);
                        PacketDistributor.sendToServer(new ReloadWithMagPacket(dragSource, magGx, magGy, magPocket, weaponType));
                        draggedItem = null; dragSource = null; return true;
                    }
                }
            }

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
                ClientFirearmHandler.triggerReloadWithMag(null);
                PacketDistributor.sendToServer(new ReloadWithMagPacket(dragSource, magGx, magGy, magPocket, weaponSrc, weaponGx, weaponGy, weaponPocket, null));
                draggedItem = null; dragSource = null; return true;
            }
        }

        // Character slot under the cursor, if any
        CharacterSlot slot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);

        // === POCKET DRAGS ===
        if (dragSource == DragSource.POCKET) {
            if (splitMode) {
                // A release within 6 pixels of the press on both axes counts as a click. In split
                // mode a click quick-moves the whole item rather than splitting it.
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6 && Math.abs(mouseY - splitDragStartScreenY) < 6;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.POCKET, 0, 0, draggedPocketSlot);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                // Splitting needs more than one unit. The new stack gets half, rounded down: with
                // max 7 the split starts at 3. Math.max keeps it at least 1.
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    // A pocket-to-pocket split needs a different, empty pocket slot, because a
                    // pocket holds a single item.
                    if (pocketSlot != -1 && pocketSlot != draggedPocketSlot
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.POCKET,
                                draggedPocketSlot, 0, 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        // canPlace, not canPlaceIgnoring, is used because the source item is in
                        // the pocket and does not occupy any rig cell that would need to be
                        // ignored.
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
                    // Split targets in the stash subtract the grab offset, so the new stack lands
                    // where the item's top-left would be drawn. The plain pocket-to-stash move
                    // further down uses the cursor cell without the offset.
                    int gridX = (int) (mouseX - 605) / 30 - dragOffsetX;
                    int gridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
                    GridInventory stash = ClientPlayerData.getStash().getStash();
                    if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.STASH,
                                draggedPocketSlot, 0, gridX, gridY, -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                // A split-mode release that matches no valid target still ends the drag. Split
                // mode never falls through to an ordinary move.
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }

            // When the item cannot be equipped in the hovered slot, it is first offered to the
            // container that slot holds. Only if that auto-place fails is the equip request sent
            // anyway, and the server decides the outcome.
            if (slot != null && !isValidEquipSwap(slot, draggedItem) && autoPlaceFromPocket(slot.type(), draggedPocketSlot, draggedItem)) {
                draggedItem = null; dragSource = null; return true;
            }
            if (slot != null) {
                PacketDistributor.sendToServer(new MovePocketToEquipPacket(draggedPocketSlot, slot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on another pocket slot — reorder
            if (pocketSlot != -1) {
                // Dropping on another pocket slot reorders the pockets. The server handles whether
                // the slots swap or the move is refused.
                PacketDistributor.sendToServer(new MoveInsidePocketPacket(draggedPocketSlot, pocketSlot));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Check if dropping onto a container inside RIG
            if (rigCell != null) {
                // Dropping onto a container item inside a grid nests the item into that container.
                // This check must come before the plain grid moves, or the item would be placed on
                // top of the container's cell.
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
                PacketDistributor.sendToServer(new MovePocketToRigPacket(draggedPocketSlot, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on backpack grid — move to backpack
            if (backpackCell != null) {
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
                PacketDistributor.sendToServer(new MoveFromPocketPacket(draggedPocketSlot, gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
        }

        // === STASH ITEM DRAGS ===
        if (dragSource == DragSource.STASH) {
            // Equip or auto-place if dropped over a slot
            if (slot != null) {
                // A stash item over a character slot is equipped first. Only when equipping fails
                // is it auto-placed into the container shown in that slot, using the stash cell
                // where the drag began.
                if (equipmentHandler.equip(slot, draggedItem)) {
                    draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                    return true;
                }
                if (autoPlaceInContainerIcon(slot.type(), dragStartX, dragStartY, draggedItem)) {
                    draggedItem = null; dragSource = null; return true;
                }
            }

            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6 && Math.abs(mouseY - splitDragStartScreenY) < 6;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.STASH, dragStartX, dragStartY, -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                // The stash split chain is an if/else-if ladder. Only the first hovered zone in
                // rig, backpack, pocket, pouch order is tried, and a failed fit there does not
                // fall back to the next zone.
                if (max > 1) {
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
                        // A pocket split target must both accept the item's size and be empty.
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
                        int gridX = (int) (mouseX - 605) / 30 - dragOffsetX;
                        int gridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
                        // Stash-to-stash splits go through the split handler, which can adjust the
                        // source, target and amount. A null result means no valid split.
                        SplitResult result = splitHandler.handleSplit(draggedItem, dragStartX, dragStartY, gridX, gridY, max);
                        if (result != null) {
                            split.begin(draggedItem, StashSplitState.SplitTarget.STASH, StashSplitState.SplitTarget.STASH,
                                    result.sourceX(), result.sourceY(), result.targetX(), result.targetY(), -1, result.amount());
                            draggedItem = null; dragSource = null; splitMode = false; return true;
                        }
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }

            // Check if dropping onto a container inside RIG
            if (rigCell != null) {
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
                // handleRigDrop can refuse the drop. In that case handling continues with the
                // backpack, pocket and later checks.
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
                // A stash item on a pocket slot is sent without a client-side size check. The
                // server decides whether it fits.
                PacketDistributor.sendToServer(new MoveToPocketPacket(dragStartX, dragStartY, pocketSlot));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pouch — move to pouch
            if (pouchCell != null) {
                GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                // A stash-to-pouch move needs a client-side fit at the hovered cell.
                if (pouchInv != null && pouchInv.canPlace(draggedItem.getItem(), pouchCell.x(), pouchCell.y())) {
                    PacketDistributor.sendToServer(new MoveToPouchPacket(dragStartX, dragStartY, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Equip into an empty weapon slot (SLING, HOLSTER, ON_BACK)
            CharacterSlot hoveredWeaponSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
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
            int containerGridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
            GridInventory stashInv = ClientPlayerData.getStash().getStash();
            PlacedItem containerItem = stashInv.getItemAt(containerGridX, containerGridY);

            // The dragged item is excluded, so a container dropped over its own footprint is moved
            // instead of being nested into itself.
            if (containerItem != null && containerItem != draggedItem && GroundContainerUtil.isContainer(containerItem.getItem().getStack())) {
                PacketDistributor.sendToServer(new MoveStashItemIntoContainerPacket(
                        dragStartX, dragStartY, "STASH", containerItem.getGridX(), containerItem.getGridY(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // A merge with a stack under the cursor is tried before a move. A move onto a
            // compatible stack would otherwise not combine them.
            if (dragHandler.handleMerge(draggedItem, dragStartX, dragStartY, dragOffsetX, dragOffsetY, stashScroll, 605, 50, 30, mouseX, mouseY)) {
                draggedItem = null; dragSource = null; return true;
            }
            if (dragHandler.handleMove(dragSource, draggedEquipmentSlot, draggedItem, dragStartX, dragStartY, dragOffsetX, dragOffsetY, stashScroll, 605, 50, 30, mouseX, mouseY)) {
                draggedItem = null; dragSource = null; return true;
            }
        }

        // === EQUIPPED WEAPON SWAPS ===
        if (dragSource == DragSource.EQUIPMENT && draggedEquipmentSlot != null && 
            draggedEquipmentSlot.getCategory() == EquipmentSlotType.Category.WEAPON) {
            
            // Check if dropping onto a weapon slot
            CharacterSlot hoveredWeaponSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            // Weapons swap only between two different weapon-category slots. Dropping a weapon
            // back on its own slot falls through to the handling below.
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
            CharacterSlot hoveredContainerSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
            // An equipped item dropped on a slot it cannot take is offered to that slot's
            // container first, as with the other sources.
            if (hoveredContainerSlot != null && !isValidEquipSwap(hoveredContainerSlot, draggedItem)
                    && autoPlaceFromEquip(draggedEquipmentSlot, hoveredContainerSlot.type(), draggedItem)) {
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null; return true;
            }
        }

        // Check if dropping onto a container inside RIG
        if (dragSource == DragSource.EQUIPMENT && rigCell != null) {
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
            PacketDistributor.sendToServer(new MoveEquipToRigPacket(draggedEquipmentSlot, rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        // Unequip onto backpack grid — but not backpack dropping into itself
        if (dragSource == DragSource.EQUIPMENT && backpackCell != null && draggedEquipmentSlot != EquipmentSlotType.BACKPACK) {
            // Backpack unequip is sent without a client fit check, unlike the rig path above.
            PacketDistributor.sendToServer(new MoveEquipToBackpackPacket(draggedEquipmentSlot, backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        // Unequip onto pocket slot
        if (dragSource == DragSource.EQUIPMENT && pocketSlot != -1) {
            PacketDistributor.sendToServer(new MoveEquipToPocketPacket(draggedEquipmentSlot, pocketSlot));
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        // Unequip onto pouch grid — but not pouch dropping into itself
        if (dragSource == DragSource.EQUIPMENT && pouchCell != null && draggedEquipmentSlot != EquipmentSlotType.POUCH) {
            PacketDistributor.sendToServer(new MoveEquipToPouchPacket(draggedEquipmentSlot, pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
            draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
            return true;
        }

        if (dragSource == DragSource.EQUIPMENT) {
            // Unequip to stash at drop position
            int gridX = (int) (mouseX - 605) / 30;
            int gridY = (int) (mouseY - 50) / 30 + stashScroll;
            GridInventory stash = ClientPlayerData.getStash().getStash();
            PlacedItem stashContainer = stash.getItemAt(gridX, gridY);
            if (stashContainer != null && GroundContainerUtil.isContainer(stashContainer.getItem().getStack())) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "STASH", stashContainer.getGridX(), stashContainer.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
            // The client places the item in its stash copy and empties the equipment slot before
            // the server confirms. The packet carries the same cell and rotation, so both sides
            // end in the same state.
            if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                draggedItem.setGridPosition(gridX, gridY);
                stash.placeItem(draggedItem);
                ClientPlayerData.getCharacter().getSlot(draggedEquipmentSlot).setItem(null);
                PacketDistributor.sendToServer(new UnequipItemPacket(draggedEquipmentSlot, gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null; draggedEquipmentSlot = null;
                return true;
            }
            // Weapon slots fall back to the first free spot in the stash
            if (draggedEquipmentSlot == EquipmentSlotType.ON_SLING || draggedEquipmentSlot == EquipmentSlotType.HOLSTER
                || draggedEquipmentSlot == EquipmentSlotType.ON_BACK) {
                // 11 matches the stash width used for cursor hit-testing, 330 pixels divided by
                // 30.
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
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6 && Math.abs(mouseY - splitDragStartScreenY) < 6;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.RIG, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (rigCell != null) {
                        GridInventory rigInv = hoverDetector.getRigInventoryClient();
                        // canPlaceIgnoring with the dragged item itself lets a split land on cells
                        // that overlap the source stack's own footprint inside the rig.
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
                    int gridX = (int) (mouseX - 605) / 30 - dragOffsetX;
                    int gridY = (int) (mouseY - 50) / 30 - dragOffsetY + stashScroll;
                    GridInventory stash = ClientPlayerData.getStash().getStash();
                    if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                        split.begin(draggedItem, StashSplitState.SplitTarget.RIG, StashSplitState.SplitTarget.STASH,
                                draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, -1, Math.max(1, max / 2));
                        draggedItem = null; dragSource = null; splitMode = false; return true;
                    }
                }
                draggedItem = null; dragSource = null; splitMode = false; return true;
            }

            // When the item cannot go into the hovered slot, placing it into that slot's container
            // is tried first. Otherwise the equip request goes to the server unchecked.
            if (slot != null && !isValidEquipSwap(slot, draggedItem)
                    && autoPlaceFromRig(draggedItem.getGridX(), draggedItem.getGridY(), slot.type(), draggedItem)) {
                draggedItem = null; dragSource = null; return true;
            }

            // Drop on character slot
            if (slot != null) {
                PacketDistributor.sendToServer(new MoveRigToEquipPacket(draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Check if dropping onto a container inside RIG
            if (rigCell != null) {
                PlacedItem nested = getNestedContainerAt("RIG", rigCell.x(), rigCell.y());
                // A container is never nested into itself. The hovered container must sit at a
                // different top-left than the dragged item.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Move within the rig
            if (rigCell != null && InventoryUtils.fitsInRig(rigCell.x(), rigCell.y(), draggedItem)) {
                // A move within the rig is sent only if the item fits at the target cell according
                // to the client's rig check.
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
                PacketDistributor.sendToServer(new MoveRigToBackpackPacket(draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pocket slot — rig item to pocket
            if (pocketSlot != -1) {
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
            // Rig-to-stash is allowed when the cell is free or when the stacks under it can merge.
            // Otherwise the drop falls through and is cleared.
            if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null) || (stashTarget != null && InventoryUtils.canMerge(draggedItem.getItem().getStack(), stashTarget.getItem().getStack()))) {
                PacketDistributor.sendToServer(new MoveFromRigPacket(draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
        }

        // === BACKPACK ITEM DRAGS ===
        if (dragSource == DragSource.BACKPACK) {
            // Backpack split-mode handling mirrors the rig branch: a click quick-moves, and a real
            // drag starts a split.
            if (splitMode) {
                // Click without real drag → quick-move
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6
                        && Math.abs(mouseY - splitDragStartScreenY) < 6;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.BACKPACK, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }

                // If still holding split while dropping on a grid, create a split instead of moving the full item.
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    // Backpack splits try the backpack first, then rig, pocket, pouch and stash.
                    // Unlike the stash chain, each failed zone falls through to the next.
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

            if (slot != null && !isValidEquipSwap(slot, draggedItem)
                    && autoPlaceFromBackpack(draggedItem.getGridX(), draggedItem.getGridY(), slot.type(), draggedItem)) {
                draggedItem = null; dragSource = null; return true;
            }

            // Drop on character slot
            if (slot != null) {
                PacketDistributor.sendToServer(new MoveBackpackToEquipPacket(draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Check if dropping onto a container inside BACKPACK
            if (backpackCell != null) {
                PlacedItem nested = getNestedContainerAt("BACKPACK", backpackCell[0], backpackCell[1]);
                // This excludes the dragged item's own cell, so a container in the backpack cannot
                // be nested into itself.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }

            // Drop inside backpack
            if (backpackCell != null) {
                // Any other backpack cell is sent as an internal move without a client fit check.
                PacketDistributor.sendToServer(new MoveInsideBackpackPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), backpackCell[0], backpackCell[1], draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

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
                PacketDistributor.sendToServer(new MoveBackpackToRigPacket(draggedItem.getGridX(), draggedItem.getGridY(), rigCell.x(), rigCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pocket slot
            if (pocketSlot != -1) {
                PacketDistributor.sendToServer(new MoveBackpackToPocketPacket(draggedItem.getGridX(), draggedItem.getGridY(), pocketSlot));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on pouch grid
            if (pouchCell != null) {
                PacketDistributor.sendToServer(new MoveBackpackToPouchPacket(draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Drop on stash — check for container
            int gridX = (int) (mouseX - 605) / 30;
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
            // Backpack-to-stash uses the same rule as rig-to-stash: a free cell or a mergeable
            // stack.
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
                draggedItem = null; dragSource = null;
                return true;
            }
            if (slot != null) {
                PacketDistributor.sendToServer(new MovePouchToEquipPacket(draggedItem.getGridX(), draggedItem.getGridY(), slot.type()));
                draggedItem = null; dragSource = null;
                return true;
            }

            // Split from pouch
            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6 && Math.abs(mouseY - splitDragStartScreenY) < 6;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.POUCH, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null; dragSource = null; splitMode = false; return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    if (pouchCell != null) {
                        GridInventory pouchInv = hoverDetector.getPouchInventoryClient();
                        // Pouch-to-pouch splits ignore the source stack's own cells, the same as
                        // rig-to-rig splits.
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
                // A pouch container cannot be nested into itself. The hovered container must be at
                // a different top-left.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "POUCH", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null; dragSource = null;
                    return true;
                }
            }
            
            // Drop inside pouch
            if (pouchCell != null) {
                PacketDistributor.sendToServer(new MoveInsidePouchPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), pouchCell.x(), pouchCell.y(), draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
            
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
            int gridY = (int) (mouseY - 50) / 30 + stashScroll;
            GridInventory stash = ClientPlayerData.getStash().getStash();
            PlacedItem stashContainer = stash.getItemAt(gridX, gridY);
            if (stashContainer != null && GroundContainerUtil.isContainer(stashContainer.getItem().getStack())) {
                PacketDistributor.sendToServer(new MovePouchItemIntoContainerPacket(
                        draggedItem.getGridX(), draggedItem.getGridY(), "STASH", stashContainer.getGridX(), stashContainer.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null; dragSource = null;
                return true;
            }
            // Pouch-to-stash needs a free cell. There is no merge check here as there is for rig
            // and backpack.
            if (stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, null)) {
                PacketDistributor.sendToServer(new MoveFromPouchPacket(draggedItem.getGridX(), draggedItem.getGridY(), gridX, gridY, draggedItem.getItem().isRotated()));
                draggedItem = null; dragSource = null;
                return true;
            }
        }

        // Clear everything
        draggedItem = null; dragSource = null; draggedEquipmentSlot = null;

        return true;
    }

}
