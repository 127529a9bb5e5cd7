package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the 6x3 weapon box.
 */
public class WeaponBox6x3Item extends BlockItem {

    public WeaponBox6x3Item(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
