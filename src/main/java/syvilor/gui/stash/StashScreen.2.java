package syvilor.gui.stash;

import com.mojang.blaze3d.systems.RenderSystem;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.screen.flea.FleaSellPopupScreen;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.playerinventory.render.OverallTabRenderer;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.render.BodyPartsRenderer;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.VitalsHudRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacket;
import syvilor.network.grid.MoveEquipItemIntoContainerPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;
import syvilor.network.grid.MoveStashItemIntoContainerPacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.neoforge.network.PacketDistributor;

public class StashScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider, PreviewStashDropProvider {

    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    /** Which section of the screen to show inside the Hub embed. FULL = the whole stash tab. */
    public enum StashFocus { FULL, STASH, CHARACTER, HEALTH }

    /**
     * The screen opens on the GEAR tab.
     */
    private Tab activeTab = Tab.GEAR;
    private HubEmbedSettings embed;
    private StashFocus stashFocus = StashFocus.FULL;

    // Drag state
    private PlacedItem draggedItem;
    /**
     * This is the cell offset inside the held item where it was grabbed. It is used for drop cells
     * and rotation.
     */
    private int dragOffsetX, dragOffsetY;

    // Split mode state
    private boolean splitMode = false;

    // Character panel scroll offset
    private static int rightPanelScroll = 0;

    // Pocket drag: which pocket slot the currently dragged item was picked up from
    private int draggedPocketSlot = -1;

    private final StashRenderer renderer = new StashRenderer();
    private final VitalsHudRenderer vitalsHud = new VitalsHudRenderer();
    private final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    private final StashSplitState split = new StashSplitState();
    private final WaterUseState waterUse = new WaterUseState();
    private final AmmoPickerState ammoPicker = new AmmoPickerState();
    private OverallTabRenderer overallTabRenderer;
    private EquipmentSlotType draggedEquipmentSlot; // paperdoll slot being dragged to nested container
    private DragSource dragSource; // where current drag originated
    // Nested container popups
    private final PopupManager popupManager = new PopupManager();

    /** Nested drag: zone of the container hosting the dragged item (null when not a nested drag) */
    private DragSource draggedNestedHostZone;
    /**
     * -1 marks "no nested host" and is reset by clearNestedDrag().
     */
    private int draggedNestedHostX = -1;
    private int draggedNestedHostY = -1;
    private TaskBoardRenderer taskBoard;
    private HubSkillsPanel skillsPanel;

    // ══════════════════════════════════════════════════════════════════
    //  Flea market — sell mode
    // ══════════════════════════════════════════════════════════════════

    private void sellFromGear(ContextItemSource src, PlacedItem item) {
        String zoneName = switch (src.source()) {
            case RIG -> "RIG";
            case BACKPACK -> "BACKPACK";
            case POUCH -> "POUCH";
            case POCKET -> "POCKET";
            // Any other source, such as equipment or a nested container, returns without doing
            // anything.
            default -> null;
        };
        if (zoneName == null) return;
        // A free stash cell is found before the popup opens, and its coordinates go into the sell
        // request. If there is no room, the player sees an action-bar message and nothing opens.
        int[] cell = findFreeStashCell(item.getItem().getStack());
        if (cell == null) {
            if (minecraft != null && minecraft.player != null)
                minecraft.player.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable("message.syvilor.stash.sell_no_room"), true);
            return;
        }
        // Pocket items are addressed by slot index, and the Y value is fixed at -1.
        int itemX = "POCKET".equals(zoneName) ? src.pocketSlot() : src.gridX();
        int itemY = "POCKET".equals(zoneName) ? -1 : src.gridY();
        // Open popups are closed before switching to the sell screen.
        popupManager.closeAll();
        minecraft.setScreen(FleaSellPopupScreen.fromGear(dialogParent(), zoneName, itemX, itemY, cell[0], cell[1]));
    }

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
        // The builder's result is copied into a new list, so inserting OPEN at the front does not
        // change the list the builder returned.
        java.util.List<ContextAction> actions = new java.util.ArrayList<>(ContextActionBuilder.build(stack, source, false, true));
        // Offer OPEN first for containers when the builder didn't already add it.
        if (canOpenContainerFromContext(stack, source) && !actions.contains(ContextAction.OPEN)) {
            actions.add(0, ContextAction.OPEN);
        }
        return actions;
    }

    private boolean canOpenContainerFromContext(net.minecraft.world.item.ItemStack stack, DragSource source) {
        if (!syvilor.items.equipment.GroundContainerUtil.isContainer(stack)) return false;
        // Containers can be opened from the stash, rig, backpack, pouch or pocket only. Equipment
        // and nested-container sources are excluded.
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
        // An empty targetSlot is passed when no specific slot is targeted.
        sendMoveFromNestedContainer(targetZone, targetX, targetY, targetContainerX, targetContainerY, "");
    }

    /**
     * draggedItem and draggedNestedHostZone must both be non-null, because both are dereferenced
     * here. The item's current rotation is sent with the move.
     */
    private void sendMoveFromNestedContainer(String targetZone, int targetX, int targetY,
                                             int targetContainerX, int targetContainerY,
                                             String targetSlot) {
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

    private boolean tryDropIntoOpenPopup(double mouseX, double mouseY) {
        // Every early false return leaves the drag state untouched, so the caller can still try
        // other drop targets.
        if (draggedItem == null || dragSource == null || splitMode) return false;

        ContainerPopup target = popupManager.hitTest(mouseX, mouseY);
        // Only nested-container popups that are over their grid accept a drop.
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
            case NESTED_CONTAINER -> {
                // A nested drag without a recorded host zone cannot be addressed, so it is
                // refused.
                if (draggedNestedHostZone == null) return false;
                // A popup is the same one only if the host zone and both host coordinates match
                // the values recorded at drag start.
                boolean samePopup = target.getHostZone() == draggedNestedHostZone
                        && target.getHostX() == draggedNestedHostX
                        && target.getHostY() == draggedNestedHostY;
                // Within the same container the move is sent as "SELF" with the target cell.
                // Dropping onto the cell the item already occupies sends nothing and returns
                // false.
                if (samePopup) {
                    int[] cell = target.cellAt(mouseX, mouseY, dragOffsetX, dragOffsetY);
                    if (cell == null) return false;
                    if (cell[0] == draggedItem.getGridX() && cell[1] == draggedItem.getGridY()) return false;
                    sendMoveFromNestedContainer("SELF", cell[0], cell[1], -1, -1);
                } else {
                    // Across containers, no target cell is given (-1,-1). Only the target host's
                    // coordinates are sent.
                    sendMoveFromNestedContainer(targetZone, -1, -1, cx, cy);
                }
            }
            default -> {
                return false;
            }
        }

        draggedItem = null;
        dragSource = null;
        // draggedEquipmentSlot is cleared here because clearNestedDrag() does not touch it.
        draggedEquipmentSlot = null;
        clearNestedDrag();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape closes topmost nested popup
        if (keyCode == 256 && !popupManager.isEmpty()) {
            java.util.List<ContainerPopup> open = popupManager.getPopups();
            // The last popup in the list is treated as the topmost one.
            popupManager.close(open.get(open.size() - 1));
            return true;
        }
        // R key rotates held item 90° clockwise
        if (draggedItem != null && keyCode == 82) {
            // Save both offsets before rotating, since each new offset is built from the other old
            // one. getHeight() is read after rotate(), so it is the rotated item's height. For
            // example, with a rotated height of 3 and a grab offset of (2,0), the new offset is
            // (0, 3-1-2) = (0,0). This keeps the same cell of the item under the cursor.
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
        // Enter (257) confirms a split only when water use is not active, because the water-use
        // check above returns first.
        if (split.isActive() && keyCode == 257) { split.confirm(); return true; }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Skip the FULL-screen overlay when drawn inside the preview area
        boolean hubEmbedded = embed != null;
        // The full-screen dim is drawn only when the screen is neither hub-embedded nor inside
        // ItemPreviewScreen. Inside the preview, no fill is drawn at all.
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

        // When hub-embedded, the stash focus decides what is drawn, and activeTab is ignored for
        // the STASH, CHARACTER and HEALTH focuses.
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
            // The task board starts at y=22, just below the tab bar.
            taskBoard().render(guiGraphics, 0, 22, width, height - 22, mouseX, mouseY);
            return;
        }

        if (activeTab == Tab.OVERALL) {
            if (overallTabRenderer != null) {
                // For example, with width 960 and height 540, the page is 928 by 454.
                int pageX = 16, pageY = 70, pageW = width - pageX * 2, pageH = height - pageY - 16;
                overallTabRenderer.withLeftPanel(pageX, pageY, pageW, pageH)
                                   .withRightPanel(pageX, pageY, pageW, pageH);
                overallTabRenderer.render(guiGraphics, mouseX, mouseY);
            }
            return;
        }

        // GEAR, and any tab not handled above, falls through to the three-column layout.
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
        renderStashTotalValue(guiGraphics);

        // Vitals HUD in the left panel
        vitalsHud.render(guiGraphics, font, 20, 260, Math.min(475, 20 + panelH - 25), minecraft);

        // Character slot drag highlights + items
        // Right panel slots (rig, backpack, pocket) — scissor
        guiGraphics.enableScissor(300, 70, 590, getRightPanelBottom());
        renderer.drawCharacterSlots(guiGraphics, RIGHT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(guiGraphics, RIGHT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        StashRenderer.drawRigBackpackSlots(guiGraphics, font, rightPanelScroll, mouseX, mouseY);
        StashRenderer.renderDropHighlight(guiGraphics, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        renderRightPanelScrollbar(guiGraphics);
        guiGraphics.disableScissor();

        // Left panel slots — draw after scissor
        renderer.drawCharacterSlots(guiGraphics, LEFT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(guiGraphics, LEFT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);

        // Equipped-pouch lock indicator
        renderEquippedPouchLock(guiGraphics);

        // Stash grid panel — scissored so items don't overflow
        guiGraphics.enableScissor(600, 20, 940, panelBottom);
        drawStash(guiGraphics);

        guiGraphics.enableScissor(605, getStashItemScissorTop(), getStashGridRight(), getStashItemScissorBottom());
        renderPlacedItems(guiGraphics, mouseX, mouseY);
        // Flush the batched item draws while the item clip is still set.
        guiGraphics.flush();
        guiGraphics.disableScissor();
        maskStashGridOverflow(guiGraphics, mouseX, mouseY);
        drawStashScrollbar(guiGraphics);

        // This pops the outer stash-column clip, so the mask and scrollbar above were still
        // clipped to the column.
        guiGraphics.disableScissor();
    }

    /** Health tab: body model image and health bar on left panel, slots on right panel. */
    private void renderHealthTab(GuiGraphics g, int mouseX, int mouseY) {
        int panelH = computePanelHeight();

        // Left: health model panel (X=20, width=260, matching GEAR tab)
        drawPanel(g, 20, 20, 260, panelH);

        // Detect item drag mode to highlight valid limbs
        BodyPartsRenderer.DragMode dragMode = BodyPartsRenderer.DragMode.NONE;
        // The first matching group decides the highlight mode. Every medkit, bandage, tourniquet
        // and hemostat shares the SALEWA mode.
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

        bodyPartsRenderer.renderHealthScreen(g, font, 30, 35, minecraft, dragMode, mouseX, mouseY);

        // Vitals HUD at the bottom of the left panel for health
        vitalsHud.renderForHealthTab(g, font, 20, 260, 20 + panelH - 95, minecraft);

        // Right: inventory panel (same layout as GEAR tab)
        int panelBottom = 20 + panelH;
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
        // Same nested clip arrangement as the GEAR tab, so the stash column never draws outside
        // x=600..940.
        g.enableScissor(600, 20, 940, panelBottom);
        guiGraphics_stash(g, mouseX, mouseY);
        g.disableScissor();
    }

    /** Shared stash column: title + total, sort button, grid background, placed items. */
    private void guiGraphics_stash(GuiGraphics g, int mouseX, int mouseY) {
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
        int panelX = 600;
        // Starts at y=-20 so the top band also hides anything drawn above the screen edge.
        int panelY = -20;  // extend above the visible panel
        int panelRight = 940;
        // The bottom strip stops at the screen height even if the panel would extend further.
        int panelBottom = Math.min(height, 20 + computePanelHeight());
        int gridRight = 935;
        int gridBottom = getStashItemScissorBottom();
        // Depth testing is off so the fills cover placed items whatever depth they were drawn at.
        RenderSystem.disableDepthTest();
        g.fill(panelX, panelY, panelRight, 50, 0xFF101010);            // above header band (cover y=-20..50)
        g.fill(panelX, 50, 605, gridBottom, 0xFF101010);             // left of grid
        g.fill(gridRight, 50, panelRight, gridBottom, 0xFF101010);
        g.fill(panelX, gridBottom, panelRight, panelBottom, 0xFF101010);
        // The header text and sort button are drawn again because the top band has just painted
        // over them.
        g.drawString(font, "STASH", 610, 40, 0xFFFFFFFF);
        renderStashTotalValue(g);
        renderSortButton(g, mouseX, mouseY);
        // Commit the masks before depth testing is restored
        g.flush();
        RenderSystem.enableDepthTest();
    }

}
