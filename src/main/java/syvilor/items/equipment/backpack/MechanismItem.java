/*
 * Defines a backpack whose storage layout is the fixed five-slot list from MechanismLayout, which
 * the backpack base class receives at construction. It sets the three penalties to -2 movement, -1
 * turn and -3 ergonomics. It renders through a lazily built custom renderer and registers no
 * GeckoLib animation controllers.
 */
package syvilor.items.equipment.backpack;

import syvilor.client.renderer.backpack.MechanismRenderer;
import syvilor.items.equipment.backpack.layout.MechanismLayout;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MechanismItem extends BackpackItem implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public MechanismItem(Item.Properties properties) {
        // Every instance receives the same shared immutable list, so all Mechanism items use one
        // layout.
        super(MechanismLayout.LAYOUT, properties);
    }

    @Override
    public float getMovementSpeedPenalty() {
        return -2;
    }

    @Override
    public float getTurnSpeedPenalty() {
        return -1;
    }

    @Override
    public float getErgonomicsPenalty() {
        return -3;
    }

    /**
     * The renderer is created on the first getCustomRenderer call and reused after that.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MechanismRenderer renderer;
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new MechanismRenderer();
                return renderer;
            }
        });
    }

    /**
     * No controllers plus a constant tick of 0 mean the model is never animated.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {}
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
    public double getTick(Object entity) { return 0; }
}
