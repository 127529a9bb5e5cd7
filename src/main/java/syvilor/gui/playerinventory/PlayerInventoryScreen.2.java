package syvilor.gui.playerinventory;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.GuiModelRenderState;
import syvilor.client.ModKeyBindings;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.screen.ItemPreviewScreen;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.playerinventory.render.OverallTabRenderer;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.gui.stash.StashHoverDetector;
import syvilor.gui.stash.StashSplitState;
import syvilor.gui.stash.WaterUseState;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.render.BodyPartsRenderer;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.VitalsHudRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.network.grid.MoveFromNestedContainerPacket;
import syvilor.network.grid.QuickMoveFromContainerPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class PlayerInventoryScreen extends AbstractContainerScreen<StashMenu>
        implements PreviewDragProvider {

    /** Renderer for the OVERALL tab, drawn instead of the inventory panels when that tab is active. */
    protected OverallTabRenderer overallTabRenderer;
    /** Inventory page navigation tabs. */
    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    /**
     * Labels are indexed by the same position as Tab.values() in renderTabBar, so this array must
     * list the keys in enum order. An extra entry would index past the enum; a missing one leaves
     * the trailing tabs undrawn.
     */
    protected static final String[] TAB_KEYS = {
            "gui.syvilor.tab.overall", "gui.syvilor.tab.gear",
            "gui.syvilor.tab.health", "gui.syvilor.tab.skills",
            "gui.syvilor.tab.map",
            "gui.syvilor.tab.tasks", "gui.syvilor.tab.achievements"
    };

    protected Tab activeTab = Tab.GEAR;

    /**
     * Null when nothing is being dragged. Rotation and drop highlighting depend on this.
     */
    protected PlacedItem draggedItem;
    /**
     * Cell within the dragged item's bounding box where it was grabbed. It is rotated together
     * with the item.
     */
    protected int dragOffsetX, dragOffsetY;
    /** Y-scroll offset for the right panel (character equipment slots). */
    protected static int rightPanelScroll = 0;
    protected final StashRenderer renderer = new StashRenderer();
    protected final VitalsHudRenderer vitalsHud = new VitalsHudRenderer();
    protected final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    protected final StashSplitState split = new StashSplitState();
    protected final WaterUseState waterUse = new WaterUseState();
    protected final ContextMenuState contextMenu = new ContextMenuState();
    protected final AmmoPickerState ammoPicker = new AmmoPickerState();
    /** Magazine loading state. */
    public final MagLoadingState magLoading = new MagLoadingState();
    /** Loose-round loading state. */
    public final LooseRoundLoadingState looseLoading = new LooseRoundLoadingState();
    protected StashHoverDetector hoverDetector;

    /** Where the dragged item came from. */
    protected DragSource dragSource;
    /** Host zone of the nested container the dragged item was taken from. */
    protected DragSource draggedNestedHostZone;
    /**
     * -1 means no nested host is recorded.
     */
    protected int draggedNestedHostX = -1;
    protected int draggedNestedHostY = -1;

    /** Manages a stack of open container popups (nested). */
    protected final PopupManager popupManager = new PopupManager();
    /** Task board renderer. */
    private TaskBoardRenderer taskBoard;
    private HubSkillsPanel skillsPanel;

    /**
     * Overloads chain downward to the eight-argument form, which sends the packet.
     */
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
        // Only valid during a nested drag: draggedItem and draggedNestedHostZone must be non-null
        // here. The rotation flag is sent so the server places the item in its current
        // orientation.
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
        // Overridable hook. -1 means no corpse.
        return -1;
    }

    /**
     * Overridable hook. BlockPos.ZERO means no world container.
     */
    protected BlockPos resolveTargetContainerPos(String targetZone) {
        return BlockPos.ZERO;
    }

    /**
     * Sent as the host position in the nested-move packet.
     */
    protected BlockPos resolveNestedHostContainerPos() {
        return BlockPos.ZERO;
    }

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
     * Restores the same "no drag" state as the field initialisers, with -1 for both host
     * coordinates.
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
        // RIG, BACKPACK and POUCH need hoverDetector to be set. STASH reads client player data
        // instead.
        if (zone == null) return null;
        return switch (zone) {
            case RIG -> hoverDetector.getRigInventoryClient();
            case BACKPACK -> hoverDetector.getBackpackInventoryClient();
            case POUCH -> hoverDetector.getPouchInventoryClient();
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
        // Pockets are handled before resolveHostInventory, which has no POCKET case. Here hostX is
        // the pocket index and hostY is ignored.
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
        // The quick-move always sends BlockPos.ZERO as the container position, unlike the nested
        // drag, which asks resolveNestedHostContainerPos.
        PacketDistributor.sendToServer(new QuickMoveFromContainerPacket(
                popup.getHostZone().name(), popup.getHostX(), popup.getHostY(),
                item.getGridX(), item.getGridY(), BlockPos.ZERO));
    }

    /**
     * If the click was on a container popup grid, open the context menu for the item under
     * the cursor. Returns {@code true} when the menu opened.
     */
    protected boolean openPopupContextMenu(ContainerPopup popup, double mx, double my) {
        // Returns false so the caller can try its own handling when the click is outside a popup
        // grid.
        if (popup == null || !popup.isOverGrid(mx, my)) return false;
        int[] cell = popup.cellAt(mx, my);
        GridInventory inv = popup.getInventory();
        // cellAt may return null and the popup may have no inventory. cell[0] is the grid x and
        // cell[1] the grid y.
        PlacedItem item = cell != null && inv != null
                ? inv.getItemAt(cell[0], cell[1]) : null;
        if (item == null) return false;
        ItemStack rawStack = item.getItem().getStack();
        // A nested item is addressed through its host zone and host cell plus its own cell. A
        // top-level grid item is addressed by zone and cell only.
        ContextItemSource src = popup.getZone() == DragSource.NESTED_CONTAINER
                ? ContextItemSource.fromNestedContainer(
                        popup.getHostZone(), popup.getHostX(), popup.getHostY(),
                        item.getGridX(), item.getGridY(),
                        nestedHostContainerPos(popup))
                : ContextItemSource.fromGrid(popup.getZone(), item.getGridX(), item.getGridY());
        // Nested popups get a restricted action set based on the host zone, not the full inventory
        // builder.
        List<ContextAction> acts = popup.getZone() == DragSource.NESTED_CONTAINER
                ? buildNestedPopupContextActions(rawStack, popup.getHostZone())
                : buildInventoryContextActions(rawStack, popup.getZone());
        // Mouse coordinates are truncated to whole pixels.
        contextMenu.open(item, rawStack, src, acts, (int) mx, (int) my);
        return true;
    }

    /**
     * World-container position of a nested popup's host. Default returns {@code BlockPos.ZERO}.
     */
    protected BlockPos nestedHostContainerPos(ContainerPopup popup) {
        return BlockPos.ZERO;
    }

    protected List<ContextAction> buildNestedPopupContextActions(ItemStack stack,
                                                                 DragSource hostZone) {
        List<ContextAction> actions = new ArrayList<>();
        if (GroundContainerUtil.isContainer(stack)) actions.add(ContextAction.OPEN);
        actions.add(ContextAction.INSPECT);
        // DROP is offered inside a nested container only when the host zone allows it and the
        // player is in a raid.
        if (ContextActionBuilder.canActInsideNested(hostZone)
                && ContextActionBuilder.isInRaidContext()) {
            actions.add(ContextAction.DROP);
        }
        return actions;
    }

    protected List<ContextAction> buildInventoryContextActions(ItemStack stack, DragSource source) {
        // Copied into a new list so OPEN can be inserted at index 0 whatever list type build
        // returns.
        List<ContextAction> actions = new ArrayList<>(ContextActionBuilder.build(
                stack, source,
                true,
                false
        ));
        // OPEN goes first and is never added twice if the builder already produced it.
        if (canOpenContainerFromContext(stack, source) && !actions.contains(ContextAction.OPEN)) {
            actions.add(0, ContextAction.OPEN);
        }
        return actions;
    }

    /**
     * Only top-level inventory zones can open a container from the context menu. Nested and other
     * zones return false.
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
            // The last popup in the list is closed as the topmost. Because this Escape branch runs
            // first, an open popup swallows Escape before the water-use, ammo-picker and loading
            // states below see it.
            List<ContainerPopup> open = popupManager.getPopups();
            popupManager.close(open.get(open.size() - 1));
            return true;
        }
        if (ModKeyBindings.INVENTORY_KEY.matches(keyCode, scanCode)) {
            onClose();
            return true;
        }
        // Consumed so the superclass doesn't close the screen on the vanilla inventory key. The
        // mod key above is checked first, so it still closes the screen if both keys share a
        // binding.
        if (minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            // The vanilla inventory key is a no-op while this screen is open.
            return true;
        }
        // R is the GLFW key code 82, fixed rather than a keybinding, and only rotates while
        // dragging.
        if (draggedItem != null) {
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
                // Height is read after rotate(), so it is the new height. Example: a 2x3 item
                // grabbed at (1,2) becomes 3x2, and the offset becomes (2, 2-1-1=0), still inside
                // the rotated box.
                dragOffsetY = draggedItem.getItem().getHeight() - 1 - oldOffsetX;
                return true;
            }
        }
        // ── Water use confirmation via keyboard ──
        if (waterUse.isActive() && keyCode == 257) {
            // Enter key
            waterUse.confirm();
            // Enter is taken by water use before the split slider, so only water use confirms if
            // both are active.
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
            // When magazine loading isn't also active, Escape falls through to super.keyPressed,
            // which can close the whole screen.
            looseLoading.cancel();
            // Don't return — let the handling below process the key as well.
        }
        // ── Magazine loading via Escape ──
        if (magLoading.isActive() && keyCode == 256) {
            // Both the screen's loading state and the client-wide one are cleared.
            magLoading.cancel();
            ClientMagLoadingState.clear();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    // ── Tab bar ──

    private void renderTabBar(GuiGraphics g, int mouseX, int mouseY) {
        // The bar is 22 pixels tall. The last row is the divider line.
        int barW = this.width;
        g.fill(0, 0, barW, 22, 0xEE0A0E12);
        g.fill(0, 21, barW, 22, 0xFF1A2A2A);
        // Left-aligned individual tabs with active/hover/inactive states
        int tabX = 0;
        for (int i = 0; i < TAB_KEYS.length; i++) {
            Tab t = Tab.values()[i];
            String label = tabLabel(i);
            // 10 pixels of padding on each side. A 40-pixel label gives a 60-pixel tab, with the
            // text at tabX+10.
            int tw = font.width(label) + 20;
            boolean active = activeTab == t;
            // The hit test uses the same bounds as the drawn tab.
            boolean hovered = mouseX >= tabX && mouseX < tabX + tw && mouseY >= 0 && mouseY < 22;
            // Background
            int bg = active ? 0xFF1C3030 : (hovered ? 0xFF141E1E : 0);
            // 0 means no background, so the fill is skipped.
            if (bg != 0) g.fill(tabX, 0, tabX + tw, 22, bg);
            // Active underline
            if (active) g.fill(tabX, 20, tabX + tw, 22, 0xFF9ACDAF);
            // Label
            int textColor = active ? 0xFFFFFFFF : (hovered ? 0xFFCCCCCC : 0xFF667777);
            g.drawString(font, label, tabX + 10, 7, textColor, false);
            // Tabs are packed left to right with no gap.
            tabX += tw;
        }
        // Right-aligned back button (minimal text, no border)
        String back = Component.translatable("gui.syvilor.tab.back").getString();
        int bw = font.width(back) + 20;
        // The back button is anchored to the right edge.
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
            // 0x99 alpha dims the world behind the screen.
            guiGraphics.fill(0, 0, this.width, this.height, 0x99000000);
        }
        // Tab bar (top)
        renderTabBar(guiGraphics, mouseX, mouseY);

        // Only HEALTH, SKILLS, TASKS and OVERALL replace the panels and return early. Any other
        // tab draws the gear layout below.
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
        // Weapon numbers are drawn only for occupied slots: holster [1], sling [2], back [3]. The
        // active one uses the accent colour.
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
        StashRenderer.renderDropHighlight(guiGraphics, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        renderRightPanelScrollbar(guiGraphics);
        // The scissor must be released here, before the left-panel slots are drawn, or they would
        // be clipped to the right-panel rectangle.
        guiGraphics.disableScissor();

        // Left panel character slots
        renderer.drawCharacterSlots(guiGraphics, LEFT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(guiGraphics, LEFT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        // Equipped-pouch lock badge (render last so it floats over slot backgrounds)
        renderEquippedPouchLock(guiGraphics);
    }

    private void renderOverallTab(GuiGraphics g, int mouseX, int mouseY) {
        // With no renderer set, the OVERALL tab shows only the tab bar and overlay.
        if (overallTabRenderer == null) return;
        int pageX = 16;
        int pageY = 70;
        // A 16-pixel margin on each side and at the bottom. For example, a 640x480 screen gives a
        // 608x394 page.
        int pageW = width - pageX * 2;
        int pageH = height - pageY - 16;
        // Both panels receive the same page rectangle.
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
        // The live entity's rotations are saved because rendering needs them overwritten. The
        // outer finally restores them even when rendering throws.
        float oldYaw = player.getYRot(); float oldPitch = player.getXRot();
        float oldBodyYaw = player.yBodyRot; float oldBodyYawO = player.yBodyRotO;
        float oldHeadYaw = player.yHeadRot; float oldHeadYawO = player.yHeadRotO;
        try {
            player.setXRot(0f);
            player.setYRot(rotationDeg); player.yBodyRot = rotationDeg; player.yBodyRotO = rotationDeg;
            player.yHeadRot = rotationDeg; player.yHeadRotO = rotationDeg;
            // A half turn around Z, which the vanilla inventory entity renderer expects so the
            // model stands upright.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf bodyRotation = new Quaternionf();
            GuiModelRenderState.begin();
            // The inner finally guarantees end() pairs with begin() before the outer catch
            // swallows the exception.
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
        // NONE when nothing is dragged or the dragged item is not a listed medical item.
        BodyPartsRenderer.DragMode dragMode = BodyPartsRenderer.DragMode.NONE;
        if (draggedItem != null) {
            if (draggedItem.getItem().getStack().is(ModItems.SALEWA.get()) || draggedItem.getItem().getStack().is(ModItems.IFAK.get())
                    || draggedItem.getItem().getStack().is(ModItems.AFAK.get()) || draggedItem.getItem().getStack().is(ModItems.GRIZZLY.get())
                    || draggedItem.getItem().getStack().is(ModItems.CAR_FIRST_AID_KIT.get()) || draggedItem.getItem().getStack().is(ModItems.AI2.get())
                    || draggedItem.getItem().getStack().is(ModItems.BANDAGE.get()) || draggedItem.getItem().getStack().is(ModItems.ARMY_BANDAGE.get())
                    || draggedItem.getItem().getStack().is(ModItems.TOURNIQUET.get()) || draggedItem.getItem().getStack().is(ModItems.HEMOSTAT.get())) {
                // All of these bandages, kits and haemostatics share the SALEWA drop mode.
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
        bodyPartsRenderer.renderHealthScreen(g, font, 30, 35, minecraft, dragMode, mouseX, mouseY);

        // Vitals HUD at the bottom of the left panel (below body parts)
        vitalsHud.renderForHealthTab(g, font, 20, 260, 405, minecraft);

        // Right panel: character slots + grid items (with scissor clipping)
        drawPanel(g, 300, 20, 280, 500);
        // This is the same right-panel drawing as the gear layout in renderBg. Keep the two in
        // step.
        g.enableScissor(300, 70, 580, getRightPanelBottom());
        renderer.drawCharacterSlots(g, RIGHT_PANEL_SLOTS, draggedItem, rightPanelScroll);
        renderer.renderCharacterItems(g, RIGHT_PANEL_SLOTS, rightPanelScroll, mouseX, mouseY, draggedItem);
        StashRenderer.drawRigBackpackSlots(g, font, rightPanelScroll, mouseX, mouseY);
        StashRenderer.renderDropHighlight(g, draggedItem, mouseX, mouseY, rightPanelScroll, dragOffsetX, dragOffsetY);
        renderRightPanelScrollbar(g);
        g.disableScissor();

        renderEquippedPouchLock(g);
    }

}
