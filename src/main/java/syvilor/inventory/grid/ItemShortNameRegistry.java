package syvilor.inventory.grid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Short labels drawn on grid cells and used as titles, keyed by Item and filled by GridItemNames.
 * An item with no entry gives an empty string, which callers treat as "use the display name".
 */
public class ItemShortNameRegistry {
    private static final Map<Item, String> NAMES = new HashMap<>();

    public static void register(Item item, String shortName) {
        NAMES.put(item, shortName);
    }

    public static String getShortName(ItemStack stack) {
        return NAMES.getOrDefault(stack.getItem(), "");
    }
}
