/*
 * Binds the three-slot Scav vest layout to a rig item; RigItem derives a 3x2 grid from it.
 */
package syvilor.items.equipment.rigs;

import syvilor.items.equipment.rigs.layout.ScavVestLayout;

import net.minecraft.world.item.Item;

/**
 * Scav vest with three slots.
 */
public class ScavVestItem extends RigItem {
    public ScavVestItem(Item.Properties properties) {
        super(ScavVestLayout.LAYOUT, properties);
    }
}
