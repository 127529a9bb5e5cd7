/*
 * Loot container with a GeckoLib model. It passes the SCAV_BODY_CONTAINER type up, so the
 * inherited constructor still takes its grid size and container type from the hosting block.
 */
package syvilor.blocks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class ScavBodyBlockEntity extends LootContainerBlockEntity implements GeoBlockEntity {

    /**
     * Built by a field initializer, which runs after the superclass constructor has sized the
     * inventory. GeckoLib keeps per-instance animation data here.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ScavBodyBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCAV_BODY_CONTAINER.get(), pos, state);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
