/*
 * Defines the Wide Tropical polymer handguard as an MP5 handguard mod with ergonomics 10, heat
 * modifier +3.0 and cooling modifier -1.8. The two stat values are returned by their overrides and
 * shown in the tooltip, and a client renderer is built lazily.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MP5WideTropicalHandguardRenderer;

public class MP5WideTropicalHandguardItem extends WeaponModItem {
    private static final float HEAT_PERCENT = 3.0f;
    private static final float COOLING_PERCENT = -1.8f;

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public MP5WideTropicalHandguardItem(Properties properties) {
        super(properties, "HK MP5 Wide Tropical polymer handguard", "handguard", 0.17f, 10.0f, "syvilor:mp5");
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // These literal strings repeat HEAT_PERCENT and COOLING_PERCENT rather than being built
        // from them, so both must be kept in step by hand.
        tooltip.add(net.minecraft.network.chat.Component.literal("Heat: +3.0%"));
        tooltip.add(net.minecraft.network.chat.Component.literal("Cooling: -1.8%"));
    }

    public void initializeClient(final java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private MP5WideTropicalHandguardRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    // Built on the first request, then reused by this extension object.
                    this.renderer = new MP5WideTropicalHandguardRenderer();
                }
                return this.renderer;
            }
        });
    }
}
