package syvilor.loot;

import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * One possible item at a ground-loot spot: {@code count} of the item with the given chance
 * (0 to 1) per raid.
 */
public record GroundLootEntry(Supplier<Item> item, int count, float chance) {

    public boolean rolls(Random random) {
        return random.nextFloat() < chance;
    }

    public ItemStack createStack() {
        return new ItemStack(item.get(), Math.max(1, count));
    }
}
