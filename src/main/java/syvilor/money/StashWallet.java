package syvilor.money;

import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Money held as currency stacks lying directly in a stash grid. A stack's value is its amount
 * component, not its item count; stacks inside containers are not counted.
 */
public final class StashWallet {

    private StashWallet() {}

    /** Roubles in the stash. */
    public static long count(GridInventory stash) {
        return count(stash, ModItems.RUB.get(), ModDataComponents.RUB_AMOUNT.get());
    }

    public static long countUsd(GridInventory stash) {
        return count(stash, ModItems.USD.get(), ModDataComponents.USD_AMOUNT.get());
    }

    public static long countEur(GridInventory stash) {
        return count(stash, ModItems.EUR.get(), ModDataComponents.EUR_AMOUNT.get());
    }

    public static boolean has(GridInventory stash, long roubles) {
        return count(stash) >= roubles;
    }

    /**
     * Takes roubles from the stash stacks in stash order, removing the stacks it empties. Nothing
     * changes when the stash holds less than the amount.
     */
    public static boolean withdraw(GridInventory stash, long roubles) {
        if (roubles <= 0) return true;
        if (!has(stash, roubles)) return false;
        DataComponentType<Integer> amountType = ModDataComponents.RUB_AMOUNT.get();
        List<PlacedItem> emptied = new ArrayList<>();
        long remaining = roubles;
        for (PlacedItem placed : stash.getItems()) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (!stack.is(ModItems.RUB.get())) continue;
            int current = stack.getOrDefault(amountType, 0);
            int take = (int) Math.min(current, remaining);
            remaining -= take;
            if (current - take <= 0) {
                emptied.add(placed);
            } else {
                stack.set(amountType, current - take);
            }
        }
        for (PlacedItem placed : emptied) {
            stash.removeItem(placed);
        }
        return true;
    }

    /**
     * Adds roubles to the stash and returns the part that found no room (0 when all of it went
     * in).
     */
    public static long deposit(GridInventory stash, long roubles) {
        if (roubles <= 0) return 0;
        return stash.addCurrency(ModItems.RUB.get(), roubles);
    }

    private static long count(GridInventory stash, Item currency, DataComponentType<Integer> amountType) {
        long total = 0;
        for (PlacedItem placed : stash.getItems()) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(currency)) total += stack.getOrDefault(amountType, 0);
        }
        return total;
    }
}
