/*
 * Configures MedkitItem with 1800 uses, so at one use per HP a full kit can heal 1800 HP.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Large first aid kit that only restores HP.
 */
public class GrizzlyMedkitItem extends MedkitItem {

    public static final int MAX_USES = 1800;

    public GrizzlyMedkitItem(Properties properties) {
        super(properties, MAX_USES);
    }

    /**
     * A static read of MEDICAL_USES that falls back to 1800 for an untouched stack.
     */
    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MEDICAL_USES.get(), MAX_USES);
    }
}
