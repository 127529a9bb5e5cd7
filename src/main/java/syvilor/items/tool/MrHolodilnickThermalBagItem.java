/*
 * Defines a single-stack 8 by 8 grid container that accepts only items from a fixed food and drink
 * whitelist. It uses the same scheme as the junk box: the grid is read from and written to its own
 * key in the stack's CUSTOM_DATA, here directly inside loadInventory and persistInventory. Content
 * checks use a set built on first use and kept in a volatile static field.
 */
package syvilor.items.tool;

import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * Unlike the junk box, the load and save logic sits in the interface methods themselves, so there
 * are no static helpers for callers that hold only a stack.
 */
public class MrHolodilnickThermalBagItem extends Item implements StashContainerItem {
    public static final int GRID_WIDTH = 8;
    public static final int GRID_HEIGHT = 8;

    private static final String INVENTORY_TAG = "holodilnick_inventory";
    /**
     * Null until foodDrinkItems first runs, then holds the shared whitelist; volatile so readers
     * see the finished set.
     */
    private static volatile Set<Item> FOOD_DRINK_ITEMS;

    public MrHolodilnickThermalBagItem(Properties properties) { super(properties.stacksTo(1)); }

    public static boolean isThermalBag(ItemStack stack) { return stack.is(ModItems.MR_HOLODILNICK_THERMAL_BAG.get()); }
    public static boolean isAllowedFoodOrDrink(ItemStack stack) { return foodDrinkItems().contains(stack.getItem()); }
    /**
     * Returns false for any container that is not a thermal bag, so only bag placements are
     * filtered; a listed food going into the bag also returns false.
     */
    public static boolean rejectsPlacement(ItemStack containerStack, ItemStack contentStack) {
        return isThermalBag(containerStack) && !isAllowedFoodOrDrink(contentStack);
    }

    /**
     * Built on the first query; each later call returns the cached set through a single local read
     * of the field.
     */
    private static Set<Item> foodDrinkItems() {
        Set<Item> cached = FOOD_DRINK_ITEMS;
        if (cached != null) return cached;
        Set<Item> result = new HashSet<>();
        addAll(result,
                ModItems.MRE,
                ModItems.EMELYA_CROUTONS,
                ModItems.ARMY_CRACKERS,
                ModItems.RYE_CROUTONS,
                ModItems.SLICKERS_BAR,
                ModItems.ALYONKA_CHOCOLATE,
                ModItems.CONDENSED_MILK,
                ModItems.CANNED_BEEF_STEW_SMALL,
                ModItems.CANNED_HERRING,
                ModItems.CANNED_PACIFIC_SAURY,
                ModItems.CANNED_BEEF_STEW_LARGE,
                ModItems.CANNED_HUMPBACK_SALMON,
                ModItems.SALTY_DOG_SAUSAGE,
                ModItems.CANNED_SPRATS,
                ModItems.CANNED_GREEN_PEAS,
                ModItems.TARKER_DRIED_MEAT,
                ModItems.INSTANT_NOODLES,
                ModItems.SQUASH_SPREAD,
                ModItems.ISKRA_RATION,
                ModItems.CANNED_DUCK_PATE);
        addAll(result,
                ModItems.WATER_BOTTLE,
                ModItems.PURIFIED_WATER,
                ModItems.EMERGENCY_WATER_RATION,
                ModItems.AQUAMARI);
        addAll(result,
                ModItems.APPLE_JUICE,
                ModItems.GRAND_JUICE,
                ModItems.PINEAPPLE_JUICE,
                ModItems.VITA_JUICE);
        addAll(result,
                ModItems.RAT_COLA,
                ModItems.TAR_COLA,
                ModItems.ICE_GREEN_TEA);
        addAll(result,
                ModItems.HOT_ROD,
                ModItems.MAX_ENERGY);
        addAll(result,
                ModItems.WHISKEY,
                ModItems.VODKA,
                ModItems.PEVKO_BEER);
        addAll(result,
                ModItems.PACK_OF_MILK,
                ModItems.KVASS);
        // Stored only after all groups are added, so the field never exposes a half-filled set.
        FOOD_DRINK_ITEMS = result;
        return result;
    }

    @SafeVarargs
    private static void addAll(Set<Item> target, Supplier<? extends Item>... suppliers) {
        for (Supplier<? extends Item> supplier : suppliers) {
            Item item = supplier.get();
            // Items whose supplier gives null are skipped rather than stored, so the set never
            // contains null.
            if (item != null) {
                target.add(item);
            }
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The figures match the constants, 8 × 8 = 64, but they are written out rather than
        // computed.
        tooltip.add(Component.literal("8x8 internal grid (64 slots) for food & drinks"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override public int getGridWidth() { return GRID_WIDTH; }
    @Override public int getGridHeight() { return GRID_HEIGHT; }

    /**
     * Returns a new grid on every call; when the key is absent the constructed grid is returned
     * without loadNBT, and edits to it stay off the stack until persistInventory runs.
     */
    @Override
    public GridInventory loadInventory(ItemStack stack, HolderLookup.Provider registries) {
        GridInventory grid = new GridInventory(GRID_WIDTH, GRID_HEIGHT);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        if (tag.contains(INVENTORY_TAG)) {
            grid.loadNBT(tag.getCompound(INVENTORY_TAG), registries);
        }
        return grid;
    }

    @Override
    public void persistInventory(ItemStack stack, GridInventory grid, HolderLookup.Provider registries) {
        CompoundTag gridTag = grid.saveNBT(registries);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        // Only this key is replaced in the copied tag, so other custom data survives; the
        // stack.set call below is what actually stores the change.
        tag.put(INVENTORY_TAG, gridTag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Interface-based placement checks use the same whitelist as the static rejectsPlacement.
     */
    @Override public boolean isAllowedItem(ItemStack content) { return isAllowedFoodOrDrink(content); }
    @Override public String getContentsLabel() { return "FOOD & DRINK"; }
}
