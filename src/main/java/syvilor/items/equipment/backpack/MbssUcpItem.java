/*
 * BackpackItem built on MbssUcpLayout, whose single 3x4 slot makes the grid exactly 3 wide and 4
 * high.
 */
package syvilor.items.equipment.backpack;

import syvilor.items.equipment.backpack.layout.MbssUcpLayout;

import net.minecraft.world.item.Item;

/**
 * Backpack without stat overrides.
 */
public class MbssUcpItem extends BackpackItem {
    public MbssUcpItem(Item.Properties properties) {
        super(MbssUcpLayout.LAYOUT, properties);
    }
}
