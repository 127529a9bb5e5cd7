package syvilor.items.equipment.headwear;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Cap with no stat overrides, so durability, armor class and penalties all come from
 * EquipmentBaseItem.
 */
public class BearcapBKItem extends EquipmentBaseItem {
    public BearcapBKItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }
}
