package syvilor.gui.popup;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;
import java.util.function.Supplier;

/**
 * A floating window showing the grid of a container: a worn rig, backpack or pouch, or a
 * container item nested in another zone. The grid is fetched from the supplier on every call, so
 * the popup always shows the current contents (or nothing once the container is gone). Layout: a
 * 16 px title bar with a 16 px close box at its right end, then the grid in 30 px cells with a
 * 4 px margin.
 */
public class ContainerPopup {

    public static final int HEADER_H = 16;
    public static final int CELL = 30;
    private static final int PAD = 4;
    private static final int MIN_W = 120;

    private final DragSource zone;
    private final EquipmentSlotType slotType;
    private final String title;
    private final Supplier<GridInventory> inventory;
    private final List<RigSlot> layout;
    private final DragSource hostZone;
    private final int hostX, hostY;
    private int x, y;

    public ContainerPopup(DragSource zone, EquipmentSlotType slotType, String title,
                          Supplier<GridInventory> inventory, int x, int y, List<RigSlot> layout) {
        this(zone, slotType, title, inventory, x, y, layout, null, -1, -1);
    }

    /** For a container item nested in hostZone at cell (hostX, hostY). */
    public ContainerPopup(DragSource zone, EquipmentSlotType slotType, String title,
                          Supplier<GridInventory> inventory, int x, int y, List<RigSlot> layout,
                          DragSource hostZone, int hostX, int hostY) {
        this.zone = zone;
        this.slotType = slotType;
        this.title = title;
        this.inventory = inventory;
        this.x = x;
        this.y = y;
        this.layout = layout;
        this.hostZone = hostZone;
        this.hostX = hostX;
        this.hostY = hostY;
    }

    /** Null once the container can no longer be found. */
    public GridInventory getInventory() {
        return inventory.get();
    }

    public DragSource getZone() { return zone; }
    public EquipmentSlotType getSlotType() { return slotType; }
    public String getTitle() { return title; }
    /** The rig's cell layout, or null for a plain grid. */
    public List<RigSlot> getLayout() { return layout; }
    /** Null unless the popup shows a nested container. */
    public DragSource getHostZone() { return hostZone; }
    public int getHostX() { return hostX; }
    public int getHostY() { return hostY; }
    public int getX() { return x; }
    public int getY() { return y; }

    public int getWidth() {
        GridInventory inv = getInventory();
        int gridW = inv == null ? 0 : inv.getWidth() * CELL;
        return Math.max(MIN_W, gridW + 2 * PAD);
    }

    public int getHeight() {
        GridInventory inv = getInventory();
        int gridH = inv == null ? 0 : inv.getHeight() * CELL;
        return HEADER_H + gridH + 2 * PAD;
    }

    public int getGridOriginX() { return x + PAD; }
    public int getGridOriginY() { return y + HEADER_H + PAD; }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public boolean contains(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + getWidth() && mouseY >= y && mouseY < y + getHeight();
    }

    public boolean isOverCloseButton(double mouseX, double mouseY) {
        int closeX = x + getWidth() - HEADER_H;
        return mouseX >= closeX && mouseX < x + getWidth() && mouseY >= y && mouseY < y + HEADER_H;
    }

    /** The title bar, close box excluded; dragging it moves the popup. */
    public boolean isOverHeader(double mouseX, double mouseY) {
        return mouseX >= x && mouseX < x + getWidth() - HEADER_H && mouseY >= y && mouseY < y + HEADER_H;
    }

    public boolean isOverGrid(double mouseX, double mouseY) {
        GridInventory inv = getInventory();
        if (inv == null) return false;
        return mouseX >= getGridOriginX() && mouseX < getGridOriginX() + inv.getWidth() * CELL
                && mouseY >= getGridOriginY() && mouseY < getGridOriginY() + inv.getHeight() * CELL;
    }

    /** {x, y} of the grid cell under the cursor, or null off the grid. */
    public int[] cellAt(double mouseX, double mouseY) {
        if (!isOverGrid(mouseX, mouseY)) return null;
        return new int[] {
                (int) ((mouseX - getGridOriginX()) / CELL),
                (int) ((mouseY - getGridOriginY()) / CELL) };
    }

    /** The cell under the cursor less the offsets: where a held item's top-left would land. */
    public int[] cellAt(double mouseX, double mouseY, int offsetX, int offsetY) {
        int[] cell = cellAt(mouseX, mouseY);
        return cell == null ? null : new int[] { cell[0] - offsetX, cell[1] - offsetY };
    }
}
