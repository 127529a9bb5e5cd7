/*
 * Adds nothing to BlockItem, so using it places the given block the way any block item does.
 */
package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the filing cabinet.
 */
public class FilingCabinetItem extends BlockItem {

    public FilingCabinetItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
