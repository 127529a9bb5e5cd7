package syvilor.items.equipment.rigs;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * Tactical rig with a grid split into slot areas. The grid is the smallest rectangle holding every
 * slot of the layout; its contents are stored on the stack through RigUtils.
 */
public class RigItem extends EquipmentBaseItem {

    private final List<RigSlot> layout;
    private final int gridWidth;
    private final int gridHeight;

    public RigItem(List<RigSlot> layout, Item.Properties properties) {
        super(EquipmentSlotType.TACTICAL_RIG, properties);
        this.layout = layout;
        this.gridWidth = layout.stream().mapToInt(s -> s.x() + s.width()).max().orElse(0);
        this.gridHeight = layout.stream().mapToInt(s -> s.y() + s.height()).max().orElse(0);
    }

    public List<RigSlot> getLayout() {
        return layout;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }
}
