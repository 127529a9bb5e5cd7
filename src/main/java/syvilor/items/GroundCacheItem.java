/*
 * Has no behavior of its own; placement, naming and stacking all come from the BlockItem
 * superclass.
 */
package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the ground cache.
 */
public class GroundCacheItem extends BlockItem {

    public GroundCacheItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
