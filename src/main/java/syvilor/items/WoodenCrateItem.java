/*
 * Only forwards its constructor arguments; every use and placement rule is inherited from
 * BlockItem.
 */
package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the wooden crate.
 */
public class WoodenCrateItem extends BlockItem {

    public WoodenCrateItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
