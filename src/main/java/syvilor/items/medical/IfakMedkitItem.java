/*
 * Configures MedkitItem with 300 uses and keeps every base treatment rule.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Individual first aid kit that only restores HP.
 */
public class IfakMedkitItem extends MedkitItem {

    public static final int MAX_USES = 300;

    public IfakMedkitItem(Properties properties) {
        super(properties, MAX_USES);
    }

    /**
     * A static read of MEDICAL_USES that falls back to 300 for an untouched stack.
     */
    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MEDICAL_USES.get(), MAX_USES);
    }
}
