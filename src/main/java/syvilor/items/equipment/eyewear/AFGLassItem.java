package syvilor.items.equipment.eyewear;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Glasses with no stat overrides; they only fill the eyewear slot.
 */
public class AFGLassItem extends EquipmentBaseItem {
    public AFGLassItem(Item.Properties properties) {
        super(EquipmentSlotType.EYEWEAR, properties);
    }
}
