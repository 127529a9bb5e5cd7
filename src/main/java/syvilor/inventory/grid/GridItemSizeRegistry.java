package syvilor.inventory.grid;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Grid footprints keyed by Item, filled by GridItemSizes. Items never registered take one cell.
 * This is the registry size only: an item that grows with its contents answers through
 * DynamicGridSize instead.
 */
public class GridItemSizeRegistry {

    public record ItemSize(int width, int height) {}

    private static final ItemSize DEFAULT_SIZE = new ItemSize(1, 1);
    private static final Map<Item, ItemSize> SIZES = new HashMap<>();

    public static void register(Item item, int width, int height) {
        SIZES.put(item, new ItemSize(width, height));
    }

    public static ItemSize getSize(Item item) {
        return SIZES.getOrDefault(item, DEFAULT_SIZE);
    }

    public static ItemSize getSize(ItemStack stack) {
        return getSize(stack.getItem());
    }
}
