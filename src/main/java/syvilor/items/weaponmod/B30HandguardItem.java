/*
 * Defines an AK handguard that weighs 0.39 and has 18 ergonomics. It hosts a foregrip, a scope and
 * three tactical slots, and reports a -9.4% heat and +8.2% cooling modifier in its tooltip. Its
 * compatible weapons are every id in AKMGasTubeItem.ALL_GAS_BLOCK_WEAPONS. The client gets a
 * renderer that is built once and reused.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.B30HandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class B30HandguardItem extends WeaponModItem {
    public static final float ERGONOMICS = 18.0F;

    private static final float HEAT_PERCENT = -9.4F;
    private static final float COOLING_PERCENT = 8.2F;

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public B30HandguardItem(Properties properties) {
        // The shared weapon-id collection is copied into an array so it can be passed to the
        // varargs weapon-list parameter.
        super(properties, "AK Zenit B-30 handguard with B-31S upper handguard rail", "handguard", 0.39F, ERGONOMICS,
                AKMGasTubeItem.ALL_GAS_BLOCK_WEAPONS.toArray(new String[0]));
    }

    @Override
    public List<String> getModSlots() {
        // No canInstallMod override exists here, so unlike the B-10M handguard, a scope and a
        // "tactical_3" part can be seated together.
        return List.of("foregrip", "scope", "tactical", "tactical_2", "tactical_3");
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // signed() formats the heat and cooling values in the same way as the other parts'
        // tooltips.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private B30HandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new B30HandguardRenderer();
                }
                return renderer;
            }
        });
    }
}
