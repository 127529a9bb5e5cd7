/*
 * Aramid helmet for the HEADWEAR slot with durability 36, class 2 and a -1 percent ergonomics
 * penalty. The movement and turn speed penalties remain at the inherited 0.
 */
package syvilor.items.equipment.headwear;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Light helmet with only an ergonomics penalty.
 */
public class LshzLightweightHelmetItem extends EquipmentBaseItem {
    public static final int MAX_DURABILITY = 36;
    public static final int ARMOR_CLASS = 2;

    public LshzLightweightHelmetItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    /**
     * This caps stored durability, so setting 40 stores 36 and setting -1 stores 0.
     */
    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ARAMID; }
    @Override public float getErgonomicsPenalty() { return -1; }
}
