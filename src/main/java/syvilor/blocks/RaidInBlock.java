package syvilor.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Raid entry block placed in the safe zone. It carries no behaviour of its own.
 */
public class RaidInBlock extends Block {

    public RaidInBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
