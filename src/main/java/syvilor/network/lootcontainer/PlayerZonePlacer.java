package syvilor.network.lootcontainer;

import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.grid.ContainerSplit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Puts an item taken from somewhere else (a loot container, a corpse) into a character's own
 * zones: pockets, and the rig, backpack and pouch it wears. The character may be a corpse
 * snapshot. Every successful placement is already written back into the worn container's stack;
 * syncing the client is left to the caller.
 */
public final class PlayerZonePlacer {

    private static final int RUB_STACK_MAX = 1_000_000;
    /**
     * Automatic placement uses only the regular pockets 0 to 3, as pickups do; the special slots
     * are filled by hand.
     */
    private static final int REGULAR_POCKETS = 4;

    private PlayerZonePlacer() {}

    /**
     * Merges the whole item onto the stack at the target of the zone: x is the pocket slot for
     * POCKET, and x/y the cell for RIG, BACKPACK and POUCH. Only a merge that takes everything
     * counts, so the item is never left half merged: true means its stack is now used up.
     */
    public static boolean tryMergeInPlayerZone(CharacterData character, GridItem item, String zone,
                                               int x, int y, ServerPlayer player) {
        if (zone == null) return false;
        if ("POCKET".equals(zone)) {
            PlacedItem target = character.getPocketInventory().getItem(x);
            return target != null && mergeWhole(item, target);
        }
        ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, null, zone);
        if (host == null) return false;
        PlacedItem target = host.inventory().getItemAt(x, y);
        if (target == null || !mergeWhole(item, target)) return false;
        host.save().run();
        return true;
    }

    public static boolean tryPlaceInRigAt(CharacterData character, GridItem item,
                                          ServerPlayer player, int x, int y) {
        return placeAt(character, item, player, "RIG", x, y);
    }

    public static boolean tryPlaceInBackpackAt(CharacterData character, GridItem item,
                                               ServerPlayer player, int x, int y) {
        return placeAt(character, item, player, "BACKPACK", x, y);
    }

    public static boolean tryPlaceInPouchAt(CharacterData character, GridItem item,
                                            ServerPlayer player, int x, int y) {
        return placeAt(character, item, player, "POUCH", x, y);
    }

    /** The pocket must be empty and take the item's one-cell footprint. */
    public static boolean tryPlaceInPocketAt(CharacterData character, GridItem item, int slot) {
        PocketInventory pockets = character.getPocketInventory();
        if (slot < 0 || slot >= pockets.size() || pockets.getItem(slot) != null) return false;
        if (!PocketInventory.fitsIn(slot, item) || !PocketInventory.canPlaceIn(slot, item.getStack())) return false;
        pockets.setItem(slot, new PlacedItem(item, 0, 0));
        return true;
    }

    /**
     * Tops up matching stacks in the regular pockets, then the rig, backpack and pouch, lowering the item's
     * own stack by what moved. Returns true when anything moved; the rest, if any, is still on
     * the item.
     */
    public static boolean tryMergeAnywhere(CharacterData character, GridItem item,
                                           ServerPlayer player) {
        PlacedItem source = new PlacedItem(item, -1, -1);
        Runnable consumed = () -> item.getStack().setCount(0);
        boolean merged = false;
        PocketInventory pockets = character.getPocketInventory();
        for (int i = 0; i < REGULAR_POCKETS && !item.getStack().isEmpty(); i++) {
            PlacedItem target = pockets.getItem(i);
            if (target != null) merged |= merge(source, target, consumed);
        }
        for (String zone : new String[]{"RIG", "BACKPACK", "POUCH"}) {
            if (item.getStack().isEmpty()) break;
            ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, null, zone);
            if (host == null) continue;
            boolean changed = false;
            for (PlacedItem target : host.inventory().getItems()) {
                if (item.getStack().isEmpty()) break;
                changed |= merge(source, target, consumed);
            }
            if (changed) {
                host.save().run();
                merged = true;
            }
        }
        return merged;
    }

    /**
     * Places the item in the first zone with room: a regular pocket, then the rig, the backpack and the
     * pouch, each at the first spot its layout allows (turned if it only fits that way).
     */
    public static boolean tryPlaceAnywhere(CharacterData character, GridItem item,
                                           ServerPlayer player) {
        for (int i = 0; i < REGULAR_POCKETS; i++) {
            if (tryPlaceInPocketAt(character, item, i)) return true;
        }
        for (String zone : new String[]{"RIG", "BACKPACK", "POUCH"}) {
            if (placeAt(character, item, player, zone, -1, -1)) return true;
        }
        return false;
    }

    /**
     * A cell of -1,-1 means the first spot that fits. An explicit cell must be free and lie inside
     * one layout area; the item keeps the orientation it has.
     */
    private static boolean placeAt(CharacterData character, GridItem item, ServerPlayer player,
                                   String zone, int x, int y) {
        ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, null, zone);
        if (host == null) return false;
        if (x < 0 || y < 0) {
            int[] spot = ContainerAutoPlace.findSpotWithLayout(host.inventory(), host.layout(), item);
            if (spot == null) return false;
            x = spot[0];
            y = spot[1];
        } else if (!ContainerAutoPlace.fits(host.inventory(), host.layout(), item, x, y)) {
            return false;
        }
        if (!host.inventory().placeItem(new PlacedItem(item, x, y))) return false;
        host.save().run();
        return true;
    }

    private static boolean merge(PlacedItem source, PlacedItem target, Runnable consumed) {
        return ContainerSplit.mergeRub(source, target, consumed)
                || ContainerSplit.mergeAmmo(source, target, consumed);
    }

    /** Merges only when the target has room for all of it, so nothing is left behind. */
    private static boolean mergeWhole(GridItem item, PlacedItem target) {
        ItemStack sourceStack = item.getStack();
        ItemStack targetStack = target.getItem().getStack();
        boolean fits = sourceStack.is(ModItems.RUB.get())
                ? targetStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0)
                        + sourceStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= RUB_STACK_MAX
                : targetStack.getCount() + sourceStack.getCount() <= targetStack.getMaxStackSize();
        if (!fits) return false;
        boolean[] consumed = {false};
        merge(new PlacedItem(item, -1, -1), target, () -> {
            consumed[0] = true;
            item.getStack().setCount(0);
        });
        return consumed[0];
    }
}
