/*
 * Loot container with a GeckoLib model. All inventory, loot and search behaviour comes from
 * LootContainerBlockEntity, and it registers itself under the AMMO_BOX_CONTAINER type.
 */
package syvilor.blocks.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AmmoBoxBlockEntity extends LootContainerBlockEntity implements GeoBlockEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public AmmoBoxBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.AMMO_BOX_CONTAINER.get(), pos, state);
    }

    /**
     * No animation controllers are registered, so nothing animates. The cache is still needed
     * because GeckoLib asks for it through getAnimatableInstanceCache.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
