/*
 * BackpackItem built on PillboxLayout, whose single 4x3 slot makes the grid exactly 4 wide and 3
 * high.
 */
package syvilor.items.equipment.backpack;

import syvilor.items.equipment.backpack.layout.PillboxLayout;

import net.minecraft.world.item.Item;

/**
 * Backpack without stat overrides.
 */
public class PillboxItem extends BackpackItem {
    public PillboxItem(Item.Properties properties) {
        super(PillboxLayout.LAYOUT, properties);
    }
}
