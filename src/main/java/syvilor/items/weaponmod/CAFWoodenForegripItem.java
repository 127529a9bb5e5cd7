/*
 * Defines a wooden handguard-slot part for a fixed list of AK-family weapon ids. It carries -0.5%
 * recoil, +5% heat and -5.3% cooling modifiers, and its tooltip lists all three. The static
 * isFittedTo check tells callers whether a weapon's handguard slot holds exactly this registered
 * foregrip item. The client gets a lazily built renderer.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.CAFWoodenForegripRenderer;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class CAFWoodenForegripItem extends WeaponModItem {
    public static final float ERGONOMICS = 10.0F;
    public static final float RECOIL_PERCENT = -0.5F;
    private static final float HEAT_PERCENT = 5.0F;
    private static final float COOLING_PERCENT = -5.3F;

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public CAFWoodenForegripItem(Properties properties) {
        // The varargs list holds the thirteen weapon ids this foregrip is compatible with.
        super(properties, "WASR-10/63 CAF wooden foregrip", "handguard", 0.28F, ERGONOMICS,
                "syvilor:ak74", "syvilor:ak74m", "syvilor:ak103",
                "syvilor:ak101", "syvilor:ak102", "syvilor:ak104",
                "syvilor:ak105", "syvilor:akm", "syvilor:akms",
                "syvilor:vpo_209", "syvilor:vpo_136", "syvilor:vityaz",
                "syvilor:saiga9");
    }

    /** True when the weapon carries this exact foregrip in its handguard slot. */
    public static boolean isFittedTo(ItemStack weaponStack) {
        // The FirearmItem check comes first, so installedHandguard is only called for firearms.
        // weaponStack itself must not be null. The comparison is against the registered item, so
        // an instance of a subclass registered under another id would not match.
        return weaponStack.getItem() instanceof FirearmItem
                && FirearmItem.installedHandguard(weaponStack).is(ModItems.CAF_WOODEN_FOREGRIP.get());
    }

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The recoil value is passed as-is, while heat and cooling go through signed().
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent",
                RECOIL_PERCENT));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private CAFWoodenForegripRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on the first request and then reused.
                if (renderer == null) {
                    renderer = new CAFWoodenForegripRenderer();
                }
                return renderer;
            }
        });
    }
}
