/*
 * BackpackItem built on ScavBackpackLayout, whose single 4x4 slot makes the grid 4 by 4, with
 * every cell inside that slot.
 */
package syvilor.items.equipment.backpack;

import syvilor.items.equipment.backpack.layout.ScavBackpackLayout;

import net.minecraft.world.item.Item;

/**
 * Backpack without stat overrides.
 */
public class ScavBackpackItem extends BackpackItem {
    public ScavBackpackItem(Item.Properties properties) {
        super(ScavBackpackLayout.LAYOUT, properties);
    }
}
