/*
 * Adds no overrides, so placing it on a surface behaves exactly like any other BlockItem.
 */
package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the sports bag.
 */
public class SportsBagItem extends BlockItem {

    public SportsBagItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
