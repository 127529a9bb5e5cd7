package syvilor.blocks.scenery;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Claims the footprint cells of a multi-block {@link SceneryBlock} — placed
 * (and removed) automatically together with the scenery core.
 *
 * <p>Breaking a filler breaks the owning core instead, which then removes
 * the whole footprint via {@code onRemove}.
 *
 * <p>The variant flag drives the sound only; it is set by the core at placement.
 */
public class SceneryFillerBlock extends Block {

    public static final MapCodec<SceneryFillerBlock> CODEC = simpleCodec(SceneryFillerBlock::new);

    /**
     * The search covers a cube of 17 blocks per side (-8..8), which is 4913 positions per lookup.
     * A filler further than 8 blocks on any axis from its core is never found.
     */
    private static final int MAX_SEARCH_RADIUS = 8;

    /** True for fillers of wooden props; selects the filler's sound. */
    public static final BooleanProperty WOODEN = BooleanProperty.create("wooden");

    public SceneryFillerBlock(Properties properties) {
        super(properties);
        // The default false gives the metal sound. Only the core sets WOODEN, at placement.
        registerDefaultState(stateDefinition.any().setValue(WOODEN, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WOODEN);
    }

    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return state.getValue(WOODEN) ? SoundType.WOOD : SoundType.METAL;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // Pick-block gives the core's item. An orphaned filler with no core in range gives
        // nothing.
        BlockPos owner = findOwner(level, pos);
        return owner == null ? ItemStack.EMPTY : new ItemStack(level.getBlockState(owner).getBlock());
    }

    /**
     * Breaking a filler breaks its owning core, with drops unless the player
     * is in creative mode.
     */
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos owner = findOwner(level, pos);
        // The owner is looked up on both sides, but only the server destroys it. The player is
        // passed as the breaker, and no drops are made in creative mode.
        if (owner != null && !level.isClientSide) {
            level.destroyBlock(owner, !player.isCreative(), player);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    /**
     * Finds the {@link SceneryBlock} whose footprint claims {@code filler}.
     * Bounded search; the exact footprint+facing match keeps adjacent props
     * from claiming each other's fillers.
     */
    @Nullable
    public static BlockPos findOwner(BlockGetter level, BlockPos filler) {
        // Cells are scanned in betweenClosed order, and the first core whose footprint contains
        // the filler wins.
        for (BlockPos candidate : BlockPos.betweenClosed(
                filler.offset(-MAX_SEARCH_RADIUS, -MAX_SEARCH_RADIUS, -MAX_SEARCH_RADIUS),
                filler.offset(MAX_SEARCH_RADIUS, MAX_SEARCH_RADIUS, MAX_SEARCH_RADIUS))) {
            BlockState state = level.getBlockState(candidate);
            if (state.getBlock() instanceof SceneryBlock prop) {
                Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
                if (prop.footprint().fillerCells(candidate, facing).contains(filler)) {
                    // betweenClosed reuses one mutable position, so the match must be copied
                    // before it is returned.
                    return candidate.immutable();
                }
            }
        }
        // Null means no core in range claims this cell, for example after the core was removed
        // without cleanup.
        return null;
    }
}
