/*
 * An unstackable case item whose 7x7 grid inventory lives inside the stack's custom data under its
 * own key. loadInventory builds an empty grid and fills it from that key if it is present, and
 * persistInventory writes the grid back. Edits made to a loaded GridInventory therefore reach the
 * stack only after persistInventory. The static rejectsPlacement check and isAllowedItem both
 * accept only AmmoItem instances.
 */
package syvilor.items.tool;

import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * 7x7 ammunition case with an internal inventory grid.
 * <p>
 * Accepts only items extending {@link AmmoItem}.
 */
public class AmmunitionCaseItem extends Item implements StashContainerItem {

    public static final int GRID_WIDTH = 7;
    public static final int GRID_HEIGHT = 7;

    private static final String INVENTORY_TAG = "ammunition_case_inventory";

    public AmmunitionCaseItem(Properties properties) {
        // stacksTo(1) keeps each case a single item, since its contents are stored per stack.
        super(properties.stacksTo(1));
    }

    public static boolean isAmmunitionCase(ItemStack stack) {
        return stack.is(ModItems.AMMUNITION_CASE.get());
    }

    public static boolean isAllowedAmmo(ItemStack stack) {
        return stack.getItem() instanceof AmmoItem;
    }

    /**
     * Returns false for any container that is not this case, so callers can run it against every
     * container and only ammunition cases filter anything.
     */
    public static boolean rejectsPlacement(ItemStack containerStack, ItemStack contentStack) {
        return isAmmunitionCase(containerStack) && !isAllowedAmmo(contentStack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        // Added before super's lines so the capacity note comes first.
        tooltip.add(Component.literal("7x7 internal grid (49 slots) for ammunition only"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public int getGridWidth() { return GRID_WIDTH; }

    @Override
    public int getGridHeight() { return GRID_HEIGHT; }

    @Override
    public GridInventory loadInventory(ItemStack stack, HolderLookup.Provider provider) {
        GridInventory inventory = new GridInventory(GRID_WIDTH, GRID_HEIGHT);
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag yields a copy, so reading never alters the stored data; a stack without the key
        // loads as an empty grid.
        CompoundTag rootTag = customData.copyTag();
        if (rootTag.contains(INVENTORY_TAG)) {
            inventory.loadNBT(rootTag.getCompound(INVENTORY_TAG), provider);
        }
        return inventory;
    }

    @Override
    public void persistInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider provider) {
        CompoundTag inventoryTag = inventory.saveNBT(provider);
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // Copies the existing root tag and replaces only this key before setting a new CustomData,
        // so other custom-data entries on the stack survive.
        CompoundTag rootTag = customData.copyTag();
        rootTag.put(INVENTORY_TAG, inventoryTag);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(rootTag));
    }

    @Override
    public boolean isAllowedItem(ItemStack content) {
        return isAllowedAmmo(content);
    }

    @Override
    public String getContentsLabel() {
        return "AMMUNITION";
    }
}
