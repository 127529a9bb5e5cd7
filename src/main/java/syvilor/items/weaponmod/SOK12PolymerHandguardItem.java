/*
 * Defines a handguard mod for the single weapon id syvilor:saiga12k. It gives fixed ergonomics and
 * overrides only the heat and cooling percentage modifiers. Its tooltip adds those two values
 * after the parent's lines, and on the client it supplies a lazily created renderer.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.SOK12PolymerHandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class SOK12PolymerHandguardItem extends WeaponModItem {

    /**
     * Passed to the parent constructor. All other stats besides heat and cooling come from
     * WeaponModItem.
     */
    public static final float ERGONOMICS = 13f;

    // % of stock
    private static final float HEAT_PERCENT = 2.5f;
    private static final float COOLING_PERCENT = -2.2f;

    /**
     * Only heat and cooling are overridden here; recoil, accuracy and the rest keep the parent's
     * values.
     */
    @Override public float getHeatModifier() { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }

    public SOK12PolymerHandguardItem(Item.Properties properties) {
        // The slot key handguard is written inline rather than held in a SLOT constant.
        super(properties, "SOK-12 polymer handguard", "handguard", 0.18f, ERGONOMICS, "syvilor:saiga12k");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Parent lines come first, then heat and cooling, each formatted by signed.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private SOK12PolymerHandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built once on first request and reused for later calls.
                if (renderer == null) {
                    renderer = new SOK12PolymerHandguardRenderer();
                }
                return renderer;
            }
        });
    }
}
