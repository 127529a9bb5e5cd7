package syvilor.items.equipment.pouch;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.GroundContainerUtil;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Secure pouch with a grid split into slot areas. The grid is the smallest rectangle holding every
 * slot of the layout; its contents are stored on the stack through PouchUtils.
 */
public class PouchItem extends EquipmentBaseItem {

    private final List<PouchSlot> layout;
    private final int gridWidth;
    private final int gridHeight;

    public PouchItem(List<PouchSlot> layout, Item.Properties properties) {
        super(EquipmentSlotType.POUCH, properties);
        this.layout = layout;
        this.gridWidth = layout.stream().mapToInt(s -> s.x() + s.width()).max().orElse(0);
        this.gridHeight = layout.stream().mapToInt(s -> s.y() + s.height()).max().orElse(0);
    }

    public List<PouchSlot> getLayout() {
        return layout;
    }

    public int getGridWidth() {
        return gridWidth;
    }

    public int getGridHeight() {
        return gridHeight;
    }

    /** Containers (backpacks, rigs, pouches and stash containers) never go into a pouch. */
    public static boolean isBlockedFromPouch(ItemStack stack) {
        return GroundContainerUtil.isContainer(stack);
    }
}
