package syvilor.items;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Block item for the 4x4 weapon box.
 */
public class WeaponBox4x4Item extends BlockItem {

    public WeaponBox4x4Item(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
