/*
 * Defines the Colt M4 carbine-length handguard for the M4A1's "handguard" slot. It returns fixed
 * heat and cooling percentages from the overridden getters and lists them, signed, in the tooltip
 * after the base lines.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.M4CarbineHandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * The Colt M4 Carbine Length handguard for the M4A1. Ergonomics +11.0, heat +5.1%, cooling -2.3%.
 */
public class M4CarbineHandguardItem extends WeaponModItem {
    /**
     * This is public so other code can read the value given to the superclass, while heat and
     * cooling stay private behind their getters.
     */
    public static final float ERGONOMICS = 11.0F;
    private static final float HEAT_PERCENT = 5.1F;
    private static final float COOLING_PERCENT = -2.3F;

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public M4CarbineHandguardItem(Properties properties) {
        // This class does not override getModSlots, so this handguard's child slots are whatever
        // WeaponModItem provides.
        super(properties, "AR-15 Colt M4 Carbine Length handguard", "handguard", 0.322F, ERGONOMICS, "syvilor:m4a1");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Both lines format their constant through WeaponModItem.signed, the same helper the other
        // handguards use, so their tooltips read alike.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent", WeaponModItem.signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent", WeaponModItem.signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private M4CarbineHandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // The renderer is built once, on the first request.
                    renderer = new M4CarbineHandguardRenderer();
                }
                return renderer;
            }
        });
    }
}
