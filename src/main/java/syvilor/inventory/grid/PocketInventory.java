package syvilor.inventory.grid;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

/**
 * The character's pocket cells: slots 0 to 3 are the regular pockets, 4 to 6 the special slots.
 * Every slot holds one item of one cell, stored at 0,0. Death clears only the regular pockets, so
 * what sits in a special slot stays with the character.
 */
public class PocketInventory {

    private static final int SLOT_COUNT = 7;
    private static final int FIRST_SPECIAL_SLOT = 4;

    private final PlacedItem[] slots = new PlacedItem[SLOT_COUNT];

    public int size() {
        return SLOT_COUNT;
    }

    /** Null for an empty slot or an index outside 0..6. */
    public PlacedItem getItem(int slot) {
        return isSlot(slot) ? slots[slot] : null;
    }

    /** Null empties the slot. An index outside 0..6 is ignored. */
    public void setItem(int slot, PlacedItem item) {
        if (isSlot(slot)) slots[slot] = item;
    }

    /** Empties the slot and returns what was in it, or null. */
    public PlacedItem removeItem(int slot) {
        PlacedItem item = getItem(slot);
        setItem(slot, null);
        return item;
    }

    public static boolean isSpecial(int slot) {
        return slot >= FIRST_SPECIAL_SLOT && slot < SLOT_COUNT;
    }

    /** Whether an item of this footprint fits the slot: one cell. */
    public static boolean fitsIn(int slot, int width, int height) {
        return isSlot(slot) && width == 1 && height == 1;
    }

    public static boolean fitsIn(int slot, GridItem item) {
        return fitsIn(slot, item.getWidth(), item.getHeight());
    }

    /** Whether the slot takes this stack, judged by the stack's own footprint. */
    public static boolean canPlaceIn(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        GridItemSizeRegistry.ItemSize size = DynamicGridSize.of(stack);
        return fitsIn(slot, size.width(), size.height());
    }

    private static boolean isSlot(int slot) {
        return slot >= 0 && slot < SLOT_COUNT;
    }

    /** Each filled slot is saved under its index; empty slots are left out. */
    public CompoundTag saveNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (slots[i] != null) tag.put(Integer.toString(i), slots[i].save(provider));
        }
        return tag;
    }

    /** Replaces every slot: a slot missing from the tag ends up empty. */
    public void loadNBT(CompoundTag tag, HolderLookup.Provider provider) {
        for (int i = 0; i < SLOT_COUNT; i++) {
            String key = Integer.toString(i);
            slots[i] = tag.contains(key) ? PlacedItem.load(tag.getCompound(key), provider) : null;
        }
    }
}
