package syvilor.gui.playerinventory;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.discovery.ClientItemDiscovery;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.screen.hub.HubLayout;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.stash.InventoryUtils;
import syvilor.gui.stash.StashHoverDetector;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.eating.CancelEatingPacket;
import syvilor.network.equipment.backpack.MoveBackpackToPocketPacket;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacket;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacket;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacket;
import syvilor.network.equipment.pouch.MovePocketToPouchPacket;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacket;
import syvilor.network.equipment.pouch.MovePouchToPocketPacket;
import syvilor.network.equipment.pouch.MovePouchToRigPacket;
import syvilor.network.equipment.pouch.MoveRigToPouchPacket;
import syvilor.network.equipment.rig.MovePocketToRigPacket;
import syvilor.network.equipment.rig.MoveRigToBackpackPacket;
import syvilor.network.equipment.rig.MoveRigToPocketPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Inventory screen for the player: handles drag previews, in-raid quick moves between carried
 * containers, and cancelling of an active mag load or eating action.
 */
public class PlayerInventoryScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider {

    protected PlacedItem draggedItem;
    /**
     * Static, so the right panel's scroll offset is shared by every instance and survives closing
     * and reopening the screen.
     */
    protected static int rightPanelScroll = 0;
    /**
     * -1 means no pocket slot is being dragged; previewClearDraggedItem restores it.
     */
    protected int draggedPocketSlot = -1;
    protected StashHoverDetector hoverDetector;
    protected EquipmentSlotType draggedEquipmentSlot;

    // Tries rig, backpack, pockets and pouch in a fixed order per source and sends the matching move packet
    private boolean handleQuickMoveInRaid(PlacedItem item, DragSource source, int sourceX, int sourceY, int pocketSlotIdx) {
        // Each branch only sends a move packet. Local inventories are not changed here, and every
        // placement keeps the item's current rotation.
        GridItem gridItem = item.getItem();

        if (source == DragSource.POCKET) {
            // This inventory only gates the rig branch. The spot is searched in the inventory read
            // from the equipped rig stack, using the rig's layout.
            GridInventory rigInv = hoverDetector.getRigInventoryClient();
            if (rigInv != null) {
                EquipmentSlotData rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (rigSlot != null && !rigSlot.isEmpty()) {
                    ItemStack rigStack = rigSlot.getItem().getItem().getStack();
                    if (rigStack.getItem() instanceof RigItem rigItem) {
                        // Needs a loaded client level for its registry access.
                        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), minecraft.level.registryAccess());
                        int[] spot = InventoryUtils.findSpotInRig(inv, rigItem.getLayout(), gridItem);
                        if (spot != null) {
                            PacketDistributor.sendToServer(new MovePocketToRigPacket(pocketSlotIdx, spot[0], spot[1], gridItem.isRotated()));
                            return true;
                        }
                    }
                }
            }
            // A pocket source skips pockets, so the order is rig, then backpack, then pouch.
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
            // A rig source skips the rig, so the order is backpack, then pockets, then pouch.
            GridInventory bpInv = hoverDetector.getBackpackInventoryClient();
            if (bpInv != null) {
                int[] spot = InventoryUtils.findFirstEmptySpot(bpInv, gridItem);
                if (spot != null) {
                    PacketDistributor.sendToServer(new MoveRigToBackpackPacket(sourceX, sourceY, spot[0], spot[1], gridItem.isRotated()));
                    return true;
                }
            }
            // Only 1x1 items fit a pocket. The first of the four slots found empty wins, and the
            // packet carries just the slot index.
            if (gridItem.getWidth() == 1 && gridItem.getHeight() == 1) {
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

        // Order is rig, then pockets, then pouch; the backpack itself is skipped.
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

        // Order is rig, then backpack, then pockets; the pouch itself is skipped.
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

        // Any other source, such as equipment, has no quick move.
        return false;
    }

    public final MagLoadingState magLoading = new MagLoadingState();

    /**
     * Left empty so the inherited container labels are not drawn.
     */
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
    }

    /**
     * Cancels the mag load only when the hovered item is the mag being loaded. Returns false when
     * nothing is hovered or another item is hovered.
     */
    private boolean tryCancelMagLoading(int mouseX, int mouseY) {
        // All four lookups run every time. When several hit, the first non-null one in the order
        // rig, backpack, pocket, pouch is used.
        PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pouchItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);

        PlacedItem hovered = null;
        int src = -1;
        // Grid coordinates stay 0 for a pocket item, and the pocket slot stays -1 for grid items.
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
        if (!ClientMagLoadingState.isActiveMag(src, hGx, hGy, hPocket)) return false;

        // Clears both this screen's loading state and the client-wide one, so neither still
        // reports an active mag.
        magLoading.cancel();
        ClientMagLoadingState.clear();
        return true;
    }

    /**
     * Asks the server to cancel eating when the hovered item is the one being eaten. Local eating
     * state is left for the server's reply to update.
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
            // Only pocket items carry a slot index; grid sources pass -1.
            hoveredPocket = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        } else if (pouchItem != null) { hovered = pouchItem; hoveredSource = DragSource.POUCH; }

        if (hovered != null && hoveredSource != null) {
            // The source is matched by its enum name, so renaming a DragSource constant changes
            // what matches.
            boolean matches = ClientEatingState.isActiveItem(hoveredSource.name(),
                    hovered.getGridX(), hovered.getGridY(), hoveredPocket);
            if (!matches) return false;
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
        // Null when nothing is dragged or the source is unknown.
        if (draggedItem == null || dragSource == null) return null;
        // Pockets are identified by slot and equipment by slot type; every other source by the
        // dragged item's grid position.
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
        // All four drag fields are reset together so no stale source, slot or item outlives the
        // drag.
        draggedItem = null;
        dragSource = null;
        draggedEquipmentSlot = null;
        draggedPocketSlot = -1;
    }

    private TaskBoardRenderer taskBoard;

    protected TaskBoardRenderer taskBoard() {
        // Created on first use and kept for the life of this screen.
        if (taskBoard == null) taskBoard = new TaskBoardRenderer();
        return taskBoard;
    }

    private HubSkillsPanel skillsPanel;

    protected HubSkillsPanel skillsPanel() {
        if (skillsPanel == null) {
            skillsPanel = new HubSkillsPanel();
            // The supplier recomputes the layout from the current width and height on each call,
            // so it follows a resize.
            skillsPanel.initStandalone(() -> HubLayout.compute(this.width, this.height));
        }
        return skillsPanel;
    }

    protected DragSource dragSource;

    @Override
    public void onClose() {
        // Any pending identify is cancelled before the screen closes.
        ClientItemDiscovery.cancelIdentify();
        super.onClose();
    }
}
