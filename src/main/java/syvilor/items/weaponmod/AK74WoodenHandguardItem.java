/*
 * Describes a wooden handguard mod for the same thirteen weapon ids as the polymer handguard, with
 * its own fixed heat and cooling percentages returned through overrides. The tooltip appends both
 * percentages after the base lines, and client setup supplies a renderer made on first use.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AK74WoodenHandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class AK74WoodenHandguardItem extends WeaponModItem {

    /**
     * Public for reading without an instance.
     */
    public static final float ERGONOMICS = 11.0f;
    /**
     * Heat 5.4 and cooling -5.0 differ from the polymer handguard's 4.5 and -3.8; both are shown
     * as percentages in the tooltip.
     */
    private static final float HEAT_PERCENT = 5.4f;
    private static final float COOLING_PERCENT = -5.0f;

    @Override public float getHeatModifier() { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }

    public AK74WoodenHandguardItem(Properties properties) {
        super(properties, "AK-74 wooden handguard", "handguard",
                0.260f, ERGONOMICS,
                "syvilor:ak74",
                "syvilor:ak74m",
                "syvilor:ak103",
                "syvilor:ak101",
                "syvilor:ak102",
                "syvilor:ak104",
                "syvilor:ak105",
                "syvilor:akm",
                "syvilor:akms",
                "syvilor:vpo_209",
                "syvilor:vpo_136",
                "syvilor:vityaz",
                "syvilor:saiga9");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        // Each value passes through signed(...) before it is used as the translation argument.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AK74WoodenHandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Made on the first request, then reused.
                if (renderer == null) renderer = new AK74WoodenHandguardRenderer();
                return renderer;
            }
        });
    }
}
