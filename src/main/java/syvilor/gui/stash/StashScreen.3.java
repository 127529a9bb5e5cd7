package syvilor.gui.stash;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.gui.context.AmmoPickerRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ConfirmPopupRenderer;
import syvilor.gui.context.ConfirmPopupState;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.drag.StashClickHandler;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.VitalsHudRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.grid.QuickMoveFromContainerPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Container screen for StashMenu with a tab bar, the stash grid, the character panels and floating
 * container popups. It also acts as the preview drag and stash drop provider. All click routing
 * goes through mouseClicked.
 */
public class StashScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider, PreviewStashDropProvider {
    public enum Tab {
        OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS
    }

    /**
     * Indexed in step with Tab.values(), so this array must keep the enum's order and length. The
     * tab bar draws and hit-tests by index into both.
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
     * The screen opens on the gear tab.
     */
    private Tab activeTab = Tab.GEAR;
    private HubEmbedSettings embed;

    private int stashScroll = 0;

    private PlacedItem draggedItem;
    private int dragStartX, dragStartY;
    private int dragOffsetX, dragOffsetY;

    private boolean splitMode = false;
    private double splitDragStartScreenX, splitDragStartScreenY;

    /**
     * Static, so the right panel scroll is shared by every instance and survives closing and
     * reopening the screen.
     */
    private static int rightPanelScroll = 0;
    /**
     * -1 means no pocket slot has been recorded. It is set only when a drag starts from a pocket.
     */
    private int draggedPocketSlot = -1;

    private final StashRenderer renderer = new StashRenderer();
    private final VitalsHudRenderer vitalsHud = new VitalsHudRenderer();
    private final StashClickHandler clickHandler = new StashClickHandler();
    private final StashSplitState split = new StashSplitState();
    private final WaterUseState waterUse = new WaterUseState();
    private final ContextMenuState contextMenu = new ContextMenuState();
    private final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();
    private final AmmoPickerState ammoPicker = new AmmoPickerState();
    private final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();
    private final ConfirmPopupState confirmPopup = new ConfirmPopupState();
    private final ConfirmPopupRenderer confirmPopupRenderer = new ConfirmPopupRenderer();
    private StashHoverDetector hoverDetector;

    private EquipmentSlotType draggedEquipmentSlot;
    private DragSource dragSource;

    private final PopupManager popupManager = new PopupManager();
    private ContainerPopup draggingPopup;
    private EquipmentSlotType lastPopupClickSlot;
    /**
     * Wall-clock time of the last click on an equipped container slot, used for the 300 ms
     * double-click test in mouseClicked.
     */
    private long lastPopupClickTime;
    private DragSource draggedNestedHostZone;
    /**
     * With draggedNestedHostY, this locates the container that holds a nested item being dragged.
     * -1 until such a drag starts.
     */
    private int draggedNestedHostX = -1;
    private int draggedNestedHostY = -1;

    private TaskBoardRenderer taskBoard;

    private void renderHubStashFocus(GuiGraphics g, int mouseX, int mouseY) {
        drawPanel(g, 600, 20, 340, 500);
        guiGraphics_stash(g, mouseX, mouseY);
    }

    /**
     * Draws the left panel (character and vitals) and the right panel (rig, pocket, pouch,
     * backpack) at the same computed height.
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
        int activeSlotColor = 0xFF9ACDAF; // accent
        int inactiveSlotColor = 0xFFFFFFFF; // neutral high contrast
        // A weapon numeral is drawn only when its slot holds an item: [2] for the sling, [1] for
        // the holster and [3] for the back. The active weapon slot gets the accent color.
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
        // Everything from here to disableScissor is clipped to the right panel, so scrolled slots
        // and the drop highlight never spill out. The scrollbar is drawn inside the clip as well.
        renderer.drawCharacterSlots(g, RIGHT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(g, RIGHT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        StashRenderer.drawRigBackpackSlots(g, font, rightPanelScroll, mouseX, mouseY);
        StashRenderer.renderDropHighlight(g, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        renderRightPanelScrollbar(g);
        g.disableScissor();

        // Left panel (unclipped)
        renderer.drawCharacterSlots(g, LEFT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        // The left panel is drawn after the scissor is released, so it is never clipped. It still
        // receives rightPanelScroll.
        renderer.renderCharacterItems(g, LEFT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        renderEquippedPouchLock(g);
    }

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
            // The tab width is the label width plus 10 px padding on each side, matching the text
            // at tabX + 10. For example, a 40 px label gives a 60 px tab. handleTabBarClick must
            // compute the same width or clicks land on the wrong tab.
            int tw = font.width(label) + 20;
            boolean active = activeTab == t;
            boolean hovered = mouseX >= tabX && mouseX < tabX + tw && mouseY >= 0 && mouseY < 22;

            // Tab background
            int bg = active ? 0xFF1C3030 : (hovered ? 0xFF141E1E : 0x00000000);
            // A bg of 0 is the transparent idle state, so no fill is drawn.
            if (bg != 0) g.fill(tabX, 0, tabX + tw, 22, bg);
            // Active bottom accent
            if (active) g.fill(tabX, 20, tabX + tw, 22, 0xFF9ACDAF);

            // Tab text
            int textColor = active ? 0xFFFFFFFF : (hovered ? 0xFFCCCCCC : 0xFF667777);
            g.drawString(font, label, tabX + 10, 7, textColor, false);

            tabX += tw;
        }
    }

    /**
     * Hit-tests the 22 px bar by walking the tabs left to right with the same widths as
     * renderTabBar. Returns false when the click is below the bar or past the last tab.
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
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The tab bar is only clickable when the screen is not embedded.
        if (embed == null && handleTabBarClick(mouseX, mouseY)) return true;
        // Clicks over the health panel are swallowed before any other handling, including open
        // popups and menus.
        if (isOverHealthPanel(mouseX)) return true;

        // On the tasks tab every click goes to the task board and is consumed. Menus, popups and
        // drags below are never reached.
        if (activeTab == Tab.TASKS) {
            taskBoard().mouseClicked(mouseX, mouseY, button);
            return true;
        }

        // Sort button
        if (button == 0 && clickSortButton(mouseX, mouseY)) return true;

        // Context menu has priority
        if (contextMenu.isOpen()) {
            // Any click while the context menu is open closes it. The action runs only if the
            // click hit one, and the click is consumed either way.
            int index = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            if (index >= 0) {
                executeContextAction(contextMenu.getActions().get(index));
            }
            contextMenu.close();
            return true;
        }

        // Popups are hit-tested before the panels beneath them, so a click on a popup never
        // reaches the stash or character grids.
        ContainerPopup clickedPopup = popupManager.hitTest(mouseX, mouseY);
        if (clickedPopup != null) {
            popupManager.bringToFront(clickedPopup);
            // A right-click on a popup opens its context menu. If none is opened, any existing
            // menu is closed.
            if (button == 1) {
                if (!openPopupContextMenu(clickedPopup, mouseX, mouseY)) {
                    contextMenu.close();
                }
                return true;
            }
            // The close button and the header are checked before the grid. The header starts a
            // popup move rather than an item drag.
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
                // A null cell or inventory yields no item. The click is still consumed at the end
                // of the popup block.
                PlacedItem item = (cell != null && inv != null) ? inv.getItemAt(cell[0], cell[1]) : null;
                if (item != null) {
                    // Items inside a nested container are never split. Ctrl sends a quick move to
                    // the server, naming the host zone and position plus the item's cell, with
                    // BlockPos.ZERO.
                    if (clickedPopup.getZone() == DragSource.NESTED_CONTAINER) {
                        if (Screen.hasControlDown()) {
                            PacketDistributor.sendToServer(new QuickMoveFromContainerPacket(
                                clickedPopup.getHostZone().name(), clickedPopup.getHostX(), clickedPopup.getHostY(),
                                item.getGridX(), item.getGridY(), BlockPos.ZERO
                            ));
                        } else {
                            // A nested drag records the host zone and position so the drop can
                            // find the container the item came from.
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
                    // In other popups, Ctrl both arms split mode and starts the drag.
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
            // Right-click target priority is stash, rig, backpack, pocket, pouch, then equipment.
            // Only the first hit is used. This differs from the left-click order further down.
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
                // An empty equipment slot gives no context menu.
                if (!esd.isEmpty()) { target = esd.getItem(); src = ContextItemSource.fromEquipment(rightEquip.type()); }
            }
            // A right-click never reaches super. With no target it just closes any open menu.
            if (target != null && src != null) {
                contextMenu.open(target, target.getItem().getStack(), src, buildStashContextActions(target.getItem().getStack(), src.source()), (int) mouseX, (int) mouseY);
                return true;
            }
            contextMenu.close();
            return true;
        }

        // Confirm popup has priority
        if (confirmPopup.isOpen()) {
            // Only target 1 confirms. Any other click, including one outside the popup, dismisses
            // it.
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
            // A click outside every ammo option closes the picker without loading anything.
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
            waterUse.handleClick(mouseX, mouseY, button, width, height);
            return true;
        }

        // If a split popup is pending, route to split state
        if (split.isActive()) {
            split.handleClick(mouseX, mouseY, button, width, height);
            return true;
        }

        // Eating cancellation
        if (button == 0 && syvilor.client.eating.ClientEatingState.isEating()) {
            // The click continues to normal handling when eating is not cancelled.
            boolean cancelled = tryCancelEating((int) mouseX, (int) mouseY);
            if (cancelled) return true;
        }

        CharacterSlot hovered = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
        PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
        PlacedItem pouchGridItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);

        // Ctrl+click starts a split drag from the hovered item
        if (Screen.hasControlDown()) {
            splitDragStartScreenX = mouseX;
            splitDragStartScreenY = mouseY;
            splitMode = true;
            // Ctrl-click pickup order is pouch, pocket, rig, backpack, then the stash. Each
            // returns after starting a split drag.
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
            // The last argument is true here for the Ctrl path and false in the plain-click call
            // below.
            StashClickHandler.DragResult qmResult = clickHandler.handleClick(mouseX, mouseY, 605, 50, 30, 11, getVisibleStashRows(), stashScroll, true);
            if (qmResult != null) {
                dragSource = DragSource.STASH;
                draggedItem = qmResult.item();
                dragStartX = qmResult.dragStartX(); dragStartY = qmResult.dragStartY();
                dragOffsetX = qmResult.dragOffsetX(); dragOffsetY = qmResult.dragOffsetY();
                ClientItemActionSounds.playDragStart(minecraft.player, qmResult.item().getItem().getStack());
                return true;
            }
            // Nothing was picked up, so split mode is cleared before plain handling continues.
            splitMode = false;
        }

        // Plain left-click opens a nested container popup if the hovered item has one
        if (button == 0 && !Screen.hasControlDown()) {
            // The calls short-circuit, so at most one popup opens, checked in pouch, rig,
            // backpack, pocket, stash order. Ctrl-clicks and right-clicks never open popups here.
            if (tryOpenNestedContainerPopup(DragSource.POUCH, pouchGridItem)
                || tryOpenNestedContainerPopup(DragSource.RIG, rigItem)
                || tryOpenNestedContainerPopup(DragSource.BACKPACK, backpackItem)
                || tryOpenNestedContainerPopup(DragSource.POCKET, pocketItem, hoverDetector.getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll), 0)
                || tryOpenNestedContainerPopup(DragSource.STASH, hoverDetector.getHoveredItem((int) mouseX, (int) mouseY, stashScroll, getVisibleStashRows()))) {
                return true;
            }
        }

        // Plain drags clear splitMode so a leftover split state cannot apply to them.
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

        if (hovered != null) {
            // Double-click on an equipped container opens its popup
            if (hovered.type() == EquipmentSlotType.BACKPACK
                || hovered.type() == EquipmentSlotType.TACTICAL_RIG
                || hovered.type() == EquipmentSlotType.POUCH) {
                // Two clicks on the same filled container slot within 300 ms open its popup. The
                // slot is then forgotten, so a third click starts a new pair. After being
                // recorded, the first click still falls through and starts an equipment drag.
                EquipmentSlotData poppable = ClientPlayerData.getCharacter().getSlot(hovered.type());
                if (!poppable.isEmpty()) {
                    long now = System.currentTimeMillis();
                    if (lastPopupClickSlot == hovered.type() && (now - lastPopupClickTime) <= 300) {
                        openPopupFor(hovered.type());
                        lastPopupClickSlot = null;
                        return true;
                    }
                    lastPopupClickSlot = hovered.type();
                    lastPopupClickTime = now;
                }
            }
            // The earpiece stack is read from the player's vanilla inventory at index 38, not from
            // CharacterData. It is wrapped in a new 2x2 GridItem at 0,0 on every click so it can
            // be dragged like any placed item. When that stack is empty, the generic slot lookup
            // below runs.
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
            EquipmentSlotData equipment = ClientPlayerData.getCharacter().getSlot(hovered.type());
            if (!equipment.isEmpty()) {
                // Ctrl quick-moves equipped gear instead of dragging it.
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

        // A non-null result always consumes the click, even when it carries no item.
        StashClickHandler.DragResult result = clickHandler.handleClick(mouseX, mouseY, 605, 50, 30, 11, getVisibleStashRows(), stashScroll, false);
        if (result != null) {
            dragSource = DragSource.STASH;
            splitMode = result.splitMode();
            draggedItem = result.item();
            dragStartX = result.dragStartX(); dragStartY = result.dragStartY();
            dragOffsetX = result.dragOffsetX(); dragOffsetY = result.dragOffsetY();
            if (result.item() != null) {
                ClientItemActionSounds.playDragStart(minecraft.player, result.item().getItem().getStack());
            }
            return true;
        }

        // This is reached only when no branch above handled the click.
        return super.mouseClicked(mouseX, mouseY, button);
    }

}
