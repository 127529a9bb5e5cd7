/*
 * Defines the Short Top handguard as a Saiga-12K handguard mod with ergonomics 15, heat 1.7 and
 * cooling 0.8. It hosts foregrip, scope and three tactical slots of its own. installedXps32 finds
 * an EOTech XPS32 through two levels of mod storage. It takes the weapon's installed handguard,
 * confirms it is this handguard, then reads the scope slot from the handguard stack's own
 * WEAPON_MODS list through ModHost.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.MTU002SHandguardRenderer;

/** The Leapers UTG PRO MTU002 "Short Top" handguard for the Saiga-12K, with a top rail scope
 * slot that can carry an EOTech XPS32. */
public class MTU002SHandguardItem extends WeaponModItem {
    public static final float ERGONOMICS = 15.0f;
    private static final float HEAT_PERCENT = 1.7f;
    private static final float COOLING_PERCENT = 0.8f;
    /** The Short Top's top rail slot. */
    private static final String SCOPE_SLOT = "scope";

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public MTU002SHandguardItem(Properties properties) {
        super(properties, "Leapers UTG PRO MTU002 Short Top handguard",
                "handguard", 0.408f, ERGONOMICS, "syvilor:saiga12k");
    }

    @Override
    public java.util.List<String> getModSlots() {
        // SCOPE_SLOT must stay in this list, because ModHost.getInstalledModStacks drops entries
        // for slots that are not listed, and installedXps32 would then always return empty.
        return java.util.List.of("foregrip", SCOPE_SLOT, "tactical", "tactical_2", "tactical_3");
    }

    /** The EOTech XPS32 in the scope slot of the weapon's installed MTU002S handguard, or empty. */
    public static net.minecraft.world.item.ItemStack installedXps32(net.minecraft.world.item.ItemStack weaponStack) {
        net.minecraft.world.item.ItemStack handguard =
                syvilor.items.firearm.FirearmItem.installedHandguard(weaponStack);
        // Checked first so the scope slot is read only from this handguard, not from another
        // handguard's slot of the same name.
        if (!(handguard.getItem() instanceof MTU002SHandguardItem)) return net.minecraft.world.item.ItemStack.EMPTY;
        ModHost rail = ModHost.of(handguard);
        // ModHost.of returns null for an empty stack or an item that does not implement ModHost.
        if (rail == null) return net.minecraft.world.item.ItemStack.EMPTY;
        net.minecraft.world.item.ItemStack sight = rail.getInstalledModStack(handguard, SCOPE_SLOT);
        // Any other sight in the scope slot yields EMPTY, so a non-empty result is always an
        // XPS32.
        return sight.getItem() instanceof EOTechXPS32Item
                ? sight
                : net.minecraft.world.item.ItemStack.EMPTY;
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack, net.minecraft.world.item.Item.TooltipContext context, java.util.List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.heat_percent", WeaponModItem.signed(HEAT_PERCENT)));
        tooltip.add(net.minecraft.network.chat.Component.translatable("tooltip.syvilor.weaponmod.cooling_percent", WeaponModItem.signed(COOLING_PERCENT)));
    }

    public void initializeClient(final java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private MTU002SHandguardRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (this.renderer == null) {
                    this.renderer = new MTU002SHandguardRenderer();
                }
                return this.renderer;
            }
        });
    }
}
