package syvilor.items.currency;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * BS coins, the shop currency. One stack is one bundle: its amount lives in BS_COIN_AMOUNT, not in the stack count.
 */
public class BScoinItem extends Item {

    public BScoinItem(Properties properties) {
        super(properties);
    }

    /** A single bundle holding the given amount. */
    public static ItemStack create(int amount) {
        ItemStack stack = new ItemStack(ModItems.BSCOIN.get());
        stack.set(ModDataComponents.BS_COIN_AMOUNT.get(), amount);
        return stack;
    }
}
