/*
 * Defines the AR-15 M4SS stock as a stock-slot mod for the M4A1 with recoil modifier -0.5, and
 * resolves which M4SS stock, if any, an M4A1 carries. isFitted and fittedStack look in the same
 * order: first the stock mounted on the buffer tube, then the gun's own stock slot, and only when
 * that slot is empty, a default stock for a pre-parts gun not flagged STOCK_REMOVED. fittedStack
 * calls isFitted first, so it returns EMPTY exactly when isFitted is false.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.M4SSStockRenderer;
import syvilor.items.firearm.M4A1Item;

public class M4SSStockItem extends WeaponModItem {
    public static final String SLOT = "stock";
    public static final float ERGONOMICS = -2.0f;
    private static final float RECOIL_PERCENT = -0.5f;

    public M4SSStockItem(Properties properties) {
        super(properties, "AR-15 High Standard M4SS Stock", SLOT, 0.162f, ERGONOMICS, "syvilor:m4a1");
    }

    /** True when an M4SS stock rides on the buffer tube or sits in the gun's stock slot. With
     * neither, only a pre-parts gun whose default stock was not removed counts as fitted. */
    public static boolean isFitted(net.minecraft.world.item.ItemStack weaponStack) {
        if (!(weaponStack != null && weaponStack.getItem() instanceof M4A1Item)) return false;
        if (!(weaponStack.getItem() instanceof syvilor.items.firearm.FirearmItem firearm)) return false;
        // The tube is checked before the gun's slot, so an M4SS on the tube counts even if the
        // slot holds something else.
        if (ColtA2BufferTubeItem.stockOnTube(weaponStack).getItem() instanceof M4SSStockItem) return true;
        net.minecraft.world.item.ItemStack installed = firearm.getInstalledModStack(weaponStack, SLOT);
        // Any other stock in the slot returns false here, so the pre-parts default below applies
        // only when the slot is empty.
        if (!installed.isEmpty()) return installed.getItem() instanceof M4SSStockItem;
        return M4A1Item.predatesParts(weaponStack)
                && !Boolean.TRUE.equals(weaponStack.get(syvilor.component.ModDataComponents.STOCK_REMOVED.get()));
    }

    /** The M4A1's M4SS stock: the one on its buffer tube, the one in its stock slot, or a default
     * stock for a pre-parts gun. {@link net.minecraft.world.item.ItemStack#EMPTY} when not fitted. */
    public static net.minecraft.world.item.ItemStack fittedStack(net.minecraft.world.item.ItemStack weaponStack) {
        if (!isFitted(weaponStack)) return net.minecraft.world.item.ItemStack.EMPTY;
        net.minecraft.world.item.ItemStack onTube = ColtA2BufferTubeItem.stockOnTube(weaponStack);
        if (onTube.getItem() instanceof M4SSStockItem) return onTube;
        // The cast cannot fail, because isFitted has already required the item to be a
        // FirearmItem.
        net.minecraft.world.item.ItemStack installed = ((syvilor.items.firearm.FirearmItem) weaponStack.getItem()).getInstalledModStack(weaponStack, SLOT);
        // An empty slot at this point means the pre-parts default, so a fresh M4SS stack is
        // returned rather than the empty one.
        return installed.isEmpty() ? new net.minecraft.world.item.ItemStack(syvilor.items.ModItems.M4SS_STOCK.get()) : installed;
    }

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.recoil_percent", RECOIL_PERCENT));
    }

    public void initializeClient(final java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private M4SSStockRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new M4SSStockRenderer();
                }
                return this.renderer;
            }
        });
    }
}
