/*
 * Defines a rig item whose slot grid is the eight-slot M43ALayout.LAYOUT, two rows of four slots
 * that are each one wide and two tall. A custom renderer is supplied client-side through the item
 * extension hook. GeckoLib animation support is declared, but the item registers no controllers
 * and always reports a tick of zero.
 */
package syvilor.items.equipment.rigs;

import syvilor.client.renderer.rigs.M43ARenderer;
import syvilor.items.equipment.rigs.layout.M43ALayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * M43A tactical rig with 8 slots.
 *
 * The grid is defined by {@link M43ALayout}; the item is drawn by
 * {@link M43ARenderer} as a GeckoLib model.
 */
public class M43AItem extends RigItem implements GeoItem {
    /**
     * Built once per item instance with this item as its owner, and returned unchanged by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public M43AItem(Properties properties) {
        super(M43ALayout.LAYOUT, properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private M43ARenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first getCustomRenderer call and reused
                // afterwards, so one M43ARenderer serves every request made through this extension
                // object.
                if (renderer == null) {
                    renderer = new M43ARenderer();
                }
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // A constant 0 means any GeckoLib timing that reads this tick never sees time advance.
        return 0;
    }
}
