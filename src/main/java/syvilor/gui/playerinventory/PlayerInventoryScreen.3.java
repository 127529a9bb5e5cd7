package syvilor.gui.playerinventory;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.gui.context.AmmoPickerRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.playerinventory.render.OverallTabRenderer;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.gui.stash.StashHoverDetector;
import syvilor.gui.stash.StashSplitState;
import syvilor.gui.stash.WaterUseState;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.render.BodyPartsRenderer;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.pouch.PouchCell;
import syvilor.items.equipment.rigs.RigCell;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.network.firearm.ReloadWithMagPacket;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

/**
 * Full inventory-management screen: equipment, rigs, backpack, pouch, pockets.
 */
public class PlayerInventoryScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider {
    protected OverallTabRenderer overallTabRenderer;

    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }
    /**
     * Entries must stay in the same order and number as Tab, because handleTabBarClick maps a
     * key's index straight to Tab.values(); an extra key would throw
     * ArrayIndexOutOfBoundsException.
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

    protected Tab activeTab = Tab.GEAR;

    protected PlacedItem draggedItem;
    protected int dragOffsetX;
    protected int dragOffsetY;
    protected boolean splitMode = false;
    private double splitDragStartScreenX, splitDragStartScreenY;

    /**
     * Static, so this scroll offset is shared by every instance and kept between openings of the
     * screen.
     */
    protected static int rightPanelScroll = 0;
    /**
     * -1 while no pocket item is being dragged.
     */
    protected int draggedPocketSlot = -1;
    protected final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();

    protected final StashSplitState split = new StashSplitState();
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
     * -1 unless the drag started inside a nested container popup.
     */
    protected int draggedNestedHostX = -1;
    protected int draggedNestedHostY = -1;

    protected final PopupManager popupManager = new PopupManager();
    protected ContainerPopup draggingPopup;
    private EquipmentSlotType lastPopupClickSlot;
    private long lastPopupClickTime;
    private TaskBoardRenderer taskBoard;

    /**
     * The tab bar covers y 0 to 21. Tabs are laid out left to right, each as wide as its label
     * plus 20 px. For labels 40 and 30 px wide, tab 0 covers x 0–59 and tab 1 covers x 60–109.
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
        // The back button is aligned to the right edge and is as wide as its label plus 20 px.
        if (mouseX >= width - bw) {
            onClose();
            return true;
        }
        return false;
    }

    private boolean handleRightOverallTabClick(double mouseX, double mouseY) {
        if (activeTab != Tab.OVERALL) return false;
        // The Overall tab renderer may be null, in which case the click passes on.
        return overallTabRenderer != null && overallTabRenderer.handleClick(mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Tab handling runs first. The Tasks tab takes every click after that, and the Health
        // paper doll takes clicks left of x 300.
        if (handleTabBarClick(mouseX, mouseY)) return true;

        if (handleRightOverallTabClick(mouseX, mouseY)) return true;

        if (activeTab == Tab.TASKS) {
            taskBoard().mouseClicked(mouseX, mouseY, button);
            return true;
        }
        if (activeTab == Tab.HEALTH && mouseX < 300.0) {
            return true;
        }

        // Any click while the context menu is open closes it and is consumed. An action runs only
        // when the click lands on one.
        if (contextMenu.isOpen()) {
            int index = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            if (index >= 0) executeContextAction(contextMenu.getActions().get(index));
            contextMenu.close();
            return true;
        }

        // ── Popup hit test: drag header or start drag from a grid cell ─
        ContainerPopup clickedPopup = popupManager.hitTest(mouseX, mouseY);
        // Popups are hit-tested before the main panels, so a popup drawn over a panel gets the
        // click.
        if (clickedPopup != null) {
            // Any button brings the popup to the front, including a right-click.
            popupManager.bringToFront(clickedPopup);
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
                    // Items inside a nested container quick-move with Ctrl instead of splitting.
                    // The host zone and coordinates are recorded so the drop can find where the
                    // item came from.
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
                    // On other popup grids, Ctrl arms split mode and still starts the drag.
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

        if (button == 1) {
            // Right-click — context menu
            PlacedItem rightRig = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightBackpack = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightPocket = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem rightPouch = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
            CharacterSlot rightEquip = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);

            PlacedItem target = null;
            ContextItemSource src = null;
            // Priority on right-click is rig, backpack, pocket, pouch, then equipment; the first
            // hit wins. Left-click drags use a different order.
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
                // An empty equipment slot gives no context menu, and the click falls through to
                // closing any open menu.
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
            // A right-click over nothing closes the menu and is still consumed.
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

            // Split mode is armed before knowing whether a grid item is under the cursor. The grid
            // drag branches keep it, and the reset further down clears it when nothing was picked
            // up.
            if (Screen.hasControlDown()) {
                splitDragStartScreenX = mouseX;
                splitDragStartScreenY = mouseY;
                splitMode = true;
            }

            // While Ctrl is held, container items are never opened as popups, so a Ctrl-drag on a
            // container starts a split instead.
            if (!Screen.hasControlDown()) {
                if (tryOpenNestedContainerPopup(DragSource.POUCH, pouchGridItem)
                        || tryOpenNestedContainerPopup(DragSource.RIG, rigItem)
                        || tryOpenNestedContainerPopup(DragSource.BACKPACK, backpackItem)
                        || tryOpenNestedContainerPopup(DragSource.POCKET, pocketItem,
                        hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll), 0)) {
                    return true;
                }
            }

            // Drag pickup order is pouch, pocket, rig, backpack.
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

            // Reached only when no grid item was picked up, so a Ctrl-click on an equipment slot
            // does not leave split mode armed.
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
                        // A second click on the same container slot within 300 ms opens its popup.
                        // Clearing the slot afterwards stops a third click from reopening it. A
                        // single click is recorded and still falls through to start an equipment
                        // drag below.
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
                        // The stack is wrapped as a 2×2 grid item at 0,0 only so it can be dragged
                        // like grid contents.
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
            return super.mouseClicked(mouseX, mouseY, button);
        }
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Ending a popup header drag takes priority over every other release handling, including
        // hotbar binding.
        if (draggingPopup != null) { draggingPopup = null; return true; }

        // Hotbar binding is disabled on the Overall tab. Elsewhere -1 means no slot, and a failed
        // bind falls through to the normal drop.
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
            syvilor.medical.BodyPart part = bodyPartsRenderer.getBodyPartAt(mouseX, mouseY, 30, 35);
            if (part != null) {
                // Pocket items have no grid position, so 0,0 is sent with the pocket slot. Grid
                // sources send their coordinates with slot -1.
                int gx = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridX();
                int gy = dragSource == DragSource.POCKET ? 0 : draggedItem.getGridY();
                int ps = dragSource == DragSource.POCKET ? draggedPocketSlot : -1;
                // The body part is sent as its ordinal, so both sides must declare BodyPart in the
                // same order.
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new syvilor.network.context.UseItemPacket(
                                dragSource, gx, gy, ps, null, false, part.ordinal()));
            }
            // The drag ends even when no body part was under the cursor, so a medical item
            // released on the doll is never dropped into a grid.
            draggedItem = null;
            dragSource = null;
            return true;
        }
        // Swallow release on Health tab paper-doll area to prevent grid drop
        if (activeTab == Tab.HEALTH && mouseX < 300.0) {
            return true;
        }

        // Half the dragged item's size in cells, rounded down; for a 3×2 item this is 1 and 1.
        // Every cell lookup below is offset by it, and it is 0 when nothing is dragged.
        int centerOffX = draggedItem != null ? draggedItem.getItem().getWidth() / 2 : 0;
        int centerOffY = draggedItem != null ? draggedItem.getItem().getHeight() / 2 : 0;
        RigCell rigCell = hoverDetector.getHoveredRigCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
        int[] backpackCell = hoverDetector.getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
        PouchCell pouchCell = hoverDetector.getHoveredPouchCell(mouseX, mouseY, rightPanelScroll, centerOffX, centerOffY);
        int pocketSlot = hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);

        // If a popup is open, check if release is on the corresponding grid — if so, override main cell
        ContainerPopup rigPopup = popupManager.findByZone(DragSource.RIG);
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

        // Popup drops are tried before ending a water or split drag, and before the null check on
        // draggedItem.
        if (tryDropIntoOpenPopup(mouseX, mouseY)) return true;

        if (waterUse.isActive()) { waterUse.stopDragging(); return true; }
        if (split.isActive()) { split.stopDragging(); return true; }
        if (draggedItem == null) return super.mouseReleased(mouseX, mouseY, button);

        // Reload and mod-install drops onto a weapon are tried before ordinary zone placement.
        if (tryAmmoOrMagInteraction(mouseX, mouseY)) return true;

        CharacterSlot slot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
        return handleZoneDrop(mouseX, mouseY, button, rigCell, backpackCell, pouchCell, pocketSlot, slot);
    }

    /**
     * Rounds queued are the lesser of free magazine space and the stack count. A 17-round magazine
     * holding 12 with 30 rounds dragged gives 5. A full magazine or an empty stack starts nothing.
     */
    private void startLooseRoundLoad(ReloadWithMagPacket perRound, net.minecraft.world.item.ItemStack weaponStack, net.minecraft.world.item.ItemStack ammoStack) {
        if (!(weaponStack.getItem() instanceof FirearmItem gun)) return;
        int space = gun.getMaxMagazine(weaponStack) - gun.getMagazineAmmo(weaponStack);
        int total = Math.min(space, ammoStack.getCount());
        if (total <= 0) return;
        looseLoading.start(perRound, total);
    }

    /**
     * A mod counts as installable exactly when a target slot resolves to a non-null value.
     */
    private static boolean canInstallModOn(net.minecraft.world.item.ItemStack weaponStack, net.minecraft.world.item.ItemStack modStack) {
        return syvilor.items.weaponmod.ModInstallTarget.resolve(weaponStack, modStack) != null;
    }

    /**
     * M9A3Mag17Item is the only magazine type matched here. Any other magazine item is treated as
     * neither a magazine nor a loose round.
     */
    private static boolean isMagOrLooseRound(net.minecraft.world.item.ItemStack stack) {
        return stack.getItem() instanceof syvilor.items.firearm.M9A3Mag17Item
                || stack.getItem() instanceof syvilor.items.ammo.AmmoItem;
    }
    /**
     * Magazines are checked for compatibility, and everything else is checked as a loose round. A
     * non-firearm target always returns false.
     */
    private static boolean canReloadWith(net.minecraft.world.item.ItemStack weapon, net.minecraft.world.item.ItemStack dragged) {
        if (!(weapon.getItem() instanceof FirearmItem gun)) return false;
        if (dragged.getItem() instanceof M9A3Mag17Item) {
            return gun.isCompatibleMagazine(dragged);
        }
        return gun.acceptsLooseRound(dragged);
    }
}
