/*
 * Defines the M4A1's standard front sight as a gas_block mod with heat modifier -0.5 and cooling
 * +0.4. It also decides, for any weapon stack, whether an M4A1 has a gas block and which stack
 * that is. isFitted needs an M4A1 with the 14.5" barrel fitted; the barrel's own gas_block slot
 * then decides, and only an empty slot falls through to the barrel type, the barrel's removal
 * record and the gun's pre-parts state. fittedStack reuses isFitted and returns either the
 * barrel's stored mod or a new default sight.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.M4FrontSightRenderer;
import syvilor.items.firearm.M4A1Item;

public class M4FrontSightItem extends WeaponModItem {
    public static final String SLOT = "gas_block";
    public static final float ERGONOMICS = -1.0f;
    private static final float HEAT_PERCENT = -0.5f;
    private static final float COOLING_PERCENT = 0.4f;

    public M4FrontSightItem(Properties properties) {
        super(properties, "M4A1 front sight with gas block", SLOT, 0.15f, ERGONOMICS, "syvilor:m4a1");
    }

    /** The M4A1's gas block rides on its 14.5" barrel. True for a gas-block mod installed on that
     * barrel; otherwise only for a pre-parts gun whose default block was not removed. False without
     * the 14.5" barrel, on a Molot 16" barrel, or once removed from the barrel. */
    public static boolean isFitted(net.minecraft.world.item.ItemStack weaponStack) {
        if (!(weaponStack != null && weaponStack.getItem() instanceof M4A1Item)) return false;
        if (!(weaponStack.getItem() instanceof syvilor.items.firearm.FirearmItem firearm)) return false;
        if (!AR15Barrel145Item.isFitted(weaponStack)) return false;
        net.minecraft.world.item.ItemStack onBarrel = AR15Barrel145Item.installedOnBarrel(weaponStack, SLOT);
        // An occupied barrel slot settles the answer at once: any weapon mod whose slot is
        // gas_block counts, so the fallbacks below are reached only when the barrel holds nothing
        // there.
        if (!onBarrel.isEmpty()) return onBarrel.getItem() instanceof WeaponModItem m && SLOT.equals(m.getModSlot());
        net.minecraft.world.item.ItemStack barrel = AR15Barrel145Item.fittedStack(weaponStack);
        if (barrel.getItem() instanceof MolotArms16BarrelItem) return false;
        if (AR15Barrel145Item.removedFromBarrel(barrel, SLOT)) return false;
        // Boolean.TRUE.equals treats a missing GAS_BLOCK_REMOVED component the same as false, so a
        // pre-parts gun keeps its default block until the flag is explicitly set to true.
        return M4A1Item.predatesParts(weaponStack)
                && !Boolean.TRUE.equals(weaponStack.get(syvilor.component.ModDataComponents.GAS_BLOCK_REMOVED.get()));
    }

    /** The M4A1's gas block, read from the barrel's slot; a default front sight when fitted but not
     * installed there, or empty when not fitted. */
    public static net.minecraft.world.item.ItemStack fittedStack(net.minecraft.world.item.ItemStack weaponStack) {
        if (!isFitted(weaponStack)) return net.minecraft.world.item.ItemStack.EMPTY;
        net.minecraft.world.item.ItemStack onBarrel = AR15Barrel145Item.installedOnBarrel(weaponStack, SLOT);
        // The fallback is a new stack built from the registered item, not one read from the
        // weapon's data, so changes made to it are not stored on the gun.
        return onBarrel.isEmpty() ? new net.minecraft.world.item.ItemStack(syvilor.items.ModItems.M4_FRONT_SIGHT.get()) : onBarrel;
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
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.heat_percent", WeaponModItem.signed(HEAT_PERCENT)));
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.cooling_percent", WeaponModItem.signed(COOLING_PERCENT)));
    }

    public void initializeClient(final java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private M4FrontSightRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first call and then reused by this extension
                // object, so it is never constructed until the client asks for it.
                if (this.renderer == null) {
                    this.renderer = new M4FrontSightRenderer();
                }
                return this.renderer;
            }
        });
    }
}
