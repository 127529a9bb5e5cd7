package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the PC loot container.
 */
public class PcItem extends BlockItem {

    public PcItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
