/*
 * Shows another player's stash as a scrollable grid of 11 columns and lets an admin delete from
 * it. setData reads the row count from the tag's Height, loads the Stash compound into a new
 * GridInventory and rebuilds widgets so CLEAR appears. render draws the visible slots, then clips
 * items to that area so ones starting above or ending below the window are cut off rather than
 * drawn outside it. Right-click maps the pointer back to a cell and asks the server to remove the
 * item covering it. The grid is replaced when the server answers.
 */
package syvilor.client.screen;

import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.admin.AdminStashActionPacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Admin view of another player's stash, filled when the server's answer arrives. Right-clicking
 * an item removes it; CLEAR empties the stash. Each change goes to the server, which sends the
 * stash again. Escape returns to the admin panel.
 */
public class AdminStashViewScreen extends Screen {

    /**
     * Pixel size of one grid cell; item footprints in cells are multiplied by it.
     */
    private static final int CELL = 30;
    private static final int COLS = 11;
    private static final int TOP = 40;

    private final String playerName;
    private UUID targetUuid;
    private GridInventory stash;
    private int scroll = 0;

    public AdminStashViewScreen(String playerName) {
        super(Component.literal("Stash: " + playerName));
        this.playerName = playerName;
    }

    public void setData(UUID targetUuid, String targetName, CompoundTag stashTag) {
        this.targetUuid = targetUuid;
        // A missing Height means one row, and the Math.max below also turns zero or negative
        // heights into one.
        int height = stashTag.contains("Height") ? stashTag.getInt("Height") : 1;
        GridInventory grid = new GridInventory(COLS, Math.max(1, height));
        if (minecraft != null && minecraft.level != null) grid.loadNBT(stashTag.getCompound("Stash"), minecraft.level.registryAccess());
        this.stash = grid;
        rebuildWidgets();
    }

    @Override
    protected void init() {
        addRenderableWidget(ModButton.modBuilder(Component.literal("BACK"), b -> onClose())
                .bounds(10, 10, 60, 20).build());
        if (stash != null) {
            // CLEAR exists only once a stash is loaded; it sends 0, 0 as coordinates and sits
            // flush with the grid's right edge.
            addRenderableWidget(ModButton.modBuilder(Component.literal("CLEAR"), b ->
                            PacketDistributor.sendToServer(new AdminStashActionPacket(targetUuid,
                                    AdminStashActionPacket.StashAction.CLEAR, 0, 0)))
                    .bounds(gridX() + COLS * CELL - 60, 10, 60, 20).build());
        }
    }

    private int gridX() {
        // Centres the 330-pixel grid horizontally; e.g. width 480 gives x 75.
        return (width - COLS * CELL) / 2;
    }

    private int visibleRows() {
        return Math.max(1, (height - TOP - 10) / CELL);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        g.drawCenteredString(font, "STASH — " + playerName, width / 2, 16, 0xFFE0A04A);
        if (stash == null) {
            g.drawCenteredString(font, "Loading...", width / 2, height / 2, 0xFF6F766B);
        } else {
            int x0 = gridX();
            // The smaller of a full window and the rows left below scroll, so no slots are drawn
            // past the grid's last row.
            int rows = Math.min(visibleRows(), stash.getHeight() - scroll);
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < COLS; c++) {
                    StashRenderer.drawSlot(g, x0 + c * CELL, TOP + r * CELL, CELL, CELL);
                }
            }
            // Clips to the drawn rows so items taller than the window, or starting above it, show
            // only their visible part.
            g.enableScissor(x0, TOP, x0 + COLS * CELL, TOP + Math.max(0, rows) * CELL);
            for (PlacedItem placed : stash.getItems()) {
                int row = placed.getGridY() - scroll;
                // Skips an item wholly above the window (bottom at or above row 0) or starting at
                // or below the last drawn row. E.g. with scroll 3, an item at gridY 1 and height 2
                // gives row -2, and -2+2 = 0, so it is skipped.
                if (row + placed.getItem().getHeight() <= 0 || row >= rows) continue;
                StashRenderer.renderInventoryItem(g, placed, x0 + placed.getGridX() * CELL, TOP + row * CELL,
                        placed.getItem().getWidth() * CELL, placed.getItem().getHeight() * CELL);
            }
            g.disableScissor();
        }
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 1 && stash != null && mouseX >= gridX() && mouseY >= TOP) {
            // The check above keeps col and row from going negative. E.g. mouseX 140 with the grid
            // at 75 gives (140-75)/30 = column 2.
            int col = (int) (mouseX - gridX()) / CELL;
            int row = (int) (mouseY - TOP) / CELL + scroll;
            // A click right of the grid finds nothing.
            PlacedItem placed = col < COLS ? stash.getItemAt(col, row) : null;
            if (placed != null) {
                // Sends the item's own top-left cell rather than the clicked one, so a click
                // anywhere on a multi-cell item names it the same way.
                PacketDistributor.sendToServer(new AdminStashActionPacket(targetUuid,
                        AdminStashActionPacket.StashAction.REMOVE_ITEM, placed.getGridX(), placed.getGridY()));
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Before data arrives the wheel event is not consumed.
        if (stash == null) return false;
        // Wheel up lowers scroll by one row, clamped to 0..max. No widget depends on scroll, so
        // nothing is rebuilt.
        int max = Math.max(0, stash.getHeight() - visibleRows());
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(new AdminPanelScreen());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
