/*
 * Describes a polymer handguard mod that lists thirteen weapon ids inline and returns fixed heat
 * and cooling percentages through overrides. The tooltip appends both after the base lines, and
 * client setup supplies a renderer made on first use.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AK74MPolymerHandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class AK74MPolymerHandguardItem extends WeaponModItem {

    /**
     * Public so it can be read without an instance.
     */
    public static final float ERGONOMICS = 12.0f;
    /**
     * The same heat and cooling figures as AK100HandguardItem.
     */
    private static final float HEAT_PERCENT = 4.5f;
    private static final float COOLING_PERCENT = -3.8f;

    @Override public float getHeatModifier() { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }

    public AK74MPolymerHandguardItem(Properties properties) {
        super(properties, "AK-74M polymer handguard", "handguard",
                0.250f, ERGONOMICS,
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
        // Each percentage goes through signed(...) before it becomes the translation argument.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AK74MPolymerHandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on the first request and kept for later calls.
                if (renderer == null) renderer = new AK74MPolymerHandguardRenderer();
                return renderer;
            }
        });
    }
}
