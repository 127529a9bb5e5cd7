package syvilor.network.grid;

import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.SlotLayout;

import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Stack splitting and merging between the stash, the worn rig, backpack and pouch, the pockets and
 * an open loot container. Zones travel as numbers: 0 stash, 1 rig, 2 backpack, 3 pocket, 4 pouch,
 * 5 loot container. For a pocket the x coordinate is the pocket slot and y is unused.
 */
public final class ContainerSplit {

    public static final int STASH = 0;
    public static final int RIG = 1;
    public static final int BACKPACK = 2;
    public static final int POCKET = 3;
    public static final int POUCH = 4;
    public static final int CONTAINER = 5;

    private static final int RUB_STACK_MAX = 1_000_000;
    private static final int FOREIGN_STACK_MAX = 50_000;

    private ContainerSplit() {}

    /**
     * Moves the whole rouble amount of source onto target, up to the 1,000,000 cap. A source that
     * is emptied is taken away through removeSource; one that still holds the rest keeps it.
     * Returns false, changing nothing, unless both are roubles and the target has room.
     */
    public static boolean mergeRub(PlacedItem source, PlacedItem target, Runnable removeSource) {
        if (source == target) return false;
        ItemStack sourceStack = source.getItem().getStack();
        ItemStack targetStack = target.getItem().getStack();
        if (!sourceStack.is(ModItems.RUB.get()) || !targetStack.is(ModItems.RUB.get())) return false;
        DataComponentType<Integer> amountType = ModDataComponents.RUB_AMOUNT.get();
        int sourceAmount = sourceStack.getOrDefault(amountType, 0);
        int targetAmount = targetStack.getOrDefault(amountType, 0);
        int transfer = Math.min(RUB_STACK_MAX - targetAmount, sourceAmount);
        if (transfer <= 0) return false;
        targetStack.set(amountType, targetAmount + transfer);
        if (sourceAmount - transfer <= 0) {
            removeSource.run();
        } else {
            sourceStack.set(amountType, sourceAmount - transfer);
        }
        return true;
    }

    /**
     * Tops up target with rounds (or any stackable item) of exactly the same kind from source, up
     * to the target's max stack size. An emptied source is taken away through removeSource.
     * Returns true when at least one item moved.
     */
    public static boolean mergeAmmo(PlacedItem source, PlacedItem target, Runnable removeSource) {
        if (source == target) return false;
        ItemStack sourceStack = source.getItem().getStack();
        ItemStack targetStack = target.getItem().getStack();
        if (sourceStack.isEmpty() || targetStack.isEmpty()) return false;
        // Money keeps its amount in a component, never in the count; mergeRub handles roubles.
        if (sourceStack.is(ModItems.RUB.get())) return false;
        if (!ItemStack.isSameItemSameComponents(sourceStack, targetStack)) return false;
        int transfer = Math.min(targetStack.getMaxStackSize() - targetStack.getCount(), sourceStack.getCount());
        if (transfer <= 0) return false;
        targetStack.grow(transfer);
        sourceStack.shrink(transfer);
        if (sourceStack.isEmpty()) removeSource.run();
        return true;
    }

    /**
     * Splits amount off the stack at the source cell onto the target cell of the player's own
     * zones (stash included). Returns the part that moved, or null when refused: no stack there,
     * an amount that would not leave at least one behind, a target that neither is empty nor
     * holds the same kind with room for it, or no room for the new stack.
     */
    public static ItemStack perform(ServerPlayer player, CharacterData character, GridInventory stash,
                                    int source, int sourceX, int sourceY,
                                    int target, int targetX, int targetY, int amount) {
        if (source == CONTAINER || target == CONTAINER) return null;
        return split(player, character, stash, source, sourceX, sourceY, target, targetX, targetY, amount);
    }

    /**
     * Like {@link #perform} with zone 5 meaning the given loot container grid. The stash is out of
     * reach from a loot container, so zone 0 is refused here.
     */
    public static ItemStack performContainer(ServerPlayer player, CharacterData character, GridInventory container,
                                             int source, int sourceX, int sourceY,
                                             int target, int targetX, int targetY, int amount) {
        if (source == STASH || target == STASH) return null;
        return split(player, character, container, source, sourceX, sourceY, target, targetX, targetY, amount);
    }

    /**
     * grid is the stash for perform and the loot container for performContainer; zone 0 or 5
     * resolves to it accordingly.
     */
    private static ItemStack split(ServerPlayer player, CharacterData character, GridInventory grid,
                                   int source, int sourceX, int sourceY,
                                   int target, int targetX, int targetY, int amount) {
        Side from = side(player, character, grid, source);
        // Splitting within one zone must edit the same decoded grid, or the second save would
        // overwrite the first.
        Side to = source == target ? from : side(player, character, grid, target);
        if (from == null || to == null) return null;

        PlacedItem sourceItem = from.get(sourceX, sourceY);
        if (sourceItem == null) return null;
        ItemStack sourceStack = sourceItem.getItem().getStack();
        int available = amountOf(sourceStack);
        if (amount <= 0 || amount >= available) return null;

        PlacedItem occupant = to.get(targetX, targetY);
        if (occupant != null) {
            if (occupant == sourceItem) return null;
            ItemStack targetStack = occupant.getItem().getStack();
            // Money of one currency always combines; anything else must match in full.
            boolean sameKind = moneyAmountType(sourceStack) != null
                    ? targetStack.is(sourceStack.getItem())
                    : ItemStack.isSameItemSameComponents(sourceStack, targetStack);
            if (!sameKind) return null;
            if (capacityOf(targetStack) - amountOf(targetStack) < amount) return null;
            setAmount(targetStack, amountOf(targetStack) + amount);
        } else {
            ItemStack part = sourceStack.copy();
            setAmount(part, amount);
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(part);
            if (!to.place(new GridItem(part, size.width(), size.height()), targetX, targetY)) return null;
        }
        setAmount(sourceStack, available - amount);

        from.save().run();
        if (to != from) to.save().run();
        ItemStack moved = sourceStack.copy();
        setAmount(moved, amount);
        return moved;
    }

    private static Side side(ServerPlayer player, CharacterData character, GridInventory grid, int zone) {
        return switch (zone) {
            case STASH, CONTAINER -> new Side(grid, List.of(), null, () -> {});
            case POCKET -> new Side(null, List.of(), character.getPocketInventory(), () -> {});
            case RIG, BACKPACK, POUCH -> {
                String name = zone == RIG ? "RIG" : zone == BACKPACK ? "BACKPACK" : "POUCH";
                ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, null, name);
                yield host == null ? null : new Side(host.inventory(), host.layout(), null, host.save());
            }
            default -> null;
        };
    }

    /** One end of a split: a grid with its layout, or the pockets. */
    private record Side(GridInventory grid, List<SlotLayout> layout, PocketInventory pockets, Runnable save) {

        PlacedItem get(int x, int y) {
            if (pockets != null) return x >= 0 && x < pockets.size() ? pockets.getItem(x) : null;
            return grid.getItemAt(x, y);
        }

        boolean place(GridItem item, int x, int y) {
            if (pockets != null) {
                if (x < 0 || x >= pockets.size() || pockets.getItem(x) != null) return false;
                if (!PocketInventory.fitsIn(x, item) || !PocketInventory.canPlaceIn(x, item.getStack())) return false;
                pockets.setItem(x, new PlacedItem(item, 0, 0));
                return true;
            }
            if (!grid.canPlace(item, x, y)
                    || !ContainerLayouts.fits(layout, x, y, item.getWidth(), item.getHeight())) return false;
            return grid.placeItem(new PlacedItem(item, x, y));
        }
    }

    /** Money counts its amount component; everything else counts its stack size. */
    private static int amountOf(ItemStack stack) {
        DataComponentType<Integer> type = moneyAmountType(stack);
        return type != null ? stack.getOrDefault(type, 0) : stack.getCount();
    }

    private static void setAmount(ItemStack stack, int amount) {
        DataComponentType<Integer> type = moneyAmountType(stack);
        if (type != null) {
            stack.set(type, amount);
        } else {
            stack.setCount(amount);
        }
    }

    private static int capacityOf(ItemStack stack) {
        if (stack.is(ModItems.RUB.get())) return RUB_STACK_MAX;
        if (moneyAmountType(stack) != null) return FOREIGN_STACK_MAX;
        return stack.getMaxStackSize();
    }

    private static DataComponentType<Integer> moneyAmountType(ItemStack stack) {
        if (stack.is(ModItems.RUB.get())) return ModDataComponents.RUB_AMOUNT.get();
        if (stack.is(ModItems.USD.get())) return ModDataComponents.USD_AMOUNT.get();
        if (stack.is(ModItems.EUR.get())) return ModDataComponents.EUR_AMOUNT.get();
        return null;
    }
}
