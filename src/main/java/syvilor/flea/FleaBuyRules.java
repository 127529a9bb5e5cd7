package syvilor.flea;

import net.minecraft.world.item.ItemStack;

/**
 * Character level needed to buy an item on the flea market. Weapons need more than the market's
 * own unlock level.
 */
public final class FleaBuyRules {

    private static final int MARKET_LEVEL = 15;
    private static final int WEAPON_LEVEL = 20;

    private FleaBuyRules() {}

    public static int requiredLevel(ItemStack stack) {
        return FleaCategory.of(stack) == FleaCategory.WEAPONS ? WEAPON_LEVEL : MARKET_LEVEL;
    }
}
