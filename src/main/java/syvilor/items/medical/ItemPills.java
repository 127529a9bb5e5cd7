package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Pills and balms taken one use at a time. Each subclass passes its MAX_USES.
 */
public abstract class ItemPills extends Item {

    private final int maxUses;

    protected ItemPills(Properties properties, int maxUses) {
        super(properties);
        this.maxUses = maxUses;
    }

    /** A stack without the use component counts as full. */
    public int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MEDICAL_USES.get(), maxUses);
    }

    /**
     * Spends one use. When the count would reach zero, one item is removed and true is returned
     * instead of storing 0.
     */
    public boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.MEDICAL_USES.get(), uses);
        return false;
    }
}
