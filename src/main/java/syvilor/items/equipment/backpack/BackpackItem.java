package syvilor.items.equipment.backpack;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * Backpack with a grid split into slot areas. The grid is the smallest rectangle holding every
 * slot of the layout; its contents are stored on the stack through BackpackUtils.
 */
public class BackpackItem extends EquipmentBaseItem {

    private final List<BackpackSlot> layout;
    private final int gridWidth;
    private final int gridHeight;

    public BackpackItem(List<BackpackSlot> layout, Item.Properties properties) {
        super(EquipmentSlotType.BACKPACK, properties);
        this.layout = layout;
        this.gridWidth = layout.stream().mapToInt(s -> s.x() + s.width()).max().orElse(0);
        this.gridHeight = layout.stream().mapToInt(s -> s.y() + s.height()).max().orElse(0);
    }

    public List<BackpackSlot> getLayout() {
        return layout;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }
}
