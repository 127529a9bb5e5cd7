/*
 * Aramid body armor for the BODY_ARMOR slot with durability 50 and class 2. Every penalty, the
 * ricochet chance and the armor areas are inherited from EquipmentBaseItem.
 */
package syvilor.items.equipment.armor;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Soft armor with no penalties.
 */
public class BNTIModule3MItem extends EquipmentBaseItem {
    public static final int MAX_DURABILITY = 50;
    public static final int ARMOR_CLASS = 2;

    public BNTIModule3MItem(Item.Properties properties) {
        super(EquipmentSlotType.BODY_ARMOR, properties);
    }

    /**
     * This is the upper bound for stored durability, so setting 70 stores 50.
     */
    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ARAMID; }
}
