/*
 * A plain BlockItem subclass with no overrides.
 */
package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the med case.
 */
public class MedCaseItem extends BlockItem {

    /**
     * Both arguments pass to BlockItem unchanged, so they alone decide its behavior.
     */
    public MedCaseItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
