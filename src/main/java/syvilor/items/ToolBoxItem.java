/*
 * Carries no state or overrides; what it places is the block handed to the constructor.
 */
package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the tool box.
 */
public class ToolBoxItem extends BlockItem {

    public ToolBoxItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
