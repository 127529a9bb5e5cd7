package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the SMU06 med bag.
 */
public class MedBagItem extends BlockItem {

    public MedBagItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
