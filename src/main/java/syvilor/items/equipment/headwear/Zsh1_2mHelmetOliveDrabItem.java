/*
 * Steel helmet for the HEADWEAR slot with durability 81, class 4, -1 percent movement and turn
 * speed penalties, and a -2 percent ergonomics penalty.
 */
package syvilor.items.equipment.headwear;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Steel helmet. Zsh1_2mHelmetBlackCoverItem extends it with the same values, so renderers check
 * the black cover before this class.
 */
public class Zsh1_2mHelmetOliveDrabItem extends EquipmentBaseItem {
    public static final int MAX_DURABILITY = 81;
    public static final int ARMOR_CLASS = 4;

    public Zsh1_2mHelmetOliveDrabItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    /**
     * Zsh1_2mHelmetBlackCoverItem inherits every override here, so changing a value changes both
     * helmets. Stored durability is clamped to 0..81.
     */
    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.STEEL; }
    @Override public float getMovementSpeedPenalty() { return -1; }
    @Override public float getTurnSpeedPenalty() { return -1; }
    @Override public float getErgonomicsPenalty() { return -2; }
}
