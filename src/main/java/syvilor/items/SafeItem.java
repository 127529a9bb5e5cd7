/*
 * Serves whatever block it is given and adds nothing to BlockItem's placing behavior.
 */
package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for both safes.
 */
public class SafeItem extends BlockItem {

    public SafeItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
