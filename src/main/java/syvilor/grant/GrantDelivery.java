package syvilor.grant;

import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.network.stash.StashSync;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Applies a {@link PendingGrant} to the live server player: builds the item stacks, places them
 * into free spots in the stash grid, and can push a stash sync so the client sees the new items.
 */
public final class GrantDelivery {

    /**
     * Only used by deliver to report grants whose item key is not in the item registry.
     */
    private static final Logger LOGGER = LogManager.getLogger();

    /**
     * Sentinel {@link PendingGrant#itemKey} meaning "this is a quantity of the currency item
     * {@link ModItems#BSCOIN}". Not a namespaced registry key.
     */
    public static final String COIN_ITEM_KEY = "bss_coin";

    /**
     * Upper bound on how many whole stacks a single grant may expand into. A grant needing more
     * stacks than this is refused outright. See {@link #itemStacks}.
     */
    private static final int MAX_GRANT_STACKS = 64;

    private GrantDelivery() {
    }

    /**
     * Converts {@code grant} into stashed items on {@code player}. Does NOT push the sync -
     * callers use {@link #syncStash} once after a batch of deliveries.
     *
     * @return {@code true} if every stack was placed into the stash;
     *         {@code false} if some stack could not be placed or the item is unknown, so the grant
     *         stays pending.
     */
    public static boolean deliver(ServerPlayer player, PendingGrant grant) {
        StashData stashData = player.getData(ModAttachments.STASH.get());
        GridInventory stash = stashData.getStash();
        // The coin sentinel is checked first, so it never goes through registry parsing or lookup.
        if (COIN_ITEM_KEY.equals(grant.itemKey())) {
            // Coin grants become a single currency stack carrying the amount.
            return placeAll(stash, coinStacks(grant.quantity()));
        }
        // tryParse returns null for a malformed key instead of throwing, so a bad key is handled
        // below.
        ResourceLocation id = ResourceLocation.tryParse(grant.itemKey());
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            // Unknown item: don't deliver, leave the grant pending.
            LOGGER.warn("Grant {} names unknown item '{}' - leaving it pending", grant.id(), grant.itemKey());
            // Nothing has been placed yet, so returning false leaves the stash unchanged and the
            // grant pending.
            return false;
        }
        Item item = BuiltInRegistries.ITEM.get(id);
        List<ItemStack> stacks = itemStacks(item, grant.quantity());
        if (grant.quantity() > 0 && stacks.isEmpty()) {
            // itemStacks refused the grant as too large: leave it pending.
            return false;
        }
        return placeAll(stash, stacks);
    }

    /**
     * Pushes the player's full stash grid to their client once, after a batch of {@link #deliver} calls.
     */
    public static void syncStash(ServerPlayer player) {
        StashData stashData = player.getData(ModAttachments.STASH.get());
        StashSync.sendFull(player, stashData);
    }

    /**
     * Places every stack in {@code stacks} into {@code stash}, finding the first free spot for each.
     *
     * <p>If ANY stack cannot be placed (stash full), every earlier placement from this call is rolled
     * back and this returns {@code false}.</p>
     */
    private static boolean placeAll(GridInventory stash, List<ItemStack> stacks) {
        // An empty list counts as success, so deliver returns true for a zero or negative quantity.
        if (stacks.isEmpty()) {
            return true;
        }
        // Records every spot placed so far, so a later failure can undo them and delivery stays
        // all-or-nothing.
        List<PlacedItem> placed = new ArrayList<>();
        for (ItemStack stack : stacks) {
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            PlacedItem spot = firstFreeSpot(stash, gridItem);
            // placeItem may still refuse a spot that canPlace accepted; both cases trigger the
            // same rollback.
            if (spot == null || !stash.placeItem(spot)) {
                // Removes only the stacks placed by this call; items already in the stash are
                // untouched.
                for (PlacedItem done : placed) {
                    stash.removeItem(done);
                }
                return false;
            }
            placed.add(spot);
        }
        return true;
    }

    /** Finds the first free grid-aligned coordinate {@code item} fits at, or {@code null} if none. */
    private static PlacedItem firstFreeSpot(GridInventory stash, GridItem item) {
        // Scans row by row, then column by column, so the topmost row wins and the leftmost column
        // breaks ties.
        for (int y = 0; y < stash.getHeight(); y++) {
            for (int x = 0; x < stash.getWidth(); x++) {
                if (stash.canPlace(item, x, y)) {
                    return new PlacedItem(item, x, y);
                }
            }
        }
        return null;
    }

    /**
     * Builds the single currency stack holding {@code amount} coins in
     * {@code ModDataComponents.BS_COIN_AMOUNT}, or an empty list for a non-positive quantity.
     */
    private static List<ItemStack> coinStacks(int amount) {
        List<ItemStack> stacks = new ArrayList<>();
        if (amount <= 0) {
            return stacks;
        }
        ItemStack stack = new ItemStack(ModItems.BSCOIN.get());
        stack.set(ModDataComponents.BS_COIN_AMOUNT.get(), amount);
        stacks.add(stack);
        return stacks;
    }

    /**
     * Splits a quantity into whole stacks of {@code item} at its default stack size, or returns an
     * empty list if more than {@link #MAX_GRANT_STACKS} stacks would be needed.
     */
    private static List<ItemStack> itemStacks(Item item, int quantity) {
        List<ItemStack> stacks = new ArrayList<>();
        // A negative quantity is treated as zero and yields no stacks.
        int remaining = Math.max(0, quantity);
        // At least one per stack, so an item reporting a max stack size of 0 cannot make the loop
        // below run forever.
        int perStack = Math.max(1, item.getDefaultMaxStackSize());
        // With 64 per stack, a quantity of 130 gives stacks of 64, 64 and 2. A quantity of 4097
        // would need 65 stacks, so it stops at the cap with items left over.
        while (remaining > 0 && stacks.size() < MAX_GRANT_STACKS) {
            int count = Math.min(perStack, remaining);
            stacks.add(new ItemStack(item, count));
            remaining -= count;
        }
        if (remaining > 0) {
            // The grant needs more than MAX_GRANT_STACKS whole stacks - refuse it entirely.
            LOGGER.warn("Grant of {} x{} exceeds {} stacks - refusing it", item, quantity, MAX_GRANT_STACKS);
            // Returns an empty list, which deliver reports as a failure for a positive quantity.
            return List.of();
        }
        return stacks;
    }
}
