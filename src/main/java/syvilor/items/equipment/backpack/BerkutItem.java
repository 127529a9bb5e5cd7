/*
 * BackpackItem built on BerkutLayout, whose three slots give a grid 4 cells wide and 6 high.
 */
package syvilor.items.equipment.backpack;

import syvilor.items.equipment.backpack.layout.BerkutLayout;

import net.minecraft.world.item.Item;

/**
 * Backpack without stat overrides.
 */
public class BerkutItem extends BackpackItem {
    public BerkutItem(Item.Properties properties) {
        super(BerkutLayout.LAYOUT, properties);
    }
}
