package syvilor.gui.stash;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.discovery.ClientItemDiscovery;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.drag.HandleRigDrop;
import syvilor.gui.stash.drag.StashEquipmentHandler;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.network.eating.CancelEatingPacket;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacket;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacket;
import syvilor.network.equipment.backpack.MoveFromBackpackPacket;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacket;
import syvilor.network.equipment.pocket.MoveFromPocketPacket;
import syvilor.network.equipment.pocket.MoveToPocketPacket;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacket;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacket;
import syvilor.network.equipment.pouch.MoveFromPouchPacket;
import syvilor.network.equipment.pouch.MovePocketToPouchPacket;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacket;
import syvilor.network.equipment.pouch.MovePouchToRigPacket;
import syvilor.network.equipment.pouch.MoveRigToPouchPacket;
import syvilor.network.equipment.pouch.MoveToPouchPacket;
import syvilor.network.equipment.rig.MoveEquipToRigPacket;
import syvilor.network.equipment.rig.MoveFromRigPacket;
import syvilor.network.equipment.rig.MovePocketToRigPacket;
import syvilor.network.equipment.rig.MoveRigToBackpackPacket;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * StashScreen - Main container inventory screen
 * Uses 30px cells and 11 stash grid columns.
 */
public class StashScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider, PreviewStashDropProvider {
    
    // ===== Stash State =====
    private int stashScroll = 0;
    
    // ===== Input State =====
    // Drag-and-drop state
    private PlacedItem draggedItem = null;
    /**
     * Static, so the right-panel scroll is shared by every StashScreen instance and keeps its
     * value after the screen is closed and reopened.
     */
    private static int rightPanelScroll = 0; // Shared scroll for the right panel
    // Pocket-specific state
    private int draggedPocketSlot = -1;  // Track which pocket we're dragging from
    
    // ===== Helpers (delegate to focused classes) =====
    private final HandleRigDrop handleRigDrop = new HandleRigDrop();
    private final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();
    private StashHoverDetector hoverDetector;
    private EquipmentSlotType draggedEquipmentSlot = null;
    private DragSource dragSource;
    private TaskBoardRenderer taskBoard;
    private HubSkillsPanel skillsPanel;
    
    /**
     * Returns the container item at ({@code x}, {@code y}) inside the client grid of
     * {@code hostZone} (RIG, BACKPACK or POUCH), or null if there is none.
     */
    private PlacedItem getNestedContainerAt(String hostZone, int x, int y) {
        // Zone names are matched exactly. Any other string, or a host container that is not
        // currently open on the client, yields null.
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
        // Only items whose stack is a container are returned, so ordinary items at that cell also
        // give null.
        return (item != null && GroundContainerUtil.isContainer(item.getItem().getStack()))
                ? item
                : null;
    }

    // ==================== SHARED AUTO-PLACE METHODS ====================
    // Target position -1,-1 lets the server pick the spot in the worn container

    private boolean autoPlaceFromPocket(EquipmentSlotType targetSlotType, int pocketSlotIdx, PlacedItem item) {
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
        // The source slot is excluded from the matching target so a worn container is never
        // auto-placed into itself.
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

    /**
     * The rig is the source here, so only backpack and pouch are possible targets.
     */
    private boolean autoPlaceFromRig(int rigX, int rigY, EquipmentSlotType targetSlotType, PlacedItem item) {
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

    /**
     * The backpack is the source here, so only rig and pouch are possible targets.
     */
    private boolean autoPlaceFromBackpack(int backpackX, int backpackY, EquipmentSlotType targetSlotType, PlacedItem item) {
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

    /**
     * The pouch is the source here, so only rig and backpack are possible targets.
     */
    private boolean autoPlaceFromPouch(int pouchX, int pouchY, EquipmentSlotType targetSlotType, PlacedItem item) {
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
    
    private void handleQuickMoveEquip(PlacedItem se, EquipmentSlotType fromSlot) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        GridItem item = se.getItem();
        // 11 must match the stash column count used for layout and hit-testing elsewhere in this
        // screen.
        int[] spot = InventoryUtils.findFirstEmptySpotInStash(stash, item, 11, getTotalRows());
        // When the stash has no room, nothing changes on either side and no packet is sent.
        if (spot != null) {
            se.setGridPosition(spot[0], spot[1]);
            stash.placeItem(se);
            // Updates the client first: the item is placed in the client stash and the equipment
            // slot is cleared before the packet goes out. The screen therefore shows the result
            // without waiting for the server.
            ClientPlayerData.getCharacter().getSlot(fromSlot).setItem(null);
            PacketDistributor.sendToServer(
                new UnequipItemPacket(fromSlot, spot[0], spot[1], item.isRotated()), 
                new CustomPacketPayload[0]);
        }
    }
    
    // ========== LEFT-CLICK QUICK-MOVE (Shift+Left) ==========
    // Merge-first, then place-first logic
    
    private boolean handleQuickMove(PlacedItem sel, DragSource fromSource, int grabOffsetX, int grabOffsetY, int pocketSlot) {
        GridItem selected = sel.getItem();
        // Each source tries merge-first, then place-first in all valid destinations
        if (fromSource == DragSource.STASH) {
            // Candidate 1: Equip item directly to a compatible equipment slot
            if (sel.getItem().getStack().getItem() instanceof EquipmentItem equipItem) {
                // Slots are tried in CHARACTER_SLOTS order, and the first one equip accepts wins.
                List<CharacterSlot> matchedSlots = CHARACTER_SLOTS.stream()
                    .filter(s -> equipItem.isValidForSlot(s.type()))
                    .toList();
                for (CharacterSlot targetSlot : matchedSlots) {
                    if (equipmentHandler.equip(targetSlot, sel)) return true;
                }
            }
            // Candidate 2: Rig interior
            ClientPlayerData.getStash().getStash();
            GridInventory rigInv = hoverDetector.getRigInventoryClient();
            EquipmentSlotData rigSlotData = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
            // Skipped when no rig is worn or the client rig grid is not available.
            if (rigInv != null && rigSlotData != null && !rigSlotData.isEmpty()) {
                net.minecraft.world.item.ItemStack rigStack = rigSlotData.getItem().getItem().getStack();
                // The rig layout is needed for merge and spot search. A worn stack that is not a
                // RigItem skips the rig candidate entirely.
                if (rigStack.getItem() instanceof RigItem rig) {
                    // Merge first
                    PlacedItem mergeTarget = InventoryUtils.findMergeTargetInRig(rigInv, rig.getLayout(), selected);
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
                int mergeSlot = InventoryUtils.findMergeTargetSlot(ClientPlayerData.getCharacter().getPocketInventory(), sel);
                if (mergeSlot != -1) {
                    PacketDistributor.sendToServer(new MoveToPocketPacket(grabOffsetX, grabOffsetY, mergeSlot), new CustomPacketPayload[0]);
                    return true;
                } else {
                    // Scans pocket slots 0 to 3 and sends to the first empty one. If all are full,
                    // the pouch is tried next.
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
     * Left empty so the default container title and inventory labels are not drawn over the custom
     * layout.
     */
    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {}
    
    /**
     * Handle right-click on the item being eaten to cancel the consumption.
     */
    private boolean tryCancelEating(int mouseX, int mouseY) {
        PlacedItem hovered = null;
        DragSource hoveredSource = null;
        int hoveredPocket = -1;

        // Every zone is queried, and the first non-null result in the order stash, rig, backpack,
        // pocket, pouch is used.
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
            // Pockets are identified by slot index. For every other source hoveredPocket stays -1.
            hoveredPocket = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        } else if (pouchItem != null) {
            hovered = pouchItem;
            hoveredSource = DragSource.POUCH;
        }

        if (hovered == null || hoveredSource == null) {
            return false;
        }

        // Only the item currently being eaten can cancel, matched by source name, grid position
        // and pocket slot. Right-clicking any other item returns false so the click can be handled
        // elsewhere.
        boolean matches = ClientEatingState.isActiveItem(
            hoveredSource.name(),
            hovered.getGridX(),
            hovered.getGridY(),
            hoveredPocket
        );
        if (!matches) {
            return false;
        }

        // The client does not clear its own eating state here. It only asks the server to cancel.
        PacketDistributor.sendToServer(new CancelEatingPacket(), new CustomPacketPayload[0]);
        return true;
    }
    
    // ==================== DRAG PREVIEW (PreviewDragProvider) ====================

    @Override
    public PlacedItem previewDraggedItem() { return draggedItem; }

    @Override
    public ContextItemSource previewDraggedSource() {
        // No preview source exists unless both the item and its source are set.
        if (draggedItem == null || dragSource == null) return null;
        if (dragSource == DragSource.POCKET) {
            // Pocket and equipment drags are reported by slot rather than by grid position.
            return ContextItemSource.fromPocket(draggedPocketSlot);
        }
        if (dragSource == DragSource.EQUIPMENT) {
            return ContextItemSource.fromEquipment(draggedEquipmentSlot);
        }
        return ContextItemSource.fromGrid(dragSource, draggedItem.getGridX(), draggedItem.getGridY());
    }

    @Override
    public void previewClearDraggedItem() {
        // Resets every drag field together, with -1 as the "no pocket" value, so no stale slot
        // survives into the next drag.
        draggedItem = null;
        dragSource = null;
        draggedEquipmentSlot = null;
        draggedPocketSlot = -1;
    }

    @Override
    public ContextItemSource previewStashDropTarget(net.minecraft.world.item.ItemStack stack, double mx, double my) {
        if (stack == null || stack.isEmpty()) return null;
        // Derives the stash cell under the cursor and checks whether the stack fits there.
        double px = mx;
        double py = my;
        // Stash grid origin on screen; 11 columns of 30px cells
        int panelLocalX = 605;
        int panelLocalY = 50;
        // 330 is the stash width, 11 columns of 30px cells, so x from 605 up to 934 is inside and
        // 935 is outside.
        if (px < panelLocalX || px >= panelLocalX + 330) return null;
        if (py < panelLocalY || py >= panelLocalY + getStashViewportHeight()) return null;
        // Maps the cursor to a stash cell. The bounds checks above guarantee px is at least 605,
        // so the division never sees a negative value. For example, mx 700, my 110 and stashScroll
        // 2 give gridX (700-605)/30 = 3 and gridY (110-50)/30 + 2 = 4.
        int gridX = ((int) px - panelLocalX) / 30;
        // Adds stashScroll because the viewport shows rows starting at the scrolled offset, not at
        // row 0.
        int gridY = ((int) py - panelLocalY) / 30 + stashScroll;
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        // The probe always uses the registry's unrotated width and height, so a fit is tested only
        // in the default orientation.
        GridItem probe = new GridItem(stack, size.width(), size.height());
        // This only previews the drop. Nothing is placed, and a null return means the stack does
        // not fit at that cell.
        boolean fits = ClientPlayerData.getStash().getStash().canPlace(probe, gridX, gridY);
        return fits ? ContextItemSource.fromGrid(DragSource.STASH, gridX, gridY) : null;
    }

    /**
     * Created lazily on first use and then reused.
     */
    protected TaskBoardRenderer taskBoard() {
        if (taskBoard == null) {
            taskBoard = new TaskBoardRenderer();
        }
        return taskBoard;
    }

    protected HubSkillsPanel skillsPanel() {
        if (skillsPanel == null) {
            skillsPanel = new HubSkillsPanel();
            // The layout is computed from the current width and height each time the supplier is
            // called, so a resize is picked up.
            skillsPanel.initStandalone(() -> HubLayout.compute(width, height));
        }
        return skillsPanel;
    }

    @Override
    public void onClose() {
        // Any pending identify is cancelled before the screen closes.
        ClientItemDiscovery.cancelIdentify();
        super.onClose();
    }

}
