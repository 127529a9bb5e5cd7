/*
 * Shows a read-only snapshot of another player's character for admins. The screen starts with no
 * data and renders "Loading..." until setData decodes the server's tag into a fresh CharacterData.
 * render then lists the side, one row per EquipmentSlotType in declaration order, and one row per
 * pocket. Each row shows a label and either a dash or the item's icon and name. Nothing here sends
 * changes back.
 */
package syvilor.client.screen;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * Admin view of another player's character: side, equipment slot by slot, and pockets, filled
 * when the server's answer arrives. Escape returns to the admin panel.
 */
public class AdminCharacterViewScreen extends Screen {

    /**
     * Vertical step between rows. render starts at y 44 and adds it after the side line, every
     * slot and every pocket; there is no scrolling.
     */
    private static final int ROW_H = 20;

    private final String playerName;
    /**
     * Null until setData runs; render uses that to choose between the loading text and the rows.
     */
    private CharacterData character;

    public AdminCharacterViewScreen(String playerName) {
        super(Component.literal("Character: " + playerName));
        this.playerName = playerName;
    }

    /**
     * Decoding needs the client level's registry access. If there is no level, the blank
     * CharacterData is still stored, so render stops showing "Loading..." and draws whatever an
     * unloaded character reports.
     */
    public void setData(UUID targetUuid, String targetName, CompoundTag characterTag) {
        CharacterData data = new CharacterData();
        if (minecraft != null && minecraft.level != null) data.load(characterTag, minecraft.level.registryAccess());
        this.character = data;
    }

    @Override
    protected void init() {
        addRenderableWidget(ModButton.modBuilder(Component.literal("BACK"), b -> onClose())
                .bounds(10, 10, 60, 20).build());
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        g.drawCenteredString(font, "CHARACTER — " + playerName, width / 2, 16, 0xFFE0A04A);
        if (character == null) {
            g.drawCenteredString(font, "Loading...", width / 2, height / 2, 0xFF6F766B);
        } else {
            int x = width / 2 - 160;
            int y = 44;
            // A character without a side shows "-".
            String side = character.getSide() == null ? "-" : character.getSide().name();
            g.drawString(font, "Side: " + side, x, y, 0xFFC9C9C0, false);
            y += ROW_H;
            for (EquipmentSlotType type : EquipmentSlotType.values()) {
                EquipmentSlotData slot = character.getSlot(type);
                // A slot that is missing and a slot with no item both draw as a dash.
                PlacedItem item = slot == null ? null : slot.getItem();
                drawRow(g, x, y, type.name(), item);
                y += ROW_H;
            }
            PocketInventory pockets = character.getPocketInventory();
            for (int i = 0; i < pockets.size(); i++) {
                drawRow(g, x, y, "POCKET " + (i + 1), pockets.getItem(i));
                y += ROW_H;
            }
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * The label sits at the row's left and the item part starts 120 pixels in: the 16-pixel icon
     * at x+120 and the name at x+140. Text is dropped 4 pixels to sit level with the icon.
     */
    private void drawRow(GuiGraphics g, int x, int y, String label, PlacedItem item) {
        g.drawString(font, label, x, y + 4, 0xFF8F978D, false);
        if (item == null) {
            g.drawString(font, "-", x + 120, y + 4, 0xFF59625C, false);
            return;
        }
        g.renderItem(item.getItem().getStack(), x + 120, y);
        g.drawString(font, item.getItem().getStack().getHoverName().getString(), x + 140, y + 4, 0xFFE2E5DC, false);
    }

    @Override
    public void onClose() {
        // BACK and Escape both open a new admin panel, not the screen that opened this one.
        minecraft.setScreen(new AdminPanelScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
