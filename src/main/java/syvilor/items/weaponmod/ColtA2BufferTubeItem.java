/*
 * Defines an M4A1 stock-slot part that is itself a host with one "stock" slot, into which only two
 * stock classes can be seated. fittedStack finds the tube in a weapon's stock slot. stockOnTube
 * then reads the stock nested on that tube, so a stock reaches the weapon only through the tube.
 * The tube adds -1% recoil and -1% durability burn, and both appear in its tooltip.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.ColtA2BufferTubeRenderer;
import syvilor.items.firearm.FirearmItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class ColtA2BufferTubeItem extends WeaponModItem {
    public static final float ERGONOMICS = -2.0F;

    private static final float RECOIL_PERCENT = -1.0F;
    private static final float DURABILITY_BURN_PERCENT = -1.0F;

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public float getDurabilityBurnModifier() {
        return DURABILITY_BURN_PERCENT;
    }

    public ColtA2BufferTubeItem(Properties properties) {
        super(properties, "AR-15 Colt A2 buffer tube", "stock", 0.09F, ERGONOMICS,
                "syvilor:m4a1");
    }

    @Override
    public java.util.List<String> getModSlots() {
        return java.util.List.of("stock");
    }

    /** Only the M4 SS and LMT SOPMOD stocks seat on the tube. */
    @Override
    public boolean canInstallMod(net.minecraft.world.item.ItemStack hostStack, String slot,
            net.minecraft.world.item.ItemStack modStack) {
        // An unknown slot, a null stack or an empty stack is rejected before the class check.
        if (!getModSlots().contains(slot) || modStack == null || modStack.isEmpty()) {
            return false;
        }
        // Only the class decides: the part's own slot name and compatible-weapon list are not
        // checked here, unlike the barrel's rule.
        return modStack.getItem() instanceof M4SSStockItem
                || modStack.getItem() instanceof syvilor.items.weaponmod.LMTSopmodStockItem;
    }

    /** The stock seated on the weapon's buffer tube, or EMPTY. */
    public static net.minecraft.world.item.ItemStack stockOnTube(
            net.minecraft.world.item.ItemStack weaponStack) {
        // When the weapon has no tube, fittedStack returns EMPTY, whose item is not a ModHost, so
        // the method falls through to EMPTY.
        net.minecraft.world.item.ItemStack tube = fittedStack(weaponStack);
        if (tube.getItem() instanceof ModHost tubeHost) {
            return tubeHost.getInstalledModStack(tube, "stock");
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    /**
     * The buffer tube seated in the weapon's stock slot, or EMPTY when the weapon is not a
     * firearm or carries no buffer tube there.
     */
    public static net.minecraft.world.item.ItemStack fittedStack(net.minecraft.world.item.ItemStack weaponStack) {
        if (weaponStack.getItem() instanceof FirearmItem gun) {
            net.minecraft.world.item.ItemStack stock = gun.getInstalledModStack(weaponStack, "stock");
            // A stock seated directly in the weapon's stock slot without a tube also yields EMPTY
            // here.
            return stock.getItem() instanceof ColtA2BufferTubeItem ? stock : net.minecraft.world.item.ItemStack.EMPTY;
        }
        return net.minecraft.world.item.ItemStack.EMPTY;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent",
                RECOIL_PERCENT));
        // The (int) cast drops any fraction toward zero. -1.0 prints as "Durability burn: -1%",
        // but -1.5 would also print -1, and no plus sign is added for positive values.
        tooltip.add(Component.literal("Durability burn: " + (int) DURABILITY_BURN_PERCENT + "%"));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ColtA2BufferTubeRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    // The renderer is created lazily and kept for later requests.
                    renderer = new ColtA2BufferTubeRenderer();
                }
                return renderer;
            }
        });
    }
}
