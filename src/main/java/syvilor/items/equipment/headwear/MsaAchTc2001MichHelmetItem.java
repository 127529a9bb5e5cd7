/*
 * Aramid helmet for the HEADWEAR slot with durability 32, class 4, and -1 percent penalties to
 * turn speed and ergonomics. The movement penalty and ricochet chance keep the inherited 0.
 */
package syvilor.items.equipment.headwear;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * MICH helmet. The TC-2002 variant is a separate class with the same values.
 */
public class MsaAchTc2001MichHelmetItem extends EquipmentBaseItem {
    public static final int MAX_DURABILITY = 32;
    public static final int ARMOR_CLASS = 4;

    public MsaAchTc2001MichHelmetItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    /**
     * The base durability methods read this value, so a new stack shows 32 and any stored value is
     * clamped to 0..32.
     */
    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ARAMID; }
    @Override public float getTurnSpeedPenalty() { return -1; }
    @Override public float getErgonomicsPenalty() { return -1; }
}
