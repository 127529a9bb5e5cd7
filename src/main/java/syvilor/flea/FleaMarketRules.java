package syvilor.flea;

import syvilor.items.currency.BScoinItem;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.GroundContainerUtil;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

/**
 * What may be listed on the flea market: no money, and containers only when empty.
 */
public final class FleaMarketRules {

    private FleaMarketRules() {}

    public static boolean canSell(ItemStack stack, HolderLookup.Provider registries) {
        return rejectionReason(stack, registries).isEmpty();
    }

    /** Why the item cannot be listed, or an empty string when it can. */
    public static String rejectionReason(ItemStack stack, HolderLookup.Provider registries) {
        if (stack == null || stack.isEmpty()) return "No item";
        if (stack.getItem() instanceof RublesItem || stack.getItem() instanceof USDItem
                || stack.getItem() instanceof EURItem || stack.getItem() instanceof BScoinItem) {
            return "Money cannot be sold on the flea market";
        }
        if (GroundContainerUtil.isContainer(stack) && GroundContainerUtil.hasContents(stack, registries)) {
            return "Empty the container first";
        }
        return "";
    }
}
