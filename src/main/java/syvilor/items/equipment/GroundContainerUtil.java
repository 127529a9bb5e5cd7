package syvilor.items.equipment;

import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.ContainerSearchState;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

/**
 * Cross-container adapter: lets the ground-loot container system work uniformly
 * across the container items (backpacks, rigs, pouches and stash containers).
 *
 * Also handles the per-instance search state stored in the stack's custom data.
 */
public class GroundContainerUtil {

    /** Returns true if the stack holds a container item (backpack / rig / pouch / stash container). */
    public static boolean isContainer(ItemStack stack) {
        // Stash containers count as containers here, but getLayout returns no layout for them.
        Item item = stack.getItem();
        return item instanceof BackpackItem
            || item instanceof RigItem
            || item instanceof PouchItem
            || item instanceof StashContainerItem;
    }

    // === Search flag preservation ===

    private static final String SEARCH_STATE_TAG = "search_state";
    /**
     * These keys are stored on item stacks. Renaming either key leaves existing stacks reading as
     * unsearched with no saved progress.
     */
    private static final String SAVED_REVEALED_TAG = "search_saved_revealed_slots";

    // === Search flag ===

    /**
     * Reads the current search state from the ItemStack's custom data (SEARCH_STATE_TAG).
     * Missing or unknown values read as NOT_SEARCHED.
     */
    public static ContainerSearchState getSearchState(ItemStack stack) {
        CompoundTag root = rootTag(stack);
        // A missing key means the container was never marked.
        if (!root.contains(SEARCH_STATE_TAG)) return ContainerSearchState.NOT_SEARCHED;
        try {
            // valueOf throws on a name with no matching constant. Renaming or removing an enum
            // constant turns stored stacks back to NOT_SEARCHED.
            return ContainerSearchState.valueOf(root.getString(SEARCH_STATE_TAG));
        } catch (IllegalArgumentException e) {
            // Unknown value — treat as fresh.
            return ContainerSearchState.NOT_SEARCHED;
        }
    }

    /**
     * Sets the search state on the ItemStack by writing the enum name to the state tag.
     */
    public static void setSearchState(ItemStack stack, ContainerSearchState state) {
        // Read, modify, write back. rootTag returns a copy, so skipping writeRoot loses the
        // change. Other keys in the root are kept.
        CompoundTag root = rootTag(stack);
        root.putString(SEARCH_STATE_TAG, state.name());
        writeRoot(stack, root);
    }

    // === Search progress ===

    /**
     * Returns the revealed slot keys saved on the ItemStack, stored as an int array.
     */
    public static int[] getSavedRevealedSlots(ItemStack stack) {
        // A missing tag reads as an empty array.
        return rootTag(stack).getIntArray(SAVED_REVEALED_TAG);
    }

    /**
     * Replaces the whole saved array; it does not merge with earlier progress.
     */
    public static void saveSearchProgress(ItemStack stack, int[] revealedSlotKeys) {
        CompoundTag root = rootTag(stack);
        root.putIntArray(SAVED_REVEALED_TAG, revealedSlotKeys);
        writeRoot(stack, root);
    }

    /**
     * Only the saved slots are removed. The search state is left as it is.
     */
    public static void clearSearchProgress(ItemStack stack) {
        CompoundTag root = rootTag(stack);
        root.remove(SAVED_REVEALED_TAG);
        writeRoot(stack, root);
    }

    /**
     * True once the container is fully searched (SEARCHED), looted, or found empty.
     */
    public static boolean isSearched(ItemStack stack) {
        // Any other state counts as not done.
        ContainerSearchState state = getSearchState(stack);
        return state == ContainerSearchState.SEARCHED
            || state == ContainerSearchState.LOOTED
            || state == ContainerSearchState.EMPTY;
    }

    /**
     * Passing false resets to NOT_SEARCHED even from LOOTED or EMPTY, and does not clear saved
     * progress.
     */
    public static void setSearched(ItemStack stack, boolean searched) {
        setSearchState(stack, searched ? ContainerSearchState.SEARCHED : ContainerSearchState.NOT_SEARCHED);
    }

    // === CustomData tag plumbing ===

    /**
     * Returns a mutable copy of the stack's custom-data root tag. Mutating the returned
     * tag does NOT persist it back to the stack — callers must follow with {@link #writeRoot}.
     */
    private static CompoundTag rootTag(ItemStack stack) {
        // A stack without custom data yields an empty tag, so callers never see null.
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        return data.copyTag();
    }

    /** Writes the given root tag back into the stack's custom data. */
    private static void writeRoot(ItemStack stack, CompoundTag root) {
        // Replaces the whole custom-data component with the given root.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    // === Inventory get / save ===

    /** Returns the inventory of the given container item, or null if not a container. */
    public static GridInventory getInventory(ItemStack stack, HolderLookup.Provider provider) {
        // The first matching type wins. Stash containers load through their own item rather than
        // grid dimensions.
        Item item = stack.getItem();
        if (item instanceof BackpackItem bp) {
            return BackpackUtils.getInventory(stack, bp.getGridWidth(), bp.getGridHeight(), provider);
        }
        if (item instanceof RigItem rig) {
            return RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), provider);
        }
        if (item instanceof PouchItem pouch) {
            return PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), provider);
        }
        if (item instanceof StashContainerItem sc) {
            return sc.loadInventory(stack, provider);
        }
        // Non-container items return null. hasContents treats that as empty.
        return null;
    }

    /** Returns true if the container stack currently has at least one item inside. */
    public static boolean hasContents(ItemStack stack, HolderLookup.Provider provider) {
        GridInventory inv = getInventory(stack, provider);
        // False for non-containers and for containers whose grid holds nothing.
        return inv != null && !inv.getItems().isEmpty();
    }

    /** Returns the slot layout of the container, or an empty list if it has none. */
    public static List<SlotLayout> getLayout(ItemStack stack) {
        // Each item's own layout entries are copied field by field into SlotLayout. Stash
        // containers and other items fall through to the empty list.
        Item item = stack.getItem();
        if (item instanceof BackpackItem bp) {
            return bp.getLayout().stream()
                .map(s -> new SlotLayout(s.x(), s.y(), s.width(), s.height()))
                .toList();
        }
        if (item instanceof RigItem rig) {
            return rig.getLayout().stream()
                .map(s -> new SlotLayout(s.x(), s.y(), s.width(), s.height()))
                .toList();
        }
        if (item instanceof PouchItem pouch) {
            return pouch.getLayout().stream()
                .map(s -> new SlotLayout(s.x(), s.y(), s.width(), s.height()))
                .toList();
        }
        return List.of();
    }

    /** Writes the inventory back into the container stack. */
    public static void saveInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        // A non-container stack is left unchanged, and nothing reports it.
        Item item = stack.getItem();
        if (item instanceof BackpackItem) {
            BackpackUtils.saveInventory(stack, inventory, provider);
        } else if (item instanceof RigItem) {
            RigUtils.saveInventory(stack, inventory, provider);
        } else if (item instanceof PouchItem) {
            PouchUtils.saveInventory(stack, inventory, provider);
        } else if (item instanceof StashContainerItem sc) {
            sc.persistInventory(stack, inventory, provider);
        }
    }
}
