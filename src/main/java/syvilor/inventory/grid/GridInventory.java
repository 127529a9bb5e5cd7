package syvilor.inventory.grid;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A width x height grid of placed items. Each item covers the cells of its current footprint
 * from its anchor; no two items may share a cell and no item may reach outside the grid.
 */
public class GridInventory {

    /** Most a single rouble stack holds. */
    private static final int RUB_STACK_MAX = 1_000_000;
    /** Most a single dollar or euro stack holds. */
    private static final int FOREIGN_STACK_MAX = 50_000;

    private final int width;
    private int height;
    private final List<PlacedItem> items = new ArrayList<>();

    public GridInventory(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Changes the row count in place. Items are not moved, so shrinking below an item leaves it
     * reaching past the last row; callers check that first.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The live list, in placement order. Copy it before removing items while walking it.
     */
    public List<PlacedItem> getItems() {
        return items;
    }

    public boolean canPlace(GridItem item, int x, int y) {
        return canPlaceIgnoring(item, x, y, null);
    }

    /**
     * Like canPlace, but the cells taken by ignore do not block. Used to test an item against
     * its own old position.
     */
    public boolean canPlaceIgnoring(GridItem item, int x, int y, PlacedItem ignore) {
        if (x < 0 || y < 0 || x + item.getWidth() > width || y + item.getHeight() > height) {
            return false;
        }
        for (PlacedItem placed : items) {
            if (placed == ignore) continue;
            if (x < placed.getGridX() + placed.getItem().getWidth()
                    && placed.getGridX() < x + item.getWidth()
                    && y < placed.getGridY() + placed.getItem().getHeight()
                    && placed.getGridY() < y + item.getHeight()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Places the item at its own anchor. Returns false, leaving the grid unchanged, when the
     * cells are not free or the item is already in this grid.
     */
    public boolean placeItem(PlacedItem placed) {
        if (items.contains(placed)) return false;
        if (!canPlace(placed.getItem(), placed.getGridX(), placed.getGridY())) return false;
        items.add(placed);
        return true;
    }

    public boolean removeItem(PlacedItem placed) {
        return items.remove(placed);
    }

    /**
     * The item covering the cell, not only the one anchored there, or null for an empty cell.
     */
    public PlacedItem getItemAt(int x, int y) {
        for (PlacedItem placed : items) {
            if (placed.covers(x, y)) return placed;
        }
        return null;
    }

    /**
     * Puts the item in the first free spot, scanning rows top to bottom and each row left to
     * right, in the item's current orientation. Returns false when it fits nowhere.
     */
    public boolean addItem(GridItem item) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (canPlace(item, x, y)) {
                    items.add(new PlacedItem(item, x, y));
                    return true;
                }
            }
        }
        return false;
    }

    public void clear() {
        items.clear();
    }

    public boolean addRubles(int amount) {
        return addCurrency(ModItems.RUB.get(), amount) == 0;
    }

    public boolean addUsd(int amount) {
        return addCurrency(ModItems.USD.get(), amount) == 0;
    }

    public boolean addEur(int amount) {
        return addCurrency(ModItems.EUR.get(), amount) == 0;
    }

    /**
     * Adds an amount of RUB, USD or EUR: existing stacks of that currency are topped up to their
     * cap in stash order, and the rest goes into new stacks at the first free cells. Returns the
     * part that found no room, so 0 means everything went in.
     */
    public long addCurrency(Item currency, long amount) {
        DataComponentType<Integer> amountType = amountType(currency);
        int cap = currency == ModItems.RUB.get() ? RUB_STACK_MAX : FOREIGN_STACK_MAX;
        long remaining = amount;
        for (PlacedItem placed : items) {
            if (remaining <= 0) break;
            ItemStack stack = placed.getItem().getStack();
            if (!stack.is(currency)) continue;
            int current = stack.getOrDefault(amountType, 0);
            int add = (int) Math.min(remaining, cap - current);
            if (add <= 0) continue;
            stack.set(amountType, current + add);
            remaining -= add;
        }
        while (remaining > 0) {
            int stackAmount = (int) Math.min(remaining, cap);
            ItemStack stack = new ItemStack(currency);
            stack.set(amountType, stackAmount);
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
            if (!addItem(new GridItem(stack, size.width(), size.height()))) break;
            remaining -= stackAmount;
        }
        return Math.max(0, remaining);
    }

    private static DataComponentType<Integer> amountType(Item currency) {
        if (currency == ModItems.USD.get()) return ModDataComponents.USD_AMOUNT.get();
        if (currency == ModItems.EUR.get()) return ModDataComponents.EUR_AMOUNT.get();
        return ModDataComponents.RUB_AMOUNT.get();
    }

    /**
     * The size is written too, for readers that need it, but loadNBT keeps this grid's own size.
     */
    public CompoundTag saveNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Width", width);
        tag.putInt("Height", height);
        ListTag list = new ListTag();
        for (PlacedItem placed : items) {
            list.add(placed.save(provider));
        }
        tag.put("Items", list);
        return tag;
    }

    /**
     * Replaces the contents with the saved items. The grid keeps its own size, so a saved item
     * that no longer fits (outside the grid or on a taken cell) is left out.
     */
    public void loadNBT(CompoundTag tag, HolderLookup.Provider provider) {
        items.clear();
        ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            placeItem(PlacedItem.load(list.getCompound(i), provider));
        }
    }
}
