package syvilor.hideout;

import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * A hideout craft: the module (and its level) that runs it, how long it takes, the stash items
 * it consumes and the stack it produces.
 */
public record CraftingRecipe(String id, HideoutModuleType module, int moduleLevel, int durationSeconds,
                             List<ItemStack> inputs, ItemStack output) {

    public int getOutputCount() {
        return output.getCount();
    }
}
