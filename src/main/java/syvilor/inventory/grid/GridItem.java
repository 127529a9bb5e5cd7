package syvilor.inventory.grid;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * One item stack with its grid footprint. The width and height are the current ones: rotate()
 * swaps them and flips the rotated flag, so rotating twice gives back the original footprint.
 */
public class GridItem {

    private ItemStack stack;
    private int width;
    private int height;
    private boolean rotated;

    public GridItem(ItemStack stack, int width, int height) {
        this.stack = stack;
        this.width = width;
        this.height = height;
    }

    public ItemStack getStack() {
        return stack;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isRotated() {
        return rotated;
    }

    public void rotate() {
        int w = width;
        width = height;
        height = w;
        rotated = !rotated;
    }


    /**
     * The footprint is saved as it is now, rotation included, so a load restores it without the
     * size registry.
     */
    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        if (!stack.isEmpty()) {
            tag.put("Stack", stack.save(provider));
        }
        tag.putInt("Width", width);
        tag.putInt("Height", height);
        tag.putBoolean("Rotated", rotated);
        return tag;
    }

    /**
     * A stack that no longer parses (for example a removed item) loads as an empty stack.
     */
    public static GridItem load(CompoundTag tag, HolderLookup.Provider provider) {
        ItemStack stack = tag.contains("Stack")
                ? ItemStack.parse(provider, tag.getCompound("Stack")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
        GridItem item = new GridItem(stack, Math.max(1, tag.getInt("Width")), Math.max(1, tag.getInt("Height")));
        item.rotated = tag.getBoolean("Rotated");
        return item;
    }
}
