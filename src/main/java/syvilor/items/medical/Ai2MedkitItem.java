/*
 * Configures MedkitItem with 100 uses and keeps every base treatment rule.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Small kit that only restores HP.
 */
public class Ai2MedkitItem extends MedkitItem {

    public static final int MAX_USES = 100;

    public Ai2MedkitItem(Properties properties) {
        super(properties, MAX_USES);
    }

    /**
     * A static read of MEDICAL_USES that falls back to 100 for an untouched stack.
     */
    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MEDICAL_USES.get(), MAX_USES);
    }
}
