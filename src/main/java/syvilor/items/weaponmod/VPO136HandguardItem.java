/*
 * Defines a wooden handguard mod whose heat and cooling overrides are picked up by WeaponModItem's
 * heatModifiersOf and coolingModifiersOf sums when it is installed on a host. The constructor
 * hands the slot, weight, ergonomics and compatible weapon ids to the base class, which uses the
 * ids in fits(). The tooltip adds the two thermal percentages after the base lines.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.VPO136HandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * VPO-136 "Vepr-KM" wooden handguard for the AK-style rifles. Adds ergonomics
 * at the cost of more heat accrual and slower cooling.
 */
public class VPO136HandguardItem extends WeaponModItem {

    /** Ergonomics bonus. */
    public static final float ERGONOMICS = 10.0f;

    /** Thermal trade-off: more heat, more cooling drag. */
    private static final float HEAT_PERCENT      =  5.4f;
    private static final float COOLING_PERCENT   = -5.0f;

    /**
     * These replace the base class's zero defaults, so each installed copy adds +5.4 to the host's
     * heat total and -5.0 to its cooling total.
     */
    @Override public float getHeatModifier()     { return HEAT_PERCENT; }
    @Override public float getCoolingModifier()  { return COOLING_PERCENT; }

    public VPO136HandguardItem(Item.Properties properties) {
        // Ids are compared with the weapon's registry key in fits(); they go into Set.of, which
        // throws on a duplicate, so each id may appear only once.
        super(properties,
                "VPO-136 Vepr-KM wooden handguard",
                "handguard",
                0.260f,
                ERGONOMICS,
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
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // signed() adds a + only for positives, giving "+5.4" here and "-5.0" for cooling.
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private VPO136HandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first getCustomRenderer call and reused afterwards.
                if (renderer == null) {
                    renderer = new VPO136HandguardRenderer();
                }
                return renderer;
            }
        });
    }
}
