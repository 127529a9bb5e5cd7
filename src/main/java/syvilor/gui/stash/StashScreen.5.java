package syvilor.gui.stash;
import com.mojang.blaze3d.vertex.PoseStack;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.GuiModelRenderState;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.screen.hub.panels.HubSkillsPanel;
import syvilor.client.screen.tasks.TaskBoardRenderer;
import syvilor.component.ModDataComponents;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.playerinventory.render.OverallTabRenderer;
import syvilor.gui.popup.ContainerPopup;
import syvilor.gui.stash.render.RendererY;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.StashMenu;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.WeightCalculator;
import syvilor.items.ModItems;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.network.stash.SortStashPacket;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class StashScreen extends AbstractContainerScreen<StashMenu>
        implements PreviewDragProvider, PreviewStashDropProvider {

    public enum Tab {
        OVERALL, GEAR, HEALTH, SKILLS, MAP, TASKS, ACHIEVEMENTS
    }

    private Tab activeTab = Tab.GEAR;
    private int stashScroll = 0;

    private PlacedItem draggedItem = null;
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Static, so the right panel's scroll position is kept across screen instances.
     */
    private static int rightPanelScroll = 0;

    private final StashSplitState split = new StashSplitState();
    private final WaterUseState waterUse = new WaterUseState();
    private final ContextMenuState contextMenu = new ContextMenuState();
    private OverallTabRenderer overallTabRenderer;
    private StashHoverDetector hoverDetector;
    private ContainerPopup draggingPopup;
    private TaskBoardRenderer taskBoard;
    private HubSkillsPanel skillsPanel;

    private void renderPlacedItems(GuiGraphics g, int mouseX, int mouseY) {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        int stashTop = 50;
        int stashBottom = 50 + getStashViewportHeight();

        PlacedItem hovered = hoverDetector.getHoveredItem(mouseX, mouseY, stashScroll, getVisibleStashRows());

        for (PlacedItem placed : stash.getItems()) {
            // The held item is left out of the grid pass.
            if (placed == draggedItem) continue;

            int x = 605 + placed.getGridX() * 30;
            int y = 50 + (placed.getGridY() - stashScroll) * 30;
            int width = placed.getItem().getWidth() * 30;
            int height = placed.getItem().getHeight() * 30;

            // An item is culled only when it lies fully outside the viewport, so partly visible
            // items are still drawn. For example, with scroll 2, an item at gridY 1 and height 2
            // gets y = 20 and bottom 80, and is drawn.
            if (y + height <= stashTop || y >= stashBottom) continue;

            StashRenderer.renderInventoryItem(g, placed, x, y, width, height,
                    "STASH", -1, hovered == placed);
            if (GrenadeCookClientData.isCooking("STASH", placed.getGridX(), placed.getGridY(), -1)) {
                GrenadeCookClientData.drawIndicator(g, x, y, width, height);
            }

            // РУБЛИ
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(ModItems.RUB.get())) {
                int amount = stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                String text = formatMoney(amount);

                float textScale = 0.55f;
                int textWidth = font.width(text);

                PoseStack poseStack = g.pose();
                poseStack.pushPose();
                // The amount is anchored to the item's bottom-right corner with a 2 px margin. The
                // 9 is the font line height scaled by textScale.
                float tx = x + width - (textWidth * textScale) - 2;
                float ty = y + height - (9 * textScale) - 2;
                // z 200 lifts the amount text above the item icon.
                poseStack.translate(tx, ty, 200);
                poseStack.scale(textScale, textScale, 1.0f);
                g.drawString(font, text, 0, 0, 0xFF55FF55, false);
                poseStack.popPose();
            }
        }
    }

    /** Замочек на экипированном подсумке. */
    private void renderEquippedPouchLock(GuiGraphics g) {
        EquipmentSlotData pouchSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
        if (pouchSlot == null || pouchSlot.isEmpty()) return;

        // The lock needs both an equipped pouch and a POUCH entry in CHARACTER_SLOTS. Without the
        // slot layout there is nowhere to place the icon.
        CharacterSlot slot = CHARACTER_SLOTS.stream()
                .filter(s -> s.type() == EquipmentSlotType.POUCH)
                .findFirst().orElse(null);
        if (slot == null) return;

        int renderY = RendererY.getPouchContentTopY() - rightPanelScroll;
        // The 6×7 lock sits 8 px in from the slot's right edge and 9 px up from its bottom.
        drawLockIcon(g, slot.x() + slot.width() - 8, renderY + slot.height() - 9);
    }

    private void drawLockIcon(GuiGraphics g, int lx, int ly) {
        int c = 0xFFCCCCCC;
        g.fill(lx + 1, ly, lx + 2, ly + 3, c);
        g.fill(lx + 4, ly, lx + 5, ly + 3, c);
        g.fill(lx + 1, ly, lx + 5, ly + 1, c);
        g.fill(lx, ly + 3, lx + 6, ly + 7, c);
        g.fill(lx + 2, ly + 4, lx + 4, ly + 6, 0xFF222222);
    }

    private int sortButtonX() {
        return 889;
    }

    private int sortButtonY() {
        return 37;
    }

    private void renderSortButton(GuiGraphics g, int mouseX, int mouseY) {
        int x = sortButtonX();
        int y = sortButtonY();
        // This 46×13 area must match the hit test in clickSortButton.
        boolean hovered = mouseX >= x && mouseX < x + 46
                && mouseY >= y && mouseY < y + 13;

        g.fill(x, y, x + 46, y + 13, hovered ? 0xCC2A3A24 : 0xCC1A1E18);
        g.renderOutline(x, y, 46, 13, hovered ? 0xFF8CE15D : 0xFF3A4034);
        g.drawCenteredString(font, Component.translatable("ui.syvilor.stash.sort"),
                x + 23, y + 3, hovered ? 0xFFFFFFFF : 0xFFB9C0B4);
    }

    private boolean clickSortButton(double mouseX, double mouseY) {
        // Sorting is refused while an item is held or a context menu is open, so the grid cannot
        // be reordered under them. The sort itself happens on the server.
        if (!isStashViewVisible() || contextMenu.isOpen() || draggedItem != null) {
            return false;
        }
        int x = sortButtonX();
        int y = sortButtonY();
        if (mouseX < x || mouseX >= x + 46 || mouseY < y || mouseY >= y + 13) {
            return false;
        }
        ClientItemActionSounds.playUiClick();
        PacketDistributor.sendToServer(SortStashPacket.INSTANCE);
        return true;
    }

    private void renderStashTotalValue(GuiGraphics g) {
        // The level's registry access is needed to open containers when counting money.
        if (minecraft == null || minecraft.level == null) return;

        MoneyTotals totals = MoneyTotals.EMPTY;
        for (PlacedItem placed : ClientPlayerData.getStash().getStash().getItems()) {
            totals = totals.add(countMoneyInStack(placed.getItem().getStack(), minecraft.level.registryAccess()));
        }
        String rubLabel = "₽ " + formatMoneyTotal(totals.rub());
        String usdLabel = "$ " + formatMoneyTotal(totals.usd());
        String eurLabel = "€ " + formatMoneyTotal(totals.eur());

        int x = 700;
        int y = 40;
        g.drawString(font, rubLabel, x, y, 0xFFFFFFFF, false);
        int usdX = x + font.width(rubLabel) + 18;
        g.drawString(font, usdLabel, usdX, y, 0xFF9FD7FF, false);
        int eurX = usdX + font.width(usdLabel) + 18;
        g.drawString(font, eurLabel, eurX, y, 0xFFC8B4FF, false);
    }

    private void renderTotalWeight(GuiGraphics g) {
        if (minecraft == null || minecraft.level == null) return;

        int grams = WeightCalculator.calculateTotalGrams(ClientPlayerData.getCharacter());
        String label = WeightCalculator.formatKg(grams);

        // Иконка гирьки шириной 11 px + 4 px отступ + текст
        int iconW = 11;
        int gap = 4;
        int textWidth = font.width(label);
        int totalW = iconW + gap + textWidth;

        // Centers the icon and label within the 260 px column that starts at x 20. For example, a
        // 30 px label gives totalW 45 and startX 127.
        int startX = 20 + (260 - totalW) / 2;
        int y = 503;

        drawWeightIcon(g, startX, y);
        g.drawString(font, label, startX + iconW + gap, y + 1, 0xFFFFAA00, false);
    }

    /**
     * Пиксельная гирька 11×10, рисуется через g.fill.
     */
    private void drawWeightIcon(GuiGraphics g, int x, int y) {
        // Ручка
        int c = 0xFFFFAA00;
        g.fill(x + 3, y + 0, x + 8, y + 1, c);
        g.fill(x + 2, y + 1, x + 3, y + 3, c);
        g.fill(x + 8, y + 1, x + 9, y + 3, c);

        // Тело гирьки
        g.fill(x + 0, y + 3, x + 11, y + 4, c);
        g.fill(x + 0, y + 3, x + 1, y + 10, c);
        g.fill(x + 10, y + 3, x + 11, y + 10, c);
        g.fill(x + 0, y + 9, x + 11, y + 10, c);

        // Полупрозрачная заливка внутри
        g.fill(x + 1, y + 4, x + 10, y + 9, 0x55FFAA00);
    }

    /**
     * Money items count by their amount component, with a missing component counting as 0. Any
     * other stack is opened as a container and its contents are summed recursively. A stack that
     * is neither money nor a container adds nothing.
     */
    private MoneyTotals countMoneyInStack(ItemStack stack, RegistryAccess registryAccess) {
        if (stack.is(ModItems.RUB.get())) {
            return new MoneyTotals(stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0), 0, 0);
        }
        if (stack.is(ModItems.USD.get())) {
            return new MoneyTotals(0, stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0), 0);
        }
        if (stack.is(ModItems.EUR.get())) {
            return new MoneyTotals(0, 0, stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0));
        }

        GridInventory inv = GroundContainerUtil.getInventory(stack, registryAccess);
        if (inv == null) return MoneyTotals.EMPTY;

        MoneyTotals total = MoneyTotals.EMPTY;
        for (PlacedItem inner : inv.getItems()) {
            total = total.add(countMoneyInStack(inner.getItem().getStack(), registryAccess));
        }
        return total;
    }

    /**
     * Totals are kept as long so that summing many int stack amounts across the stash and nested
     * containers does not overflow int.
     */
    private record MoneyTotals(long rub, long usd, long eur) {
        static final MoneyTotals EMPTY = new MoneyTotals(0, 0, 0);

        MoneyTotals add(MoneyTotals other) {
            return new MoneyTotals(rub + other.rub, usd + other.usd, eur + other.eur);
        }
    }

    /**
     * Groups digits in threes from the right, e.g. 1234567 has length 7 and offset 1, so spaces go
     * before indexes 1 and 4, giving "1 234 567"; 123456 gives "123 456". The sign is added back
     * after grouping.
     */
    private String formatMoneyTotal(long amount) {
        String raw = String.valueOf(Math.abs(amount));
        StringBuilder sb = new StringBuilder();
        int offset = raw.length() % 3;
        for (int i = 0; i < raw.length(); i++) {
            if (i > 0 && (i - offset) % 3 == 0) sb.append(' ');
            sb.append(raw.charAt(i));
        }
        return amount < 0 ? "-" + sb : sb.toString();
    }

    private String formatMoney(int amount) {
        return String.valueOf(amount);
    }

    private void drawStash(GuiGraphics g) {
        // Scroll is clamped before the rows are drawn, so a shrunken stash never shows rows past
        // its end.
        clampStashScroll();
        for (int row = 0; row < getVisibleStashRows(); row++) {
            // 11 columns × 30 px span 605 to 935, which is where the right border is drawn.
            for (int col = 0; col < 11; col++) {
                drawGridSlot(g, 605 + col * 30, 50 + row * 30);
            }
        }
        int right = 935;
        int bottom = 50 + getStashViewportHeight();
        g.fill(605, bottom, right + 1, bottom + 1, 0xFF444444);
        g.fill(right, 50, right + 1, bottom + 1, 0xFF444444);
    }

    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xCC101010);
        g.fill(x, y, x + w, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + h, 0xFF444444);
    }

    private void renderPlayerModelInInventory(GuiGraphics g, int x, int y, float rotationDeg, int scale, LivingEntity player) {
        float oldYaw = player.getYRot();
        float oldPitch = player.getXRot();
        float oldBodyYaw = player.yBodyRot;
        float oldBodyYawO = player.yBodyRotO;
        float oldHeadYaw = player.yHeadRot;
        float oldHeadYawO = player.yHeadRotO;

        // The entity's rotation fields are overwritten only for this draw and restored in the
        // finally block, so the live player keeps its real facing even if rendering throws. The
        // previous-tick fields are set too, so interpolation has nothing to blend toward.
        try {
            player.setXRot(0);
            player.setYRot(rotationDeg); // поворот модели
            player.yBodyRot = rotationDeg;
            player.yBodyRotO = rotationDeg;
            player.yHeadRot = rotationDeg;
            player.yHeadRotO = rotationDeg;

            // Rotating by PI around Z turns the model upright in GUI space, where y points down.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf bodyRotation = new Quaternionf();

            GuiModelRenderState.begin();
            // begin and end must stay paired, so end runs even when the entity render fails.
            try {
                // Ставим ровно туда, куда передали
                InventoryScreen.renderEntityInInventory(g, x, y, scale, new Vector3f(), modelRotation, bodyRotation, player);
            } finally {
                GuiModelRenderState.end();
            }

        } catch (Exception e) {
            // Ошибка отрисовки модели игнорируется
        } finally {
            player.setYRot(oldYaw);
            player.setXRot(oldPitch);
            player.yBodyRot = oldBodyYaw;
            player.yBodyRotO = oldBodyYawO;
            player.yHeadRot = oldHeadYaw;
            player.yHeadRotO = oldHeadYawO;
        }
    }

    private void drawSlot(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xCC181818);
        g.fill(x, y, x + w, y + 1, 0xFF555555);
        g.fill(x, y, x + 1, y + h, 0xFF555555);
    }

    private void drawGridSlot(GuiGraphics g, int x, int y) {
        g.fill(x, y, x + 30, y + 30, 0xCC181818);
        g.fill(x, y, x + 30, y + 1, 0xFF444444);
        g.fill(x, y, x + 1, y + 30, 0xFF444444);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {

        // Tabs with their own scrolling take the wheel first. After them come the stash grid, then
        // the right panel, then the sliders. Because of this order, the sliders only get the wheel
        // when the cursor is outside both areas.
        if (activeTab == Tab.SKILLS) {
            return skillsPanel().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        if (activeTab == Tab.TASKS) {
            return taskBoard().mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }

        if (activeTab == Tab.OVERALL && overallTabRenderer != null
                && overallTabRenderer.handleScroll(mouseX, mouseY, scrollY)) {
            return true;
        }

        // Скролл стэша, если курсор над его областью
        if (mouseX >= 605.0 && mouseX <= 945.0
                && mouseY >= 50.0 && mouseY <= 50 + getStashViewportHeight()) {
            // A positive wheel delta scrolls up by whole rows.
            stashScroll -= (int) scrollY;
            clampStashScroll();
            return true;
        }

        // Скролл правой панели
        if (mouseX >= 300.0 && mouseX <= 590.0
                && mouseY >= 70.0 && mouseY <= getRightPanelBottom()) {
            rightPanelScroll -= (int)(scrollY * 20.0); // по 20 px за шаг
            clampRightPanelScroll();
            return true;
        }

        if (waterUse.isActive()) {
            waterUse.scroll(scrollY);
            return true;
        }

        if (split.isActive()) {
            split.scroll(scrollY);
            return true;
        }

        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    private void renderGhostPlacement(GuiGraphics g, int mouseX, int mouseY) {
        GridInventory stash = ClientPlayerData.getStash().getStash();

        if (draggedItem == null) return;
        if (mouseX < 605 || mouseX >= 935) return;
        if (mouseY < 50 || mouseY >= 50 + getStashViewportHeight()) return;

        // Integer division maps the cursor to a cell, and the grab offset keeps the item anchored
        // where it was picked up. For example, mouseX 700 gives 95 / 30 = 3, and with dragOffsetX
        // 1 the result is gridX 2. Adding stashScroll converts the visible row into a stash row.
        // The bounds checks above keep the dividend non-negative.
        int gridX = (mouseX - 605) / 30 - dragOffsetX;
        int gridY = (mouseY - 50) / 30 - dragOffsetY + stashScroll;

        int itemWidth = draggedItem.getItem().getWidth();
        int itemHeight = draggedItem.getItem().getHeight();

        PlacedItem target = stash.getItemAt(gridX, gridY);
        boolean canMerge = false;
        if (target != null) {
            ItemStack sourceStack = draggedItem.getItem().getStack();
            ItemStack targetStack = target.getItem().getStack();

            // Money merges only while the combined amount stays within the cap: 1,000,000 for RUB
            // and 50,000 for USD and EUR.
            if (sourceStack.is(ModItems.RUB.get()) && targetStack.is(ModItems.RUB.get())) {
                int sourceAmount = sourceStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                int targetAmount = targetStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                canMerge = targetAmount + sourceAmount <= 1000000;
            } else if (sourceStack.is(ModItems.USD.get()) && targetStack.is(ModItems.USD.get())) {
                int sourceAmount = sourceStack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
                int targetAmount = targetStack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
                canMerge = targetAmount + sourceAmount <= 50000;
            } else if (sourceStack.is(ModItems.EUR.get()) && targetStack.is(ModItems.EUR.get())) {
                int sourceAmount = sourceStack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
                int targetAmount = targetStack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
                canMerge = targetAmount + sourceAmount <= 50000;
            } else if (M9A3Mag17Item.isCompatibleAmmoForMagazine(targetStack, sourceStack)
                    && targetStack.getItem() instanceof M9A3Mag17Item targetMagItem) {
                canMerge = M9A3Mag17Item.getAmmo(targetStack) < targetMagItem.getCapacity();
            } else if (sourceStack.is(targetStack.getItem()) && targetStack.getCount() < targetStack.getMaxStackSize()) {
                canMerge = true;
            }
        }
        boolean canPlace = stash.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, draggedItem);

        int color = target != null ? StashRenderer.resolveHighlightColor(draggedItem, target, canPlace) : canMerge ? 0x66FFD700 : (canPlace ? 0x3300FF00 : 0x55FF0000);

        for (int x = 0; x < itemWidth; x++) {
            for (int y = 0; y < itemHeight; y++) {
                int screenX = 605 + (gridX + x) * 30;
                int screenY = 50 + (gridY - stashScroll + y) * 30;

                // Cells scrolled out of the viewport are skipped, so a tall item only shows its
                // visible rows.
                if (screenY < 50 || screenY >= 50 + getStashViewportHeight()) {
                    continue;
                }

                g.fill(screenX, screenY, screenX + 30, screenY + 30, color);

                int border = 0xAAFFFFFF;
                int size = 30;

                g.fill(screenX, screenY, screenX + size, screenY + 1, border);
                g.fill(screenX, screenY, screenX + 1, screenY + size, border);
                g.fill(screenX, screenY + size - 1, screenX + size, screenY + size, border);
                g.fill(screenX + size - 1, screenY, screenX + size, screenY + size, border);
            }
        }
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Drag handling follows a fixed priority: popup move, then the water slider, then the
        // split slider. While an item is held, the drag is consumed so the base screen does not
        // act on it.
        if (draggingPopup != null) {
            draggingPopup.move((int) dragX, (int) dragY);
            return true;
        }
        if (waterUse.isActive() && waterUse.isDraggingSlider()) {
            waterUse.dragSlider(mouseX, this.width);
            return true;
        }
        if (split.isActive() && split.isDraggingSlider()) {
            split.dragSlider(mouseX, this.width);
            return true;
        }
        if (draggedItem != null) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    private void renderPopups(GuiGraphics g, int mouseX, int mouseY) {
        g.pose().pushPose();
        // z 1000 keeps popups above item overlays such as the money text drawn at z 200.
        g.pose().translate(0, 0, 1000);
        renderPopupsContent(g, mouseX, mouseY);
        g.pose().popPose();
    }

}
