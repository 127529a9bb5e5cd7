package syvilor.items.currency;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Roubles. One stack is one bundle: its amount lives in RUB_AMOUNT, not in the stack count.
 */
public class RublesItem extends Item {

    public RublesItem(Properties properties) {
        super(properties);
    }

    /** A single bundle holding the given amount. */
    public static ItemStack create(int amount) {
        ItemStack stack = new ItemStack(ModItems.RUB.get());
        stack.set(ModDataComponents.RUB_AMOUNT.get(), amount);
        return stack;
    }
}
