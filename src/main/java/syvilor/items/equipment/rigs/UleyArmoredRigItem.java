/*
 * Pairs the six-slot Uley layout, which gives a derived 4x3 grid, with armor values. The overrides
 * replace the base item's durability, armor class, material and movement penalty with fixed
 * values.
 */
package syvilor.items.equipment.rigs;

import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.rigs.layout.UleyArmoredRigLayout;

import net.minecraft.world.item.Item;

/**
 * Armored rig: a rig grid with its own armor plates.
 */
public class UleyArmoredRigItem extends RigItem {
    /**
     * Public constants let these values be read without an item instance.
     */
    public static final int MAX_DURABILITY = 50;
    public static final int ARMOR_CLASS = 3;

    public UleyArmoredRigItem(Item.Properties properties) {
        super(UleyArmoredRigLayout.LAYOUT, properties);
    }

    @Override public int getMaxDurability() { return MAX_DURABILITY; }
    @Override public int getArmorClass() { return ARMOR_CLASS; }
    @Override public ArmorMaterial getArmorMaterial() { return ArmorMaterial.ARAMID; }
    @Override public float getMovementSpeedPenalty() { return -1; }
}
