/*
 * Checks and pays item costs out of a grid stash, searching rigs, backpacks, pouches and stash
 * containers nested to any depth. Three currency items keep their value in a per-currency amount
 * component rather than in the stack count, so counting, reading and writing all branch on them.
 * canAfford only reads, summing matches through countInStack. deductItems does a depth-first walk
 * that lowers partial stacks in place, removes used-up ones and writes each changed container back
 * with saveInnerInventory. It can return false after part of a cost is already paid.
 */
package syvilor.inventory.grid;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class StashCostUtil {

    private StashCostUtil() {}

    /**
     * Currency amounts come from the component with a default of 0, so a currency cost with no
     * amount set needs nothing; other items need their stack count.
     */
    public static int getRequiredCount(ItemStack stack) {
        if (stack.is(ModItems.RUB.get())) {
            return stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        }
        if (stack.is(ModItems.USD.get())) {
            return stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        }
        if (stack.is(ModItems.EUR.get())) {
            return stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        }
        return stack.getCount();
    }

    /**
     * Entries are checked one at a time against the full stash, with nothing set aside between
     * them; an empty cost list passes.
     */
    public static boolean canAfford(GridInventory stash, List<ItemStack> cost, RegistryAccess registryAccess) {
        for (ItemStack required : cost) {
            int total = countInStash(stash, required, registryAccess);
            if (total < getRequiredCount(required)) return false;
        }
        return true;
    }

    public static int countInStash(GridInventory stash, ItemStack required, RegistryAccess registryAccess) {
        int total = 0;
        // The currency flags are worked out once here and passed down the recursion instead of
        // being checked again for each stack.
        boolean isRub = required.is(ModItems.RUB.get());
        boolean isUsd = required.is(ModItems.USD.get());
        boolean isEur = required.is(ModItems.EUR.get());
        for (PlacedItem placed : stash.getItems()) {
            total += countInStack(placed.getItem().getStack(), required, isRub, isUsd, isEur, registryAccess);
        }
        return total;
    }

    public static int countInStack(ItemStack stack, ItemStack required, boolean isRub, boolean isUsd, boolean isEur, RegistryAccess registryAccess) {
        if (stack.isEmpty()) return 0;
        int count = 0;

        // For a currency cost, only stacks of that currency count, summed by their amount
        // component, whatever their IN_RAID flag says.
        if (isRub) {
            if (stack.is(ModItems.RUB.get())) {
                count += stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            }
        } else if (isUsd) {
            if (stack.is(ModItems.USD.get())) {
                count += stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            }
        } else if (isEur) {
            if (stack.is(ModItems.EUR.get())) {
                count += stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            }
        } else if (matches(stack, required)) {
            return stack.getCount();
        }

        // Containers are searched only when the container stack itself did not match.
        GridInventory inv = getInnerInventory(stack, registryAccess);
        // Currency stacks also reach this point, but only rigs, backpacks, pouches and stash
        // containers yield an inventory.
        if (inv != null) {
            for (PlacedItem inner : inv.getItems()) {
                count += countInStack(inner.getItem().getStack(), required, isRub, isUsd, isEur, registryAccess);
            }
        }

        return count;
    }

    /**
     * Loads the grid held by a container stack, using the item's own width and height for the
     * three equipment types; any other item gives null, which callers treat as not a container.
     */
    public static GridInventory getInnerInventory(ItemStack stack, RegistryAccess registryAccess) {
        if (stack.getItem() instanceof RigItem rig) {
            return RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), registryAccess);
        } else if (stack.getItem() instanceof BackpackItem bp) {
            return BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), registryAccess);
        } else if (stack.getItem() instanceof PouchItem pouch) {
            return PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), registryAccess);
        } else if (stack.getItem() instanceof StashContainerItem sc) {
            return sc.loadInventory(stack, registryAccess);
        }
        return null;
    }

    /**
     * Writes a changed grid back into its container stack, using the same type checks as
     * getInnerInventory; any other stack is left alone.
     */
    public static void saveInnerInventory(ItemStack stack, GridInventory inner, RegistryAccess registryAccess) {
        if (stack.getItem() instanceof RigItem) {
            RigUtils.saveInventory(stack, inner, registryAccess);
        } else if (stack.getItem() instanceof BackpackItem) {
            BackpackUtils.saveInventory(stack, inner, registryAccess);
        } else if (stack.getItem() instanceof PouchItem) {
            PouchUtils.saveInventory(stack, inner, registryAccess);
        } else if (stack.getItem() instanceof StashContainerItem sc) {
            sc.persistInventory(stack, inner, registryAccess);
        }
    }

    /**
     * Deducts the cost from the stash, including items inside nested containers.
     * Returns false if there isn't enough; deductions already made are not rolled back.
     */
    public static boolean deductItems(GridInventory stash, List<ItemStack> cost, RegistryAccess registryAccess) {
        for (ItemStack required : cost) {
            // The branch decides how an entry is read and paid: currency by its amount component,
            // anything else by count through matches.
            if (required.is(ModItems.RUB.get())) {
                if (!deductCurrency(stash, ModItems.RUB.get(), getRequiredCount(required), registryAccess)) return false;
            } else if (required.is(ModItems.USD.get())) {
                if (!deductCurrency(stash, ModItems.USD.get(), getRequiredCount(required), registryAccess)) return false;
            } else if (required.is(ModItems.EUR.get())) {
                if (!deductCurrency(stash, ModItems.EUR.get(), getRequiredCount(required), registryAccess)) return false;
            } else {
                if (!deductRegularItem(stash, required, registryAccess)) return false;
            }
        }
        return true;
    }

    private static boolean deductCurrency(GridInventory stash, Item currencyItem, int amount, RegistryAccess registryAccess) {
        int remaining = amount;
        List<PlacedItem> toRemove = new ArrayList<>();
        // Example: paying 500 from top-level stacks of 300 then 400 queues the 300 stack for
        // removal, leaves 200 owed, and sets the 400 stack to 200.
        for (PlacedItem placed : List.copyOf(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(currencyItem)) {
                int current = getCurrencyAmount(stack);
                // Currency stacks holding no amount are skipped and stay in the stash.
                if (current <= 0) continue;
                if (current > remaining) {
                    setCurrencyAmount(stack, current - remaining);
                    remaining = 0;
                } else {
                    remaining -= current;
                    toRemove.add(placed);
                }
            } else {
                GridInventory inner = getInnerInventory(stack, registryAccess);
                if (inner != null) {
                    // The container is asked only for what is still owed and reports how much it
                    // took, which is subtracted here.
                    int d = deductCurrencyFromInner(inner, currencyItem, remaining, registryAccess);
                    remaining -= d;
                    if (d > 0) {
                        // Saving only when something was taken leaves untouched containers as they
                        // were.
                        saveInnerInventory(stack, inner, registryAccess);
                    }
                }
            }
        }
        // Used-up top-level stacks are removed only once the full amount is found; amounts already
        // lowered in place and container contents already saved stay changed.
        if (remaining > 0) return false;
        for (PlacedItem placed : toRemove) {
            stash.removeItem(placed);
        }
        return true;
    }

    /**
     * Follows the same walk as deductCurrency one level down, but returns the amount taken instead
     * of failing, and removes its used-up stacks even when the total falls short.
     */
    private static int deductCurrencyFromInner(GridInventory inner, Item currencyItem, int amount, RegistryAccess registryAccess) {
        int remaining = amount;
        List<PlacedItem> toRemove = new ArrayList<>();
        for (PlacedItem placed : List.copyOf(inner.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(currencyItem)) {
                int current = getCurrencyAmount(stack);
                if (current <= 0) continue;
                if (current > remaining) {
                    setCurrencyAmount(stack, current - remaining);
                    remaining = 0;
                } else {
                    remaining -= current;
                    toRemove.add(placed);
                }
            } else {
                GridInventory nested = getInnerInventory(stack, registryAccess);
                if (nested != null) {
                    int d = deductCurrencyFromInner(nested, currencyItem, remaining, registryAccess);
                    remaining -= d;
                    if (d > 0) {
                        saveInnerInventory(stack, nested, registryAccess);
                    }
                }
            }
        }
        for (PlacedItem placed : toRemove) {
            inner.removeItem(placed);
        }
        // For example, asked for 500 and finding 350, it returns 350.
        return amount - remaining;
    }

    private static int getCurrencyAmount(ItemStack stack) {
        if (stack.is(ModItems.RUB.get())) return stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        if (stack.is(ModItems.USD.get())) return stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
        if (stack.is(ModItems.EUR.get())) return stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
        // Non-currency stacks fall back to the count; the deduction paths call this only with
        // currency stacks.
        return stack.getCount();
    }

    /**
     * Non-currency stacks are left unchanged.
     */
    private static void setCurrencyAmount(ItemStack stack, int amount) {
        if (stack.is(ModItems.RUB.get())) stack.set(ModDataComponents.RUB_AMOUNT.get(), amount);
        else if (stack.is(ModItems.USD.get())) stack.set(ModDataComponents.USD_AMOUNT.get(), amount);
        else if (stack.is(ModItems.EUR.get())) stack.set(ModDataComponents.EUR_AMOUNT.get(), amount);
    }

    /**
     * A required stack flagged IN_RAID accepts only stacks also flagged; an unflagged requirement
     * accepts any stack of the item, flagged or not. No other components are compared.
     */
    public static boolean matches(ItemStack stack, ItemStack required) {
        if (!stack.is(required.getItem())) return false;
        if (!required.getOrDefault(ModDataComponents.IN_RAID.get(), false)) return true;
        return stack.getOrDefault(ModDataComponents.IN_RAID.get(), false);
    }

    private static boolean deductRegularItem(GridInventory stash, ItemStack required, RegistryAccess registryAccess) {
        // Regular costs are paid from stack counts: shrink takes part of a larger stack, while
        // stacks used up are queued for removal after the walk.
        int remaining = required.getCount();
        List<PlacedItem> toRemove = new ArrayList<>();
        for (PlacedItem placed : List.copyOf(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (matches(stack, required)) {
                int count = stack.getCount();
                if (count > remaining) {
                    stack.shrink(remaining);
                    remaining = 0;
                } else {
                    remaining -= count;
                    toRemove.add(placed);
                }
            } else {
                GridInventory inner = getInnerInventory(stack, registryAccess);
                if (inner != null) {
                    int d = deductRegularFromInner(inner, required, remaining, registryAccess);
                    remaining -= d;
                    if (d > 0) {
                        saveInnerInventory(stack, inner, registryAccess);
                    }
                }
            }
        }
        // As with currency, top-level removals wait until the full count is found, while shrunk
        // stacks and saved containers already hold their new state.
        if (remaining > 0) return false;
        for (PlacedItem placed : toRemove) {
            stash.removeItem(placed);
        }
        return true;
    }

    /**
     * Works like deductCurrencyFromInner for regular items: it returns how many it took, at most
     * amount, and removes used-up inner stacks even on a shortfall.
     */
    private static int deductRegularFromInner(GridInventory inner, ItemStack required, int amount, RegistryAccess registryAccess) {
        int remaining = amount;
        List<PlacedItem> toRemove = new ArrayList<>();
        for (PlacedItem placed : List.copyOf(inner.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (matches(stack, required)) {
                int count = stack.getCount();
                if (count > remaining) {
                    // Example: with 5 still owed, a stack of 8 is shrunk to 3 and the walk ends.
                    stack.shrink(remaining);
                    remaining = 0;
                } else {
                    remaining -= count;
                    toRemove.add(placed);
                }
            } else {
                GridInventory nested = getInnerInventory(stack, registryAccess);
                if (nested != null) {
                    int d = deductRegularFromInner(nested, required, remaining, registryAccess);
                    remaining -= d;
                    if (d > 0) {
                        saveInnerInventory(stack, nested, registryAccess);
                    }
                }
            }
        }
        for (PlacedItem placed : toRemove) {
            inner.removeItem(placed);
        }
        return amount - remaining;
    }
}
