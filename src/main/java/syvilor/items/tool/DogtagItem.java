package syvilor.items.tool;

import syvilor.component.ModDataComponents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * BEAR and USEC dogtags. Everything a tag records (owner, level, side, killer, weapon, date and
 * seconds survived) is kept in data components written once by {@link #create}.
 */
public class DogtagItem extends Item {

    public DogtagItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    /**
     * Builds one tag of the given dogtag item. Killer and weapon may be empty for a starter tag.
     */
    public static ItemStack create(Item dogtagItem, String owner, int level, String faction,
                                   String killer, String weapon, String date, int survivedSeconds) {
        ItemStack stack = new ItemStack(dogtagItem);
        stack.set(ModDataComponents.DOGTAG_NAME.get(), owner);
        stack.set(ModDataComponents.DOGTAG_LEVEL.get(), level);
        stack.set(ModDataComponents.DOGTAG_FACTION.get(), faction);
        stack.set(ModDataComponents.DOGTAG_KILLER.get(), killer);
        stack.set(ModDataComponents.DOGTAG_WEAPON.get(), weapon);
        stack.set(ModDataComponents.DOGTAG_DATE.get(), date);
        stack.set(ModDataComponents.DOGTAG_SURVIVED_SECONDS.get(), survivedSeconds);
        return stack;
    }

    public static boolean isDogtag(ItemStack stack) {
        return stack.getItem() instanceof DogtagItem;
    }

    /**
     * The trader's offer is the price per owner level: a level 12 tag on a 1000 offer sells for
     * 12000. A tag without a stored level counts as level 1.
     */
    public static int getSellPrice(ItemStack stack, int basePrice) {
        int level = Math.max(1, stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 1));
        return basePrice * level;
    }
}
