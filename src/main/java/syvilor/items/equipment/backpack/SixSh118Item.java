/*
 * BackpackItem on SixSh118Layout: a 6x5 slot over two side-by-side 3x2 slots gives a grid 6 wide
 * and 7 high.
 */
package syvilor.items.equipment.backpack;

import syvilor.items.equipment.backpack.layout.SixSh118Layout;

import net.minecraft.world.item.Item;

/**
 * Backpack without stat overrides.
 */
public class SixSh118Item extends BackpackItem {
    public SixSh118Item(Item.Properties properties) {
        super(SixSh118Layout.LAYOUT, properties);
    }
}
