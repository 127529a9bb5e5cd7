/*
 * Aramid body armor for the BODY_ARMOR slot with durability 50, class 3 and a -1 percent movement
 * penalty. The other penalties and the ricochet chance stay at the inherited 0.
 */
package syvilor.items.equipment.armor;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Body armor with only a movement penalty.
 */
public class MFUntarItem extends EquipmentBaseItem {
    public static final int MAX_DURABILITY = 50;
    public static final int ARMOR_CLASS = 3;

    public MFUntarItem(Item.Properties properties) {
        super(EquipmentSlotType.BODY_ARMOR, properties);
    }

    /**
     * A stack that was never worn down reads 50, because getCurrentDurability falls back to this
     * value.
     */
    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ARAMID; }
    @Override public float getMovementSpeedPenalty() { return -1; }
}
