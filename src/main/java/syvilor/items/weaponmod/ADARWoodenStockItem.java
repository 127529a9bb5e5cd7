/*
 * Describes a stock-slot mod for the same single weapon id, with fixed recoil and durability-burn
 * percentages returned through overrides. fittedStack gives callers the installed stock only when
 * it is this type. The tooltip adds both figures after the base lines, and client setup supplies a
 * renderer made on first use.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.ADARWoodenStockRenderer;
import syvilor.items.firearm.FirearmItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ADARWoodenStockItem extends WeaponModItem {

    public static final float ERGONOMICS = 13.0f;
    private static final float RECOIL_PERCENT = -20.0f;

    private static final float DURABILITY_BURN_PERCENT = -2.0f;

    @Override public float getRecoilModifier() { return RECOIL_PERCENT; }
    @Override public float getDurabilityBurnModifier() { return DURABILITY_BURN_PERCENT; }

    public ADARWoodenStockItem(Properties properties) {
        super(properties, "AR-15 ADAR 2-15 wooden stock", "stock",
                0.695f, ERGONOMICS, "syvilor:m4a1");
    }

    public static ItemStack fittedStack(ItemStack weaponStack) {
        // Any non-firearm stack yields the empty stack rather than null, so callers can test
        // isEmpty.
        if (!(weaponStack.getItem() instanceof FirearmItem gun)) return ItemStack.EMPTY;
        ItemStack stock = gun.getInstalledModStack(weaponStack, "stock");
        // A stock of another type in the slot also gives EMPTY, so a non-empty result is always
        // this stock.
        return stock.getItem() instanceof ADARWoodenStockItem ? stock : ItemStack.EMPTY;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The raw float -20.0 is the translation argument.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent",
                RECOIL_PERCENT));
        // Fixed text: changing DURABILITY_BURN_PERCENT leaves this line as it is.
        tooltip.add(Component.literal("Durability burn: -2%"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ADARWoodenStockRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first request and kept for later calls.
                if (renderer == null) renderer = new ADARWoodenStockRenderer();
                return renderer;
            }
        });
    }
}
