/*
 * Describes one handguard-slot mod. The constructor hands its name, slot, weight, ergonomics and
 * the single weapon id to WeaponModItem, and its overrides report fixed heat and cooling
 * percentages to whatever reads those modifiers. Other code asks through isFittedTo whether a
 * weapon carries it. The tooltip adds the two percentages after the base lines, and client setup
 * supplies a renderer made on first use.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.ADARWoodenHandguardRenderer;
import syvilor.items.firearm.FirearmItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Handguard-slot mod that fits only the "syvilor:m4a1" id. It raises heat by 7.4% and
 * changes cooling by -3.2%.
 */
public class ADARWoodenHandguardItem extends WeaponModItem {

    /**
     * Public so other code can read the ergonomics value without an instance; the constructor
     * passes the same constant.
     */
    public static final float ERGONOMICS = 12.0f;
    private static final float HEAT_PERCENT = 7.4f;
    private static final float COOLING_PERCENT = -3.2f;

    @Override public float getHeatModifier() { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }

    public ADARWoodenHandguardItem(Properties properties) {
        // The fourth argument is the weight, as AKMDustCoverItem's constructor names that
        // position; here it is 0.385.
        super(properties, "AR-15 ADAR 2-15 wooden handguard", "handguard",
                0.385f, ERGONOMICS, "syvilor:m4a1");
    }

    public static boolean isFittedTo(ItemStack weaponStack) {
        ItemStack handguard = FirearmItem.installedHandguard(weaponStack);
        // A type test, so any subclass of this handguard also counts as fitted.
        return handguard.getItem() instanceof ADARWoodenHandguardItem;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ADARWoodenHandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first request, then reused by this extensions object.
                if (renderer == null) renderer = new ADARWoodenHandguardRenderer();
                return renderer;
            }
        });
    }
}
