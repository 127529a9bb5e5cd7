package syvilor.gui.playerinventory;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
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
import syvilor.gui.stash.render.BodyPartsRenderer;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.gui.stash.render.RendererY;
import syvilor.gui.stash.render.SplitPopupRenderer;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.TooltipRenderer;
import syvilor.gui.stash.render.WaterUsePopupRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.M9A3Mag17Item;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class PlayerInventoryScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider {

    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    protected Tab activeTab = Tab.GEAR;

    // ── Items

    protected PlacedItem draggedItem;
    /**
     * Static, so the offset is shared by all instances and survives reopening the screen.
     */
    protected static int rightPanelScroll = 0;

    // ── Renderers
    protected final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();
    protected final SplitPopupRenderer splitPopupRenderer = new SplitPopupRenderer();
    protected final StashSplitState split = new StashSplitState();
    protected final WaterUsePopupRenderer waterUseRenderer = new WaterUsePopupRenderer();
    protected final WaterUseState waterUse = new WaterUseState();
    protected final ContextMenuState contextMenu = new ContextMenuState();
    protected final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();
    protected final AmmoPickerState ammoPicker = new AmmoPickerState();
    protected final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();
    public final MagLoadingState magLoading = new MagLoadingState();
    protected StashHoverDetector hoverDetector;


    protected final PopupManager popupManager = new PopupManager();
    protected ContainerPopup draggingPopup;

    // ── Overall tab

    protected OverallTabRenderer overallTabRenderer;

    private TaskBoardRenderer taskBoard;
    private HubSkillsPanel skillsPanel;

    /**
     * Drawn only while a pouch is equipped, and skipped if CHARACTER_SLOTS has no POUCH entry. Its
     * position follows the right panel scroll.
     */
    private void renderEquippedPouchLock(GuiGraphics g) {
        var character = ClientPlayerData.getCharacter();
        var pouchSlotData = character.getSlot(EquipmentSlotType.POUCH);
        if (pouchSlotData == null || pouchSlotData.isEmpty()) return;
        CharacterSlot def = CHARACTER_SLOTS.stream()
                .filter(s -> s.type() == EquipmentSlotType.POUCH)
                .findFirst().orElse(null);
        if (def == null) return;
        int renderY = RendererY.getPouchContentTopY() - rightPanelScroll;
        // Lock icon in bottom-right corner over the equipped slot
        int lx = def.x() + def.width() - 8;
        int ly = renderY + def.height() - 9;
        drawLockIcon(g, lx, ly);
    }

    /**
     * A 6x7 px padlock: two shackle posts with a top bar, a body, and a dark keyhole.
     */
    private void drawLockIcon(GuiGraphics g, int lx, int ly) {
        int c = 0xFFCCCCCC;
        g.fill(lx + 1, ly,     lx + 2, ly + 3, c);
        g.fill(lx + 4, ly,     lx + 5, ly + 3, c);
        g.fill(lx + 1, ly,     lx + 5, ly + 1, c);
        g.fill(lx,     ly + 3, lx + 6, ly + 7, c);
        g.fill(lx + 2, ly + 4, lx + 4, ly + 6, 0xFF222222);
    }

    /**
     * Translucent dark fill with a 1 px border on the top and left edges only.
     */
    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xCC101010);
        g.fill(x, y, x + w, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + h, 0xFF444444);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Input
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Skills and Tasks tabs consume every scroll event, whatever they return.
        if (activeTab == Tab.SKILLS) return skillsPanel().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        if (activeTab == Tab.TASKS) return taskBoard().mouseScrolled(mouseX, mouseY, scrollX, scrollY);

        if (activeTab == Tab.OVERALL && overallTabRenderer != null) {
            if (overallTabRenderer.handleScroll(mouseX, mouseY, scrollY)) return true;
        }

        // When the cursor is over the right panel (x 300..580, y 70..panel bottom), panel
        // scrolling takes priority over the water-use and split sliders. Positive scrollY (wheel
        // up) lowers the offset by 20 px per notch.
        if (mouseX >= 300 && mouseX <= 580
                && mouseY >= 70
                && mouseY <= getRightPanelBottom()) {
            rightPanelScroll -= (int)(scrollY * 20);
            clampRightPanelScroll();
            return true;
        }

        if (waterUse.isActive()) { waterUse.scroll(scrollY); return true; }
        if (split.isActive()) { split.scroll(scrollY); return true; }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }



    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Only the left button moves a popup. Any other button drops the popup drag and falls
        // through to the checks below.
        if (draggingPopup != null) {
            if (button == 0) {
                draggingPopup.move((int) dragX, (int) dragY);
                return true;
            } else {
                draggingPopup = null;
            }
        }
        if (waterUse.isActive() && waterUse.isDraggingSlider()) {
            waterUse.dragSlider(mouseX, width);
            return true;
        }
        if (split.isActive() && split.isDraggingSlider()) {
            split.dragSlider(mouseX, width);
            return true;
        }
        // While an item is carried, drags are swallowed so the container's own drag handling never
        // sees them.
        if (draggedItem != null) return true;
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }


    private void renderRightPanelScrollbar(GuiGraphics g) {
        // Clamped before drawing so a shrunken panel cannot leave the thumb past the track.
        clampRightPanelScroll();

        int barX = 580;
        int barY = 70;
        int barH = getRightPanelViewportHeight();

        g.fill(barX, barY, barX + 6, barY + barH, 0xFF202020);

        int maxScroll = getMaxRightPanelScroll();
        if (maxScroll <= 0) return;

        // contentTotal is at least the viewport, so the thumb is never taller than the track
        // unless the 40 px minimum applies. For example, a viewport of 300 with content reaching y
        // 670 gives contentTotal 600 and thumbH = max(40, 300*300/600) = 150. With scroll 100 of
        // max 300, thumbY = 70 + 100*150/300 = 120.
        int contentTotal = Math.max(getRightPanelViewportHeight(), getRightPanelContentBottom() - 70);
        int thumbH = Math.max(40, (barH * getRightPanelViewportHeight()) / contentTotal);
        int thumbY = barY + (rightPanelScroll * (barH - thumbH)) / Math.max(1, maxScroll);
        g.fill(barX, thumbY, barX + 6, thumbY + thumbH, 0xFFFFAA00);
    }



    // ══════════════════════════════════════════════════════════════════════════
    // Render
    // ══════════════════════════════════════════════════════════════════════════

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.render(guiGraphics, mouseX, mouseY, partialTick);
        // Set every frame; EMPTY clears the highlight once nothing is carried.
        StashRenderer.setDraggedForHighlight(draggedItem != null ? draggedItem.getItem().getStack() : ItemStack.EMPTY);

        // Stale popups are dropped before drawing and before the hit tests below use them.
        popupManager.pruneStale();
        renderPopups(guiGraphics, mouseX, mouseY);



        // Item tooltips are skipped on Overall, while carrying, splitting or with the context menu
        // open, on Health left of x 300, and when a popup is under the cursor. Hover priority is
        // rig, backpack, pocket, pouch; equipped slots are checked only when none match.
        if (activeTab != Tab.OVERALL && draggedItem == null && !split.isActive() && !contextMenu.isOpen()
                && (activeTab != Tab.HEALTH || mouseX >= 300) && popupManager.hitTest(mouseX, mouseY) == null) {
            var hovRig  = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            var hovBack = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
            var hovPkt  = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
            var hovPch  = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
            var hovItem = hovRig != null ? hovRig
                    : hovBack != null ? hovBack
                    : hovPkt  != null ? hovPkt
                    : hovPch;
            if (hovItem != null) {
                guiGraphics.renderTooltip(font,
                        TooltipRenderer.buildTooltipLines(hovItem.getItem().getStack()),
                        Optional.empty(), mouseX, mouseY);
            } else {
                var hovSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
                if (hovSlot != null) {
                    var equipped = ClientPlayerData.getCharacter().getSlot(hovSlot.type()).getItem();
                    // An empty equipment slot yields a null item and no tooltip.
                    if (equipped != null)
                        guiGraphics.renderTooltip(font,
                                TooltipRenderer.buildTooltipLines(equipped.getItem().getStack()),
                                Optional.empty(), mouseX, mouseY);
                }
            }
        }

        // Health tab's left side shows body-part status instead; x < 300 keeps this exclusive with
        // the block above.
        if (activeTab == Tab.HEALTH && mouseX < 300
                && draggedItem == null && !split.isActive() && !contextMenu.isOpen()
                && popupManager.hitTest(mouseX, mouseY) == null) {
            List<Component> statusTooltip = bodyPartsRenderer.getStatusTooltipAt(mouseX, mouseY);
            if (statusTooltip != null)
                guiGraphics.renderTooltip(font, statusTooltip, Optional.empty(), mouseX, mouseY);
        }
        if (!contextMenu.isOpen() && activeTab != Tab.OVERALL) renderTooltip(guiGraphics, mouseX, mouseY);

        // Quick-use hotbar appears only on Gear and Health.
        if (activeTab == Tab.GEAR || activeTab == Tab.HEALTH) {
            QuickUseHotbarRenderer.render(guiGraphics, font, width, height);
        }

        // Carried item is drawn centred on the cursor at 30 px per cell. For example, 2x3 gives a
        // 60x90 box starting 30 left and 45 above. The rotated flag is passed only for non-square
        // items, since turning a square changes nothing.
        if (draggedItem != null) {
            int dw = draggedItem.getItem().getWidth() * 30;
            int dh = draggedItem.getItem().getHeight() * 30;
            guiGraphics.fill(mouseX - dw / 2, mouseY - dh / 2, mouseX + dw / 2, mouseY + dh / 2, 0x88202020);
            StashRenderer.renderGridItem(
                    guiGraphics, draggedItem.getItem().getStack(),
                    mouseX - dw / 2, mouseY - dh / 2, dw, dh,
                    draggedItem.getItem().isRotated()
                            && draggedItem.getItem().getWidth() != draggedItem.getItem().getHeight());
        }
        // Overlays are drawn last, in this order, so each one covers what came before.
        if (waterUse.isActive())
            waterUseRenderer.render(guiGraphics, font, width, height, waterUse);
        if (split.isActive())
            splitPopupRenderer.render(guiGraphics, font, width, height, split.getItem(), split.getAmount(), split.getMaxAmount());

        if (contextMenu.isOpen()) {
            // Hover index is recomputed every frame before drawing, so highlighting follows the
            // cursor.
            int hovIdx = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            contextMenu.setHoveredIndex(hovIdx);
            contextMenuRenderer.render(guiGraphics, font, contextMenu, width, height);
        }
        if (ammoPicker.isOpen()) {
            int hov = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
            ammoPicker.setHoveredIndex(hov);
            ammoPickerRenderer.render(guiGraphics, font, ammoPicker, width, height);
        }
    }

    private void renderPopups(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        // Z offset of 1000 lifts popups above the slots and items drawn by super.render.
        g.pose().translate(0, 0, 1000);
        renderPopupsContent(g, mouseX, mouseY);
        g.pose().popPose();
    }

    private void renderPopupsContent(GuiGraphics g, int mouseX, int mouseY) {
        PlacedItem hoveredPopupItem = null;
        for (ContainerPopup popup : popupManager.getPopups()) {
            int x = popup.getX(), y = popup.getY();
            int w = popup.getWidth(), h = popup.getHeight();
            g.fill(x,         y,         x + w,     y + h,       0xFF101418);
            g.fill(x,         y,         x + w,     y + 16,      0xFF1C3030);
            g.fill(x,         y,         x + w,     y + 1,       0xFF444444);
            g.fill(x,         y,         x + 1,     y + h,       0xFF444444);
            g.fill(x,         y + h - 1, x + w,     y + h,       0xFF000000);
            g.fill(x + w - 1, y,         x + w,     y + h,       0xFF000000);
            g.drawString(font, popup.getTitle(), x + 4, y + 4, 0xFFFFFFFF, false);
            int closeX = x + w - 16;
            boolean closeHov = popup.isOverCloseButton(mouseX, mouseY);
            // Close button is a 16x16 area at the header's right end, transparent unless hovered.
            g.fill(closeX, y, x + w, y + 16, closeHov ? 0xFFAA3333 : 0x00000000);
            g.drawString(font, "X", closeX + 5, y + 4, 0xFFFFFFFF, false);

            GridInventory inv = popup.getInventory();
            // A popup without an inventory shows only its frame and close button.
            if (inv == null) continue;

            // When a layout is present, its slots are drawn at their own sizes; otherwise a
            // uniform 30 px grid is drawn.
            if (popup.getLayout() != null) {
                for (RigSlot s : popup.getLayout()) {
                    int cellX = popup.getGridOriginX() + s.x() * 30;
                    int cellY = popup.getGridOriginY() + s.y() * 30;
                    StashRenderer.drawSlot(g, cellX, cellY, s.width() * 30, s.height() * 30);
                }
            } else {
                for (int gy = 0; gy < inv.getHeight(); gy++)
                    for (int gx = 0; gx < inv.getWidth(); gx++) {
                        int cellX = popup.getGridOriginX() + gx * 30;
                        int cellY = popup.getGridOriginY() + gy * 30;
                        StashRenderer.drawSlot(g, cellX, cellY, 30, 30);
                    }
            }

            for (PlacedItem p : inv.getItems()) {
                int cellX = popup.getGridOriginX() + p.getGridX() * 30;
                int cellY = popup.getGridOriginY() + p.getGridY() * 30;
                int pw = p.getItem().getWidth() * 30;
                int ph = p.getItem().getHeight() * 30;
                // Popup items highlight only when nothing is carried and the cursor is over that
                // popup's grid.
                boolean hov = draggedItem == null
                        && popup.isOverGrid(mouseX, mouseY)
                        && mouseX >= cellX && mouseX < cellX + pw
                        && mouseY >= cellY && mouseY < cellY + ph;
                if (hov) hoveredPopupItem = p;
                StashRenderer.renderInventoryItem(
                        g, p, cellX, cellY, pw, ph, popup.getZone().name(), -1, hov);
            }
        }
        // The tooltip is drawn after every popup so later popups cannot cover it.
        if (hoveredPopupItem != null && !contextMenu.isOpen()) {
            g.renderTooltip(font,
                    TooltipRenderer.buildTooltipLines(hoveredPopupItem.getItem().getStack()),
                    Optional.empty(), mouseX, mouseY);
        }
    }

    private void renderMagLoadingBar(GuiGraphics g) {
        int loaded = magLoading.getLoadedCount();
        int total = magLoading.getTotalRounds();
        // A total of 0 gives progress 0, avoiding a division by zero. For example, 8 of 17 fills
        // (int)(120*8/17) = 56 of the 120 px bar.
        float progress = total > 0 ? (float) loaded / total : 0f;
        int cx = width / 2;
        int cy = height / 2 + 40;

        String        label   = String.format("Loading... %d / %d", loaded, total);
        int labelW = font.width(label);
        g.drawString(font, label, cx - labelW / 2, cy - 12, 0xFFDDDDDD, true);

        // Background
        g.fill(cx - 60 - 1, cy - 1, cx + 60 + 1, cy + 6 + 1, 0xFF222222);

        int fillW = (int)(120 * progress);
        if (fillW > 0) g.fill(cx - 60, cy, cx - 60 + fillW, cy + 6, 0xFFFFAA00);
    }



    /**
     * Nothing opens for an empty context stack or when no compatible ammo is carried. The picker
     * is anchored 5 px right of the context menu.
     */
    private void openAmmoPicker(ContextItemSource srcMag) {
        ItemStack mag = contextMenu.getStack();
        if (mag == null || mag.isEmpty()) return;
        List<AmmoPickerState.AmmoOption> ammos = scanAvailableAmmos(mag);
        if (ammos.isEmpty()) return;
        ammoPicker.open(srcMag, ammos,
                contextMenu.getAnchorX() + 5, contextMenu.getAnchorY());
    }

    private List<AmmoPickerState.AmmoOption> scanAvailableAmmos(ItemStack mag) {
        // LinkedHashMap keeps first-seen order, so options are listed rig, backpack, pockets,
        // pouch. There is one option per ammo Item: counts are summed and the location kept is the
        // first stack found. For example, stacks of 10 and 15 give one option with count 25 that
        // points at the 10-stack.
        LinkedHashMap<Item, AmmoPickerState.AmmoOption> map = new LinkedHashMap<>();

        BiConsumer<ItemStack, int[]> add = (st, coords) -> {
            if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(mag, st)) return;
            Item k = st.getItem();
            if (map.containsKey(k)) {
                AmmoPickerState.AmmoOption o = map.get(k);
                map.put(k, new AmmoPickerState.AmmoOption(
                        o.ammoItem(), o.srcId(), o.gridX(), o.gridY(), o.pocketSlot(), o.count() + st.getCount()));
            } else {
                map.put(k, new AmmoPickerState.AmmoOption(
                        k, coords[0], coords[1], coords[2], coords[3], st.getCount()));
            }
        };

        // Tactical rig
        var character = ClientPlayerData.getCharacter();
        EquipmentSlotData rigData = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigData != null && !rigData.isEmpty() && rigData.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            GridInventory inv = RigUtils.getInventory(rigData.getItem().getItem().getStack(),
                    rig.getGridWidth(), rig.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem p : inv.getItems())
                add.accept(p.getItem().getStack(), new int[]{2, p.getGridX(), p.getGridY(), -1});
        }

        // Backpack
        EquipmentSlotData backpackData = character.getSlot(EquipmentSlotType.BACKPACK);
        if (backpackData != null && !backpackData.isEmpty() && backpackData.getItem().getItem().getStack().getItem() instanceof BackpackItem bp) {
            GridInventory inv = BackpackUtils.getInventory(backpackData.getItem().getItem().getStack(),
                    bp.getGridWidth(), bp.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem p : inv.getItems())
                add.accept(p.getItem().getStack(), new int[]{3, p.getGridX(), p.getGridY(), -1});
        }

        // Pockets
        for (int i = 0; i < 7; i++) {
            PlacedItem p = character.getPocketInventory().getItem(i);
            if (p != null) add.accept(p.getItem().getStack(), new int[]{4, 0, 0, i});
        }

        // Pouch
        EquipmentSlotData pouchData = character.getSlot(EquipmentSlotType.POUCH);
        if (pouchData != null && !pouchData.isEmpty() && pouchData.getItem().getItem().getStack().getItem() instanceof PouchItem pouch) {
            GridInventory inv = PouchUtils.getInventory(pouchData.getItem().getItem().getStack(),
                    pouch.getGridWidth(), pouch.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem p : inv.getItems())
                add.accept(p.getItem().getStack(), new int[]{5, p.getGridX(), p.getGridY(), -1});
        }

        return new ArrayList<>(map.values());
    }

    /**
     * Loads the smaller of the free space and the available ammo. For example, capacity 17, 12
     * loaded, 20 available gives 5. A full magazine, or one whose capacity resolves to 0, gives
     * toLoad <= 0 and nothing starts.
     */
    private void sendLoadSpecificAmmo(AmmoPickerState.AmmoOption ammo, ContextItemSource srcMag) {
        int count = resolveMagAmmoCount(srcMag);
        int cap   = resolveMagCapacity(srcMag);
        int needed = cap - count;
        int toLoad = Math.min(needed, ammo.count());
        if (toLoad <= 0) return;
        int magSrcOrd = srcMag.source().ordinal();
        magLoading.start(
                ammo.srcId(), ammo.gridX(), ammo.gridY(), ammo.pocketSlot(),
                magSrcOrd, srcMag.gridX(), srcMag.gridY(), srcMag.pocketSlot(),
                toLoad);
        // Both the screen's loading state and the client-wide state are started with the same
        // magazine location and round count.
        ClientMagLoadingState.start(magSrcOrd, srcMag.gridX(), srcMag.gridY(), srcMag.pocketSlot(), toLoad);
    }

    /** Legge la capacità della mag dall'item reale in inventario. */
    private int resolveMagCapacity(ContextItemSource src) {
        PlacedItem magItem = resolveMagPlacedItem(src);
        return (magItem != null
                && magItem.getItem().getStack().getItem() instanceof M9A3Mag17Item mag)
                ? mag.getCapacity() : 0;
    }

    /** Legge le munizioni caricate nella mag dall'item reale in inventario. */
    private int resolveMagAmmoCount(ContextItemSource src) {
        PlacedItem magItem = resolveMagPlacedItem(src);
        if (magItem == null) return 0;
        return M9A3Mag17Item.getAmmo(magItem.getItem().getStack());
    }

}
