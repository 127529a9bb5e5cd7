/*
 * A medkit that passes its 400-use capacity to MedkitItem and reports that it clears both light
 * and heavy bleeds.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * First aid kit that also stops light and heavy bleeding.
 */
public class SalewaMedkitItem extends MedkitItem {

    public static final int MAX_USES = 400;

    public SalewaMedkitItem(Properties properties) {
        super(properties, MAX_USES);
    }

    public static int getUses(ItemStack stack) {
        // A stack with no stored count reads as full, so a fresh kit reports 400.
        return stack.getOrDefault(ModDataComponents.MEDICAL_USES.get(), MAX_USES);
    }

    @Override public boolean medkitClearsLightBleed() { return true; }
    @Override public boolean medkitClearsHeavyBleed() { return true; }
}
