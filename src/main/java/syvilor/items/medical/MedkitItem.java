package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A kit spent in HP points: healing one HP costs one use, and clearing a bleed or setting a
 * fracture costs the extra uses given below. The rules default to a kit that only heals; a
 * fracture cost of -1 means the kit never treats fractures.
 */
public abstract class MedkitItem extends Item {

    private final int maxUses;

    protected MedkitItem(Properties properties, int maxUses) {
        super(properties);
        this.maxUses = maxUses;
    }

    /** A stack without the use component counts as a full kit. */
    public int medkitUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MEDICAL_USES.get(), maxUses);
    }

    /**
     * Spends the given number of uses. When nothing would be left, one item is removed and true
     * is returned instead of storing 0.
     */
    public boolean medkitConsume(ItemStack stack, int uses) {
        int left = medkitUses(stack) - uses;
        if (left <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.MEDICAL_USES.get(), left);
        return false;
    }

    public boolean medkitClearsLightBleed() { return false; }
    public boolean medkitClearsHeavyBleed() { return false; }
    public int medkitLightBleedCost() { return 0; }
    public int medkitHeavyBleedCost() { return 15; }
    public int medkitFractureCost() { return -1; }
    public boolean medkitClearsConcussion() { return false; }
}
