/*
 * Defines the MK12 low-profile gas block as an M4A1 gas_block mod that only carries stat changes:
 * ergonomics +1, recoil -2.0, heat -0.5 and cooling +0.4. Each value is returned by its override
 * and repeated in the tooltip, and a client renderer is built lazily.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MK12GasBlockRenderer;

public class MK12GasBlockItem extends WeaponModItem {
    public static final String SLOT = "gas_block";
    public static final float ERGONOMICS = 1.0f;
    /**
     * Each constant feeds both its getter and its tooltip line, so changing one value updates the
     * applied and the displayed figure together.
     */
    private static final float RECOIL_PERCENT = -2.0f;
    private static final float HEAT_PERCENT = -0.5f;
    private static final float COOLING_PERCENT = 0.4f;

    public MK12GasBlockItem(Properties properties) {
        super(properties, "AR-15 Daniel Defense MK12 Low Profile Gas Block", SLOT, 0.053f, ERGONOMICS, "syvilor:m4a1");
    }

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // The base class lines come first, then recoil, heat and cooling in that order.
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.recoil_percent", RECOIL_PERCENT));
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.heat_percent", WeaponModItem.signed(HEAT_PERCENT)));
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.cooling_percent", WeaponModItem.signed(COOLING_PERCENT)));
    }

    public void initializeClient(final java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private MK12GasBlockRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    // Created on the first request and kept for later calls on this extension
                    // object.
                    this.renderer = new MK12GasBlockRenderer();
                }
                return this.renderer;
            }
        });
    }
}
