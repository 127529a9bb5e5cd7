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
     * Spends one use; true once none is left. The stack stays, with no uses, for its holder to
     * remove.
     */
    public boolean consumeUse(ItemStack stack) {
        int uses = Math.max(0, getUses(stack) - 1);
        stack.set(ModDataComponents.MEDICAL_USES.get(), uses);
        return uses == 0;
    }
}
