package syvilor.inventory.grid;

import net.minecraft.world.item.ItemStack;

/**
 * Implemented by items whose footprint depends on the stack, such as firearms that grow with
 * their installed mods.
 */
public interface DynamicGridSize {

    GridItemSizeRegistry.ItemSize gridSize(ItemStack stack);

    /**
     * The stack's own footprint when its item is dynamic, otherwise the registry size.
     */
    static GridItemSizeRegistry.ItemSize of(ItemStack stack) {
        return stack.getItem() instanceof DynamicGridSize dynamic
                ? dynamic.gridSize(stack)
                : GridItemSizeRegistry.getSize(stack);
    }
}
