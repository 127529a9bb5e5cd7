/*
 * Defines the Glock 17 slide as a mod for the "receiver" slot of the glock17 host, with fixed heat
 * and cooling modifiers that the overridden getters return.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.Glock17SlideRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class Glock17SlideItem extends WeaponModItem {
    /**
     * These are percent values. The tooltip lines below spell out +5.8% and -2.0% as fixed text,
     * so any change here must also be made there.
     */
    private static final float HEAT_PERCENT = 5.8F;
    private static final float COOLING_PERCENT = -2.0F;

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public Glock17SlideItem(Properties properties) {
        super(properties, "Glock 17 pistol slide", "receiver", 0.355F, 3.0F, "syvilor:glock17");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Unlike the handguards, these lines are literal strings rather than translation keys
        // formatted from the constants.
        tooltip.add(Component.literal("Heat: +5.8%"));
        tooltip.add(Component.literal("Cooling: -2.0%"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private Glock17SlideRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created once, on first use, and then reused.
                if (renderer == null) {
                    renderer = new Glock17SlideRenderer();
                }
                return renderer;
            }
        });
    }
}
