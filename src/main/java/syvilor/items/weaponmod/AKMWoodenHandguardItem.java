/*
 * Handguard-slot mod that lists thirteen weapon ids and raises ergonomics by ERGONOMICS. Its heat
 * and cooling changes come from overrides that return the same private constants the tooltip
 * prints. Its slot string is "handguard" and its list includes both "syvilor:akm" and
 * "syvilor:ak74", so the gas tube's canInstallMod accepts it on either tube variant.
 */
package syvilor.items.weaponmod;

/**
 * AKM wooden handguard for the AK family, Vityaz and Saiga-9. Improves
 * ergonomics, raises heat and lowers cooling.
 */
public class AKMWoodenHandguardItem extends WeaponModItem {

    public static final float ERGONOMICS = 10.0f;
    /**
     * The overrides and the tooltip both read these two constants, so a change here updates both.
     */
    private static final float HEAT_PERCENT    =  5.4f;
    private static final float COOLING_PERCENT = -5.0f;

    // Wood: heat +5.4, cooling -5.0.
    @Override public float getHeatModifier()    { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }

    public AKMWoodenHandguardItem(Properties p) {
        // The slot must be exactly "handguard", because the gas tube checks this string before it
        // compares weapon lists.
        super(p, "AKM wooden handguard", "handguard", 0.26f, ERGONOMICS,
                // Weapons that take the wooden handguard.
                "syvilor:ak74",              // AK-74
                "syvilor:ak74m",             // AK-74M
                "syvilor:ak103",             // AK-103
                "syvilor:ak101",             // AK-101
                "syvilor:ak102",             // AK-102
                "syvilor:ak104",             // AK-104
                "syvilor:ak105",             // AK-105
                "syvilor:akm",               // AKM
                "syvilor:akms",              // AKMS
                "syvilor:vpo_209",           // VPO-209
                "syvilor:vpo_136",           // VPO-136
                "syvilor:vityaz",            // Vityaz
                "syvilor:saiga9"             // Saiga-9
        );
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack,
                                net.minecraft.world.item.Item.TooltipContext ctx,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        // Each value passes through signed(...) before it fills the translation key's argument.
        tooltip.add(net.minecraft.network.chat.Component.translatable(
                "tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(net.minecraft.network.chat.Component.translatable(
                "tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    public void initializeClient(java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private syvilor.client.renderer.weaponmod.AKMWoodenHandguardRenderer renderer;
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first call and kept in this instance's field for
                // every later call.
                if (renderer == null) renderer = new syvilor.client.renderer.weaponmod.AKMWoodenHandguardRenderer();
                return renderer;
            }
        });
    }
}
