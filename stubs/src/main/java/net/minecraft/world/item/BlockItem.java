// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }

    /**
     * Places the block the context asks for; BlockEvent.EntityPlaceEvent may undo it.
     * Returns whether the block stayed.
     */
    public boolean place(BlockPlaceContext context) {
        BlockState state = block.getStateForPlacement(context);
        if (state == null) return false;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState old = level.getBlockState(pos);
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return false;
        if (context.getPlayer() != null && NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(context.getPlayer())).isCanceled()) {
            level.setBlock(pos, old, Block.UPDATE_ALL);
            return false;
        }
        block.setPlacedBy(level, pos, state, context.getPlayer(), context.getItemInHand());
        // Always takes one item, creative players too, and plays no place sound; the game consumes
        // nothing in creative.
        context.getItemInHand().shrink(1);
        return true;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
