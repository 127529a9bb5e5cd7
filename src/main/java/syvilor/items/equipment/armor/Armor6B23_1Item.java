/*
 * Steel body armor for the BODY_ARMOR slot that overrides the EquipmentBaseItem defaults. Its turn
 * speed penalty, ricochet chance and armor areas stay at the inherited zero or empty values.
 */
package syvilor.items.equipment.armor;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Body armor with steel plates.
 */
public class Armor6B23_1Item extends EquipmentBaseItem {
    public static final int MAX_DURABILITY = 60;
    public static final int ARMOR_CLASS = 3;

    public Armor6B23_1Item(Item.Properties properties) {
        super(EquipmentSlotType.BODY_ARMOR, properties);
    }

    /**
     * The base durability methods read this value, so a fresh stack reads 60 and any stored value
     * is clamped to 0..60.
     */
    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.STEEL; }
    @Override public float getMovementSpeedPenalty() { return -1; }
    @Override public float getErgonomicsPenalty() { return -1; }
}
