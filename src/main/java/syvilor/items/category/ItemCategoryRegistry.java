package syvilor.items.category;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/**
 * Item to category lookup, filled once by ItemCategories during common setup.
 */
public class ItemCategoryRegistry {

    private static final Map<Item, ItemCategory> CATEGORIES = new HashMap<>();

    private ItemCategoryRegistry() {}

    public static void register(Item item, ItemCategory category) {
        CATEGORIES.put(item, category);
    }

    /** The item's category, or null for an uncategorized item. */
    public static ItemCategory getCategory(Item item) {
        return CATEGORIES.get(item);
    }
}
