/*
 * Non-container block entity that lets a GeckoLib renderer draw large props. It holds no state of
 * its own. On every call it reads the model, texture, visible bone and footprint reach from
 * whichever SceneryBlock hosts it.
 */
package syvilor.blocks.entity;

import syvilor.blocks.scenery.SceneryBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class SceneryBlockEntity extends BlockEntity implements GeoBlockEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public SceneryBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCENERY.get(), pos, state);
    }

    public ResourceLocation model() {
        // Returns null when the hosting block is not a SceneryBlock, as texture and visibleBone
        // also do, so a caller gets null rather than an exception.
        return getBlockState().getBlock() instanceof SceneryBlock prop ? prop.model() : null;
    }

    public ResourceLocation texture() {
        return getBlockState().getBlock() instanceof SceneryBlock prop ? prop.texture() : null;
    }

    public String visibleBone() {
        return getBlockState().getBlock() instanceof SceneryBlock prop ? prop.visibleBone() : null;
    }

    /**
     * The footprint reach from this block's {@link SceneryBlock#footprint}.
     * Defaults to {@code 1} when the block is not a {@link SceneryBlock}.
     */
    public int footprintReach() {
        return getBlockState().getBlock() instanceof SceneryBlock prop ? prop.footprint().reach() : 1;
    }

    /**
     * No controllers are registered, so nothing animates. The cache only meets GeckoLib's
     * interface.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
