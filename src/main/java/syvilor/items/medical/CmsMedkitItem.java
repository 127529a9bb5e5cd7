package syvilor.items.medical;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Surgical kit for a destroyed limb. Each surgery spends one use.
 */
public class CmsMedkitItem extends Item {

    public static final int MAX_USES = 3;

    public CmsMedkitItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MEDICAL_USES.get(), MAX_USES);
    }

    /**
     * Spends one use. When the count would reach zero, one item is removed and true is returned
     * instead of storing 0.
     */
    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.MEDICAL_USES.get(), uses);
        return false;
    }
}
