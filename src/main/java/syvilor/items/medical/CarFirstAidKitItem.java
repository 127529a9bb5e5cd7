/*
 * Configures MedkitItem with 220 uses and enables light-bleed clearing.
 */
package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.ItemStack;

/**
 * Car first aid kit that also stops light bleeding.
 */
public class CarFirstAidKitItem extends MedkitItem {

    public static final int MAX_USES = 220;

    public CarFirstAidKitItem(Properties properties) {
        super(properties, MAX_USES);
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MEDICAL_USES.get(), MAX_USES);
    }

    /**
     * Only the flag changes; the light-bleed cost stays the base 0, so clearing a light bleed
     * costs no extra uses.
     */
    @Override public boolean medkitClearsLightBleed() { return true; }
}
