package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the 5x5 weapon box.
 */
public class WeaponBox5x5Item extends BlockItem {

    public WeaponBox5x5Item(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
