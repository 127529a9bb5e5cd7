package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the supply crates (supply, TS and medical supply).
 */
public class SupplyCrateItem extends BlockItem {

    public SupplyCrateItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
