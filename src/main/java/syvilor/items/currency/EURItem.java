package syvilor.items.currency;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Euros. One stack is one bundle: its amount lives in EUR_AMOUNT, not in the stack count.
 */
public class EURItem extends Item {

    public EURItem(Properties properties) {
        super(properties);
    }

    /** A single bundle holding the given amount. */
    public static ItemStack create(int amount) {
        ItemStack stack = new ItemStack(ModItems.EUR.get());
        stack.set(ModDataComponents.EUR_AMOUNT.get(), amount);
        return stack;
    }
}
