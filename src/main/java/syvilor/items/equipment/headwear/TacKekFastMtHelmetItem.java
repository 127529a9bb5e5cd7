/*
 * UHMWPE helmet for the HEADWEAR slot with durability 48 and class 2. It overrides no penalty, so
 * all three stay at EquipmentBaseItem's 0.
 */
package syvilor.items.equipment.headwear;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Bump-style helmet with no penalties.
 */
public class TacKekFastMtHelmetItem extends EquipmentBaseItem {
    public static final int MAX_DURABILITY = 48;
    public static final int ARMOR_CLASS = 2;

    public TacKekFastMtHelmetItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    /**
     * A stack with no stored durability reads 48, and setting 50 stores 48.
     */
    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.UHMWPE; }
}
