/*
 * Binds the three-slot Security vest layout to a rig item; RigItem derives a 3x2 grid from it.
 */
package syvilor.items.equipment.rigs;

import syvilor.items.equipment.rigs.layout.SecurityVestLayout;

import net.minecraft.world.item.Item;

/**
 * Security vest with three slots.
 */
public class SecurityVestItem extends RigItem {
    public SecurityVestItem(Item.Properties properties) {
        super(SecurityVestLayout.LAYOUT, properties);
    }
}
