// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.level.block.state;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    /** No tag data is loaded on this host, so a block belongs to no tag. */
    public boolean is(TagKey<Block> tag) {
        return false;
    }

    public boolean isAir() {
        return owner == Blocks.AIR;
    }

    public boolean liquid() {
        return false;
    }

    /** No fluids here: every state's fluid is empty. */
    public FluidState getFluidState() {
        return FluidState.EMPTY;
    }

    /** A block with a collision box counts as solid. */
    public boolean isSolid() {
        return !isAir() && owner.hasCollision();
    }

    public boolean canBeReplaced() {
        return isAir();
    }

    public SoundType getSoundType() {
        return owner.getSoundType(this);
    }

    public SoundType getSoundType(LevelReader level, BlockPos pos, Entity entity) {
        return owner.getSoundType(this, level, pos, entity);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /**
     * How much of the block a bare-handed player breaks in a tick: all of a block with no destroy time, none of
     * one with a negative (unbreakable) one; else 1/30 of it per tick of destroy time, 1/100 if it wants a tool.
     */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float destroyTime = owner.properties.destroyTime;
        if (destroyTime < 0.0F) return 0.0F;
        if (destroyTime == 0.0F) return 1.0F;
        return 1.0F / destroyTime / (owner.properties.requiresCorrectToolForDrops ? 100.0F : 30.0F);
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        owner.onRemove(this, level, pos, newState, movedByPiston);
    }
}
