package syvilor.blocks.scenery;

import com.mojang.serialization.MapCodec;

import syvilor.blocks.ModBlocks;
import syvilor.blocks.entity.SceneryBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.jetbrains.annotations.Nullable;

/**
 * Generic multi-block scenery prop. The variant is selected by the
 * {@code model}/{@code texture} resource locations; the footprint is a
 * rectangle in blocks (see {@link SceneryFootprint}).
 *
 * <p>Placement claims the whole footprint by filling it with
 * {@link SceneryFillerBlock}s, and breaking any filler cell breaks the core.
 */
public class SceneryBlock extends BaseEntityBlock {

    /**
     * The codec carries only the block properties, so a decoded block has a null model and texture
     * and a 1x1x1 footprint, which has no filler cells.
     */
    public static final MapCodec<SceneryBlock> CODEC = simpleCodec(props -> new SceneryBlock(
            props, null, null, SceneryFootprint.of(1, 1, 1)));

    private final ResourceLocation model;
    private final ResourceLocation texture;
    private final SceneryFootprint footprint;
    private final String visibleBone;

    public SceneryBlock(Properties properties, ResourceLocation model, ResourceLocation texture,
            SceneryFootprint footprint) {
        this(properties, model, texture, footprint, null);
    }

    /**
     * @param visibleBone the model group to render; null renders the whole model.
     */
    public SceneryBlock(Properties properties, ResourceLocation model, ResourceLocation texture,
            SceneryFootprint footprint, String visibleBone) {
        super(properties);
        this.model = model;
        this.texture = texture;
        this.footprint = footprint;
        this.visibleBone = visibleBone;
        // NORTH is the facing the footprint offsets are written for, so the default state uses the
        // unrotated layout.
        registerDefaultState(stateDefinition.any().setValue(HorizontalDirectionalBlock.FACING, Direction.NORTH));
    }

    public ResourceLocation model() {
        return model;
    }

    public ResourceLocation texture() {
        return texture;
    }

    public SceneryFootprint footprint() {
        return footprint;
    }

    public String visibleBone() {
        return visibleBone;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HorizontalDirectionalBlock.FACING);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Props face the player: opposite the player's horizontal look direction.
        // Placement fails if any footprint cell is occupied.
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Only filler cells are checked here; the core cell goes through the normal placement
        // check. Returning null cancels the placement.
        for (BlockPos cell : footprint.fillerCells(context.getClickedPos(), facing)) {
            if (!context.getLevel().getBlockState(cell).canBeReplaced()) {
                return null;
            }
        }
        return defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Fillers are placed only on the server; Block.UPDATE_ALL sends the new states to clients.
        if (level.isClientSide) {
            return;
        }
        // Fillers of wooden props get the wooden variant so they sound like the prop.
        BlockState filler = ModBlocks.SCENERY_FILLER.get().defaultBlockState()
                .setValue(SceneryFillerBlock.WOODEN, state.getSoundType() == SoundType.WOOD);
        for (BlockPos cell : footprint.fillerCells(pos, state.getValue(HorizontalDirectionalBlock.FACING))) {
            // This overwrites whatever is in the cell, relying on getStateForPlacement having
            // found every cell replaceable.
            level.setBlock(cell, filler, Block.UPDATE_ALL);
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A state change on the same block, such as a new facing, keeps the fillers where they
        // are. Only a change to another block clears them.
        if (!state.is(newState.getBlock())) {
            Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
            for (BlockPos cell : footprint.fillerCells(pos, facing)) {
                // Only remove filler blocks, and without drops - the core
                // provides the drops.
                if (level.getBlockState(cell).is(ModBlocks.SCENERY_FILLER.get())) {
                    // removeBlock does not call playerWillDestroy, so clearing a filler does not
                    // look for its owner again.
                    level.removeBlock(cell, false);
                }
            }
        }
        // The super call runs after the filler cleanup and removes the block entity when the block
        // changes.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    // No block model: the prop is drawn by the block-entity renderer.
    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SceneryBlockEntity(pos, state);
    }
}
