package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the jacket loot container.
 */
public class JacketItem extends BlockItem {

    public JacketItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
