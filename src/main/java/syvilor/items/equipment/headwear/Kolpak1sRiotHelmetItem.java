/*
 * Aluminium riot helmet for the HEADWEAR slot with durability 45, class 2, and -1 percent turn
 * speed and ergonomics penalties. The movement penalty and ricochet chance stay at the inherited
 * 0.
 */
package syvilor.items.equipment.headwear;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Riot helmet.
 */
public class Kolpak1sRiotHelmetItem extends EquipmentBaseItem {
    public static final int MAX_DURABILITY = 45;
    public static final int ARMOR_CLASS = 2;

    public Kolpak1sRiotHelmetItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    /**
     * A stack that was never worn down reads 45, and setting 50 stores 45.
     */
    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ALUMINIUM; }
    @Override public float getTurnSpeedPenalty() { return -1; }
    @Override public float getErgonomicsPenalty() { return -1; }
}
