package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the buried barrel cache.
 */
public class BuriedBarrelItem extends BlockItem {

    public BuriedBarrelItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
