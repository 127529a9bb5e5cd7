/*
 * No overrides here: using it on a surface places the wrapped block through inherited BlockItem
 * code.
 */
package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the wooden toolbox.
 */
public class WoodenToolboxItem extends BlockItem {

    public WoodenToolboxItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
