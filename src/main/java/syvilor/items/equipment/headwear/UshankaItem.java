/*
 * Defines a headwear item that overrides no stats, so durability, armor class and penalties all
 * come from the equipment base class. It gives NeoForge a lazily created custom renderer. GeckoLib
 * treats it as an animatable item with an instance cache but no controllers.
 */
package syvilor.items.equipment.headwear;

import syvilor.client.renderer.headwear.UshankaRenderer;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

public class UshankaItem extends EquipmentBaseItem implements GeoItem {
    /**
     * The cache is created per item instance and returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public UshankaItem(Item.Properties properties) {
        super(EquipmentSlotType.HEADWEAR, properties);
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private UshankaRenderer renderer;

            // The renderer is built on the first call and reused, so each registered extension
            // holds at most one.
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null)
                    renderer = new UshankaRenderer();
                return renderer;
            }
        });
    }

    /**
     * This is empty, and getTick below always returns 0, so no animation ever advances.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    public double getTick(Object itemstack) {
        return 0;
    }
}
