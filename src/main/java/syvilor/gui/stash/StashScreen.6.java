package syvilor.gui.stash;
import com.mojang.blaze3d.vertex.PoseStack;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.gui.context.AmmoPickerRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ConfirmPopupRenderer;
import syvilor.gui.context.ConfirmPopupState;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.popup.PopupManager;
import syvilor.gui.stash.render.BodyPartsRenderer;
import syvilor.gui.stash.render.QuickUseHotbarRenderer;
import syvilor.gui.stash.render.SplitPopupRenderer;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.TooltipRenderer;
import syvilor.gui.stash.render.WaterUsePopupRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.rigs.RigSlot;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class StashScreen extends AbstractContainerScreen<StashMenu> implements PreviewDragProvider, PreviewStashDropProvider {
    public enum Tab { OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS }

    private Tab activeTab = Tab.GEAR;

    private int stashScroll = 0;

    private PlacedItem draggedItem;
    /**
     * Static, so every StashScreen shares one right-panel scroll and keeps it across screen
     * instances.
     */
    private static int rightPanelScroll = 0;

    private final BodyPartsRenderer bodyPartsRenderer = new BodyPartsRenderer();

    private final SplitPopupRenderer splitPopupRenderer = new SplitPopupRenderer();
    private final StashSplitState split = new StashSplitState();

    private final WaterUsePopupRenderer waterUseRenderer = new WaterUsePopupRenderer();
    private final WaterUseState waterUse = new WaterUseState();

    private final ContextMenuState contextMenu = new ContextMenuState();
    private final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();

    private final AmmoPickerState ammoPicker = new AmmoPickerState();
    private final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();

    private final ConfirmPopupState confirmPopup = new ConfirmPopupState();
    private final ConfirmPopupRenderer confirmPopupRenderer = new ConfirmPopupRenderer();

    private StashHoverDetector hoverDetector;

    private final PopupManager popupManager = new PopupManager();

    /**
     * Draws each container popup: a body, a 16-pixel title bar, a one-pixel light top and left
     * edge, a dark bottom and right edge, and a 16-pixel close box at the right of the title bar.
     * Grid cells are 30 pixels.
     */
    private void renderPopupsContent(GuiGraphics g, int mouseX, int mouseY) {
        PlacedItem hoveredPopupItem = null;
        for (ContainerPopup popup : popupManager.getPopups()) {
            int x = popup.getX(), y = popup.getY();
            int w = popup.getWidth(), h = popup.getHeight();

            g.fill(x, y, x + w, y + h, 0xFF101418);
            g.fill(x, y, x + w, y + 16, 0xFF1C3030);
            g.fill(x, y, x + w, y + 1, 0xFF444444);
            g.fill(x, y, x + 1, y + h, 0xFF444444);
            g.fill(x, y + h - 1, x + w, y + h, 0xFF000000);
            g.fill(x + w - 1, y, x + w, y + h, 0xFF000000);

            g.drawString(font, popup.getTitle(), x + 4, y + 4, 0xFFFFFFFF, false);

            int closeX = x + w - 16;
            boolean closeHovered = popup.isOverCloseButton(mouseX, mouseY);
            g.fill(closeX, y, x + w, y + 16, closeHovered ? 0xFFAA3333 : 0x00000000);
            g.drawString(font, "X", closeX + 5, y + 4, 0xFFFFFFFF, false);

            GridInventory inv = popup.getInventory();
            if (inv == null) continue;

            // A popup with a rig layout draws one slot per RigSlot, sized by that slot's cells.
            // Otherwise it draws a uniform width by height grid.
            if (popup.getLayout() != null) {
                for (RigSlot slot : popup.getLayout()) {
                    int cellX = popup.getGridOriginX() + slot.x() * 30;
                    int cellY = popup.getGridOriginY() + slot.y() * 30;
                    StashRenderer.drawSlot(g, cellX, cellY, slot.width() * 30, slot.height() * 30);
                }
            } else {
                for (int gy = 0; gy < inv.getHeight(); gy++) {
                    for (int gx = 0; gx < inv.getWidth(); gx++) {
                        int cellX = popup.getGridOriginX() + gx * 30;
                        int cellY = popup.getGridOriginY() + gy * 30;
                        StashRenderer.drawSlot(g, cellX, cellY, 30, 30);
                    }
                }
            }

            for (PlacedItem placed : inv.getItems()) {
                int cellX = popup.getGridOriginX() + placed.getGridX() * 30;
                int cellY = popup.getGridOriginY() + placed.getGridY() * 30;
                int itemW = placed.getItem().getWidth() * 30;
                int itemH = placed.getItem().getHeight() * 30;
                // No item counts as hovered while dragging. If hit areas overlap, the last
                // matching item across all popups wins.
                boolean hoveredCell = draggedItem == null && popup.isOverGrid(mouseX, mouseY)
                        && mouseX >= cellX && mouseX < cellX + itemW
                        && mouseY >= cellY && mouseY < cellY + itemH;
                if (hoveredCell) hoveredPopupItem = placed;
                StashRenderer.renderInventoryItem(g, placed, cellX, cellY, itemW, itemH, popup.getZone().name(), -1, hoveredCell);
            }
        }

        // The tooltip is drawn after every popup so it is not covered by a later one.
        if (hoveredPopupItem != null && !contextMenu.isOpen()) {
            g.renderTooltip(font, TooltipRenderer.buildTooltipLines(hoveredPopupItem.getItem().getStack()),
                    Optional.empty(), mouseX, mouseY);
        }
    }

    private void drawStashScrollbar(GuiGraphics g) {
        // Clamping first keeps the knob inside the track after rows shrink or the scroll was set
        // too high.
        clampStashScroll();

        int barX = 936;
        int barY = 50;
        int barWidth = 4;
        int barHeight = getStashViewportHeight();

        g.fill(barX, barY, barX + barWidth, barY + barHeight, 0xFF1A1A1A);

        // Flooring at one row keeps the knob-height division defined for an empty stash.
        int totalRows = Math.max(1, getTotalRows());
        int visibleRows = Math.min(getVisibleStashRows(), totalRows);
        int maxScroll = getMaxStashScroll();
        // With nothing to scroll, only the track is drawn and there is no knob.
        if (maxScroll <= 0) return;

        // The knob is never shorter than 30 pixels. With a 300-pixel bar, 10 visible and 20 total
        // rows, it is 150 pixels tall, leaving a 150-pixel track.
        int knobHeight = Math.max(30, visibleRows * barHeight / totalRows);
        int track = barHeight - knobHeight;
        // This maps the scroll onto the track. With maxScroll 10 and stashScroll 5 on that track,
        // knobY = 50 + 5 * 150 / 10 = 125. The early return above keeps maxScroll from being zero
        // here.
        int knobY = barY + stashScroll * track / maxScroll;
        g.fill(barX, knobY, barX + barWidth, knobY + knobHeight, 0xFFFFAA00);
    }

    public int getStashScroll() {
        return stashScroll;
    }

    public void setStashScroll(int scroll) {
        // Only the lower bound is enforced here. The upper bound is applied by clampStashScroll
        // when the scrollbar is drawn.
        stashScroll = Math.max(0, scroll);
    }

    private int getMaxStashScroll() {
        return Math.max(0, getScrollableRows() - getVisibleStashRows());
    }

    private void clampStashScroll() {
        stashScroll = Math.max(0, Math.min(stashScroll, getMaxStashScroll()));
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The base screen is drawn first so that everything below layers over it.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        StashRenderer.setDraggedForHighlight(draggedItem != null ? draggedItem.getItem().getStack() : ItemStack.EMPTY);

        // Stale popups are pruned before drawing and hit-testing, so a removed popup neither draws
        // nor blocks hover.
        popupManager.pruneStale();

        renderPopups(guiGraphics, mouseX, mouseY);

        boolean overPopup = popupManager.hitTest(mouseX, mouseY) != null;
        boolean overHealthPanel = isOverHealthPanel(mouseX);
        // Stash items under a popup or the health panel are not treated as hovered, so no tooltip
        // shows through.
        PlacedItem hovered = (overPopup || overHealthPanel) ? null : hoverDetector.getHoveredItem(mouseX, mouseY, stashScroll, getVisibleStashRows());
        if (activeTab != Tab.OVERALL && hovered == null && draggedItem == null
                && !split.isActive() && !contextMenu.isOpen() && !overHealthPanel && !overPopup) {
            PlacedItem rigItem = hoverDetector.getHoveredRigItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem backpackItem = hoverDetector.getHoveredBackpackItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem pocketItem = hoverDetector.getHoveredPocketItem(mouseX, mouseY, rightPanelScroll);
            PlacedItem pouchItem = hoverDetector.getHoveredPouchItem(mouseX, mouseY, rightPanelScroll);
            // When regions overlap, the priority is rig, then backpack, then pocket, then pouch.
            PlacedItem rightPanelHovered = rigItem != null ? rigItem :
                    backpackItem != null ? backpackItem :
                            pocketItem != null ? pocketItem : pouchItem;

            if (rightPanelHovered != null) {
                guiGraphics.renderTooltip(font, TooltipRenderer.buildTooltipLines(
                        rightPanelHovered.getItem().getStack()), Optional.empty(), mouseX, mouseY);
            } else {
                // An equipped slot's tooltip shows only when no container item is hovered.
                CharacterSlot hoveredSlot = hoverDetector.getHoveredCharacterSlot(mouseX, mouseY, CHARACTER_SLOTS, rightPanelScroll);
                if (hoveredSlot != null) {
                    PlacedItem equipItem = ClientPlayerData.getCharacter().getSlot(hoveredSlot.type()).getItem();
                    if (equipItem != null) {
                        guiGraphics.renderTooltip(font, TooltipRenderer.buildTooltipLines(
                                equipItem.getItem().getStack()), Optional.empty(), mouseX, mouseY);
                    }
                }
            }
        }

        if (hovered != null && draggedItem == null && !split.isActive() && !contextMenu.isOpen()) {
            guiGraphics.renderTooltip(font, TooltipRenderer.buildTooltipLines(
                    hovered.getItem().getStack()), Optional.empty(), mouseX, mouseY);
        }

        // Health panel body-part tooltip.
        if (overHealthPanel && draggedItem == null
                && !split.isActive() && !contextMenu.isOpen() && !overPopup) {
            List<Component> statusLines = bodyPartsRenderer.getStatusTooltipAt(mouseX, mouseY);
            if (statusLines != null) {
                guiGraphics.renderTooltip(font, statusLines, Optional.empty(), mouseX, mouseY);
            }
        }

        // The base container tooltip is skipped on the overall tab and while the context menu is
        // open.
        if (!contextMenu.isOpen() && activeTab != Tab.OVERALL) {
            renderTooltip(guiGraphics, mouseX, mouseY);
        }

        renderGhostPlacement(guiGraphics, mouseX, mouseY);

        if (activeTab == Tab.GEAR || isHealthView()) {
            QuickUseHotbarRenderer.render(guiGraphics, font, width, height);
        }

        if (draggedItem != null) {
            int w = draggedItem.getItem().getWidth() * 30;
            int h = draggedItem.getItem().getHeight() * 30;
            PoseStack pose = guiGraphics.pose();
            pose.pushPose();
            float scale = Math.min(w, h) / 18.0f;
            float iconSize = 16.0f * scale;
            // Pushing the dragged item forward in z draws it above grid items and tooltips drawn
            // earlier.
            pose.translate(0.0f, 0.0f, 1100.0f);
            guiGraphics.fill(mouseX - w / 2, mouseY - h / 2, mouseX + w / 2, mouseY + h / 2, 0x88202020);
            StashRenderer.renderGridItem(guiGraphics, draggedItem.getItem().getStack(),
                    mouseX - w / 2, mouseY - h / 2, w, h,
                    draggedItem.getItem().isRotated() && draggedItem.getItem().getWidth() != draggedItem.getItem().getHeight());
            pose.popPose();
        }

        // Each modal draws after the dragged item, so it stays on top. The confirm popup renders
        // last, above everything else.
        if (waterUse.isActive()) {
            waterUseRenderer.render(guiGraphics, font, width, height, waterUse);
        }

        if (split.isActive()) {
            splitPopupRenderer.render(guiGraphics, font, width, height,
                    split.getItem(), split.getAmount(), split.getMaxAmount());
        }

        if (contextMenu.isOpen()) {
            // The hovered entry is recomputed every frame before drawing, so the highlight follows
            // the mouse.
            int ctxHovered = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            contextMenu.setHoveredIndex(ctxHovered);
            contextMenuRenderer.render(guiGraphics, font, contextMenu, width, height);
        }

        if (ammoPicker.isOpen()) {
            int apHovered = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
            ammoPicker.setHoveredIndex(apHovered);
            ammoPickerRenderer.render(guiGraphics, font, ammoPicker, width, height);
        }

        confirmPopupRenderer.render(guiGraphics, font, confirmPopup, width, height);
    }
}
