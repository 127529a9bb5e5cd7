package syvilor.items.currency;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * US dollars. One stack is one bundle: its amount lives in USD_AMOUNT, not in the stack count.
 */
public class USDItem extends Item {

    public USDItem(Properties properties) {
        super(properties);
    }

    /** A single bundle holding the given amount. */
    public static ItemStack create(int amount) {
        ItemStack stack = new ItemStack(ModItems.USD.get());
        stack.set(ModDataComponents.USD_AMOUNT.get(), amount);
        return stack;
    }
}
