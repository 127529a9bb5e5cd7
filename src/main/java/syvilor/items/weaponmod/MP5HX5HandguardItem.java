/*
 * Defines the CAA HX-5 handguard as an MP5 handguard mod with ergonomics 12 and heat modifier
 * -2.0. It offers a foregrip slot and four tactical slots for other mods.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MP5HX5HandguardRenderer;

public class MP5HX5HandguardItem extends WeaponModItem {
    private static final float HEAT_PERCENT = -2.0f;

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    public MP5HX5HandguardItem(Properties properties) {
        super(properties, "HK MP5 CAA HX-5 handguard", "handguard", 0.308f, 12.0f, "syvilor:mp5");
    }

    @Override
    public java.util.List<String> getModSlots() {
        // Order matters to ModHost.freeSlotFor, which takes the first free slot that fits;
        // tactical_2 to tactical_4 reduce to tactical through ModHost.baseSlot, so tactical mods
        // fill the four in turn.
        return java.util.List.of("foregrip", "tactical", "tactical_2", "tactical_3", "tactical_4");
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // Hard-coded text, so it must be edited by hand if HEAT_PERCENT changes.
        tooltip.add(net.minecraft.network.chat.Component.literal("Heat: -2.0%"));
    }

    public void initializeClient(final java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private MP5HX5HandguardRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new MP5HX5HandguardRenderer();
                }
                return this.renderer;
            }
        });
    }
}
