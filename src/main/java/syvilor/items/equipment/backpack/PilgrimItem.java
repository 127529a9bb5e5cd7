/*
 * BackpackItem on PilgrimLayout, whose stacked 5x5 and 5x2 slots give a grid 5 wide and 7 high.
 */
package syvilor.items.equipment.backpack;

import syvilor.items.equipment.backpack.layout.PilgrimLayout;

import net.minecraft.world.item.Item;

/**
 * Backpack without stat overrides.
 */
public class PilgrimItem extends BackpackItem {
    public PilgrimItem(Item.Properties properties) {
        super(PilgrimLayout.LAYOUT, properties);
    }
}
