package syvilor.gui.playerinventory;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.gui.stash.ContainerDropHelper;
import syvilor.gui.stash.InventoryUtils;
import syvilor.gui.stash.StashHoverDetector;
import syvilor.gui.stash.StashSplitState;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.pouch.PouchCell;
import syvilor.items.equipment.rigs.RigCell;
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
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Player Inventory screen — drag-and-drop grid UI over equipment slots, pockets, rig, backpack
 * and pouch.
 */
public class PlayerInventoryScreen extends AbstractContainerScreen<StashMenu>
implements PreviewDragProvider {

    // ==================== Drag & Split State ====================

    protected PlacedItem draggedItem;             // Item currently being dragged
    protected boolean splitMode = false;          // True when the current drag splits a stack
    private double splitDragStartScreenX, splitDragStartScreenY; // used to tell a click from a drag
    /**
     * Holds -1 when the drag didn't start in the pockets.
     */
    protected int draggedPocketSlot = -1;          // Pocket slot index if dragging from pockets
    protected final StashSplitState split = new StashSplitState();

    // Hover detection and hit-testing
    protected StashHoverDetector hoverDetector;


    protected EquipmentSlotType draggedEquipmentSlot;   // Which equipment slot the currently dragged item came from.

    /**
     * Tracks the logical origin of the current drag; cleared on drop.
     * Determines which branch in {@link #handleZoneDrop} to enter.
     */
    protected DragSource dragSource;

    /**
     * Host zone of the nested container the dragged item came from.
     */
    protected DragSource draggedNestedHostZone;

    /** Handle a drop with the mouse over the inventory zones. */
    private boolean handleZoneDrop(double mouseX, double mouseY, int button,
                                    RigCell rigCell, int[] backpackCell, PouchCell pouchCell,
                                    int pocketSlot, CharacterSlot slot) {
        // dragSource acts as a guard — each branch checks its own source. The cleanup
        // at the bottom covers drops that no branch handled.

        // --- POCKET source drops (hold or split) ---
        if (dragSource == DragSource.POCKET) {
            if (splitMode) {
                // A release within 6 pixels of the press on both axes counts as a click, not a
                // drag. Moving 4 right and 5 down is a click, but moving 6 right is a drag. A
                // click hands the stack to handleQuickMove and opens no split.
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6
                        && Math.abs(mouseY - splitDragStartScreenY) < 6;

                if (isClick) {
                    // A pocket source has no grid cell, so 0, 0 is passed and the slot index
                    // identifies the stack.
                    handleQuickMove(draggedItem, DragSource.POCKET, 0, 0, draggedPocketSlot);
                    draggedItem = null;
                    dragSource = null;
                    splitMode = false;
                    return true;
                }

                // Every split target needs max > 1, so a stack whose maximum is 1 or less never
                // opens a split and falls to the cancel below. The starting amount is half,
                // rounded down: 7 gives 3, 2 gives 1.
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
                    // A pocket-to-pocket split needs a different slot that is empty on the client.
                    // Dropping back on the source slot falls through to the grid checks and then
                    // to the cancel.
                    if (pocketSlot != -1 && pocketSlot != draggedPocketSlot
                            && ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot) == null) {
                        // The begin arguments run: source zone, target zone, source x, source y,
                        // target x, target y, target pocket slot, starting amount. For a pocket
                        // source the pocket slot index goes in the source-x position with 0 as y.
                        // Grid targets pass -1 as the pocket slot.
                        split.begin(draggedItem,
                                StashSplitState.SplitTarget.POCKET, StashSplitState.SplitTarget.POCKET,
                                draggedPocketSlot, 0, 0, 0, pocketSlot, Math.max(1, max / 2));
                        draggedItem = null;
                        dragSource = null;
                        splitMode = false;
                        return true;
                    }
                    // Grid split targets are tested against the client copy of the grid. A null
                    // inventory or a failed canPlace moves on to the next zone.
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
                // No split target accepted the stack, so the split is cancelled and nothing is
                // sent. Returning true still marks the release as consumed.
                draggedItem = null;
                dragSource = null;
                splitMode = false;
                return true;
            }

            // POCKET source, normal drag
            if (slot != null && !ContainerDropHelper.isValidEquipSwap(slot, draggedItem)
                    && ContainerDropHelper.autoPlaceFromPocket(slot.type(), draggedPocketSlot, draggedItem)) {
                // autoPlaceFromPocket returned true for an item that isn't a valid swap into this
                // slot, so no equip packet is sent.
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // Reached when the item is a valid swap for this slot, or when autoPlaceFromPocket
            // returned false. The equip packet goes out in both cases.
            if (slot != null) {
                PacketDistributor.sendToServer(new MovePocketToEquipPacket(draggedPocketSlot, slot.type()));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // No emptiness or self check is made here. The packet goes out even when pocketSlot
            // equals draggedPocketSlot.
            if (pocketSlot != -1) {
                PacketDistributor.sendToServer(new MoveInsidePocketPacket(draggedPocketSlot, pocketSlot));
                draggedItem = null;
                dragSource = null;
                return true;
            }
            // The nested-container checks run before the plain grid moves. A drop on a cell that
            // holds a container sends the item into that container, not onto the host grid. The
            // container is addressed by its own origin cell, not by the hovered cell.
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
            // Only the rig move is pre-checked with fitsInRig. If the fit fails, the drop goes on
            // to the backpack and pouch checks. The backpack and pouch moves send without a
            // client-side fit check.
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
        if (dragSource == DragSource.EQUIPMENT && rigCell != null) {
            // These nested checks run for every equipment slot, including the one whose grid is
            // being hovered. The slot exclusions further down apply only to the plain grid moves.
            PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
            if (nested != null) {
                PacketDistributor.sendToServer(new MoveEquipItemIntoContainerPacket(
                        draggedEquipmentSlot, "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                draggedItem = null;
                dragSource = null;
                // Equipment drags also reset draggedEquipmentSlot, so the next drag doesn't carry
                // a stale slot.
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

        // A failed fitsInRig falls through to the backpack, pocket and pouch checks rather than
        // cancelling.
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
        // The pocket move is sent without a fit or emptiness check.
        if (dragSource == DragSource.EQUIPMENT && pocketSlot != -1) {
            PacketDistributor.sendToServer(new MoveEquipToPocketPacket(draggedEquipmentSlot, pocketSlot));
            draggedItem = null;
            dragSource = null;
            draggedEquipmentSlot = null;
            return true;
        }
        // This is the same self-exclusion as for the rig and backpack: an equipped pouch is not
        // moved into its own grid.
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
            // The equipment slot is passed by its enum name. -1 fills every coordinate that
            // doesn't apply to the chosen target.
            if (slot != null) {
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
                // When the hovered cell holds a nested container, its origin goes in the fourth
                // and fifth arguments with -1 for the cell. Otherwise the hovered cell goes in the
                // second and third with -1 for the container.
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "RIG", rigCell.x(), rigCell.y());
                if (nested != null) {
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
            // Nothing is sent for a release outside every target zone.
            dragSource = null;
            return true;
        }

        if (dragSource == DragSource.RIG) {

            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6 && Math.abs(mouseY - splitDragStartScreenY) < 6;
                if (isClick) {
                    // Grid sources pass the item's origin cell to handleQuickMove with -1 as the
                    // pocket slot. The pocket source passes 0, 0 and its slot index.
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
                        // A rig-to-rig split tests with canPlaceIgnoring on the dragged item, so
                        // the stack's current cells don't block a target that overlaps them.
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
                    // A pocket split target must both accept the item through
                    // PocketInventory.fitsIn and be empty on the client.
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

            // As with pockets, auto-place is tried only when the item isn't a valid swap for the
            // slot. If it returns false, the equip packet below is sent anyway.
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
                // The second condition skips the container that is the dragged item itself,
                // compared by origin cell, so a container is never sent into itself. That case
                // goes on to the plain rig move below.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MoveRigItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "RIG", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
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
        if (dragSource == DragSource.BACKPACK) {

            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6 && Math.abs(mouseY - splitDragStartScreenY) < 6;
                if (isClick) {
                    handleQuickMove(draggedItem, DragSource.BACKPACK, draggedItem.getGridX(), draggedItem.getGridY(), -1);
                    draggedItem = null;
                    dragSource = null;
                    splitMode = false;
                    return true;
                }
                int max = split.getMaxAmountFor(draggedItem);
                if (max > 1) {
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
                PlacedItem nested = ContainerDropHelper.getNestedContainerAt(hoverDetector, "BACKPACK", backpackCell[0], backpackCell[1]);
                // The same self-origin check as in the rig keeps a backpack-held container from
                // being dropped into itself.
                if (nested != null && (nested.getGridX() != draggedItem.getGridX() || nested.getGridY() != draggedItem.getGridY())) {
                    PacketDistributor.sendToServer(new MoveBackpackItemIntoContainerPacket(
                            draggedItem.getGridX(), draggedItem.getGridY(), "BACKPACK", nested.getGridX(), nested.getGridY(), draggedItem.getItem().isRotated(), -1, BlockPos.ZERO));
                    draggedItem = null;
                    dragSource = null;
                    return true;
                }
            }
            // The backpack move sends no client-side fit check, unlike the rig move, which needs
            // fitsInRig.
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
        if (dragSource == DragSource.POUCH) {

            if (splitMode) {
                boolean isClick = Math.abs(mouseX - splitDragStartScreenX) < 6 && Math.abs(mouseY - splitDragStartScreenY) < 6;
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
                        // Like the rig-to-rig split, a pouch-to-pouch split ignores the dragged
                        // stack's own cells when testing the target.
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
                // The same self-origin check as in the rig keeps a pouch-held container from being
                // dropped into itself.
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
            // The rig move still needs fitsInRig. A failed fit goes on to the backpack and pocket
            // checks.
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
        // Reached when the source branch found no target, when dragSource is null or an unhandled
        // value, or for a NESTED_CONTAINER drag without a host zone. An EQUIPMENT drag dropped on
        // an equipment slot also lands here, because no equipment branch tests slot. splitMode
        // isn't reset here, since every split path clears it and returns earlier. Every path of
        // this method returns true.
        dragSource = null;
        draggedEquipmentSlot = null;
        return true;
    }

}
