/*
 * Describes a polymer handguard mod that takes its weapon list from MOEAKMHandguardItem.COMPATIBLE
 * and reports fixed heat and cooling percentages. It also declares a foregrip slot of its own. The
 * tooltip appends both percentages after the base lines, and client setup supplies a renderer made
 * on first use.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AK100HandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class AK100HandguardItem extends WeaponModItem {

    /**
     * Public for reading without an instance; the constructor passes the same value.
     */
    public static final float ERGONOMICS = 7.0f;
    private static final float HEAT_PERCENT = 4.5f;
    private static final float COOLING_PERCENT = -3.8f;

    @Override public float getHeatModifier() { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }

    public AK100HandguardItem(Properties properties) {
        super(properties, "AK 100-series polymer handguard", "handguard",
                0.270f, ERGONOMICS, MOEAKMHandguardItem.COMPATIBLE);
    }

    /**
     * Lists one nested slot, foregrip; List.of makes the result unmodifiable.
     */
    @Override public List<String> getModSlots() { return List.of("foregrip"); }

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
            private AK100HandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Made on the first request, then reused.
                if (renderer == null) renderer = new AK100HandguardRenderer();
                return renderer;
            }
        });
    }
}
