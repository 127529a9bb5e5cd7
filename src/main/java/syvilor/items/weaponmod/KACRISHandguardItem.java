/*
 * Defines the KAC RIS handguard for the M4A1, which raises both heat and cooling by fixed
 * percentages and offers a single child slot, foregrip. The constants drive both the overridden
 * getters and the translated tooltip lines, whose values pass through WeaponModItem.signed, so the
 * tooltip always agrees with the modifiers.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.KACRISHandguardRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class KACRISHandguardItem extends WeaponModItem {
    /**
     * Unlike the heat and cooling figures, this is public, so other code can read the ergonomics
     * value passed to the superclass.
     */
    public static final float ERGONOMICS = 14.5F;
    private static final float HEAT_PERCENT = 3.1F;
    private static final float COOLING_PERCENT = 1.2F;

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public KACRISHandguardItem(Properties properties) {
        super(properties, "AR-15 KAC RIS handguard", "handguard", 0.226F, ERGONOMICS, "syvilor:m4a1");
    }

    /** The RIS offers a single foregrip slot. */
    @Override
    public List<String> getModSlots() {
        // This is a one-element unmodifiable list, whereas the DD RIS II handguard offers five
        // slots.
        return List.of("foregrip");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent", WeaponModItem.signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent", WeaponModItem.signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private KACRISHandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Lazy creation means the renderer is not built until the client first asks for
                // it.
                if (renderer == null) {
                    renderer = new KACRISHandguardRenderer();
                }
                return renderer;
            }
        });
    }
}
