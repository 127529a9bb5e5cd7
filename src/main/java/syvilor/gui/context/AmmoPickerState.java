package syvilor.gui.context;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * State of the ammo picker that opens from a magazine's context menu: the magazine being loaded,
 * the ammo types on offer, where the popup is anchored and which row is hovered.
 */
public class AmmoPickerState {

    /**
     * One ammo type on offer. srcId, gridX, gridY and pocketSlot locate the first stack found
     * (srcId is the LoadMagPacket source code); count is summed over every stack of the type.
     */
    public record AmmoOption(Item ammoItem, int srcId, int gridX, int gridY, int pocketSlot, int count) {}

    private boolean open = false;
    private ContextItemSource magSrc;
    private List<AmmoOption> options = List.of();
    private int anchorX, anchorY;
    private int hoveredIndex = -1;

    public void open(ContextItemSource magSrc, List<AmmoOption> options, int anchorX, int anchorY) {
        this.open = true;
        this.magSrc = magSrc;
        this.options = List.copyOf(options);
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.hoveredIndex = -1;
    }

    public void close() {
        open = false;
        magSrc = null;
        options = List.of();
        hoveredIndex = -1;
    }

    public boolean isOpen() { return open; }
    public ContextItemSource getMagSrc() { return magSrc; }
    public List<AmmoOption> getOptions() { return options; }
    public int getAnchorX() { return anchorX; }
    public int getAnchorY() { return anchorY; }
    public int getHoveredIndex() { return hoveredIndex; }
    public void setHoveredIndex(int index) { this.hoveredIndex = index; }
}
