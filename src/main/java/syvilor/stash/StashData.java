package syvilor.stash;

import syvilor.inventory.grid.GridInventory;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/**
 * The player's stash: an 11-column grid that starts with 30 rows and grows with the hideout's
 * STASH module or shop expansions, plus the one-time shop bundle flags.
 */
public class StashData {

    private static final int STASH_WIDTH = 11;
    private static final int DEFAULT_STASH_HEIGHT = 30;

    private final GridInventory stash = new GridInventory(STASH_WIDTH, DEFAULT_STASH_HEIGHT);
    private boolean shopStashBundlePurchased;
    private boolean shopStashMaxBundlePurchased;

    public GridInventory getStash() {
        return stash;
    }

    /**
     * Sets the row count; items stay where they are. Returns false, changing nothing, when the
     * height is below 1 or already the current one.
     */
    public boolean setStashHeight(int height) {
        if (height < 1 || height == stash.getHeight()) return false;
        stash.setHeight(height);
        return true;
    }

    public boolean hasPurchasedShopStashBundle() {
        return shopStashBundlePurchased;
    }

    public void markShopStashBundlePurchased() {
        shopStashBundlePurchased = true;
    }

    public boolean hasPurchasedShopStashMaxBundle() {
        return shopStashMaxBundlePurchased;
    }

    public void markShopStashMaxBundlePurchased() {
        shopStashMaxBundlePurchased = true;
    }

    public CompoundTag save(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.put("Stash", stash.saveNBT(provider));
        tag.putInt("Height", stash.getHeight());
        tag.putBoolean("ShopStashBundle", shopStashBundlePurchased);
        tag.putBoolean("ShopStashMaxBundle", shopStashMaxBundlePurchased);
        return tag;
    }

    /**
     * The height is restored before the items, so items in rows past the default still load.
     */
    public void load(CompoundTag tag, HolderLookup.Provider provider) {
        if (tag.contains("Height")) setStashHeight(tag.getInt("Height"));
        stash.loadNBT(tag.getCompound("Stash"), provider);
        shopStashBundlePurchased = tag.getBoolean("ShopStashBundle");
        shopStashMaxBundlePurchased = tag.getBoolean("ShopStashMaxBundle");
    }
}
