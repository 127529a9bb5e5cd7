package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Finds room for an item inside a container grid whose items must lie within its layout areas,
 * as rigs, backpacks and pouches require, and carries out the moves that the client asks for
 * between the player's grids, pockets, worn slots and the container items lying in them.
 */
public final class ContainerAutoPlace {

    private ContainerAutoPlace() {}

    /**
     * Scans row by row from the top-left for the first cell where the item fits both the free
     * space and the layout. If it fits nowhere as it is, the item is turned and the scan runs
     * again; the turn is kept when that finds a cell. Returns {x, y}, or null with the item back in
     * its original orientation. An empty layout accepts any cell.
     */
    public static int[] findSpotWithLayout(GridInventory inventory, List<SlotLayout> layout,
                                           GridItem item) {
        int[] spot = scan(inventory, layout, item);
        if (spot != null) return spot;
        item.rotate();
        spot = scan(inventory, layout, item);
        if (spot == null) item.rotate();
        return spot;
    }

    private static int[] scan(GridInventory inventory, List<SlotLayout> layout, GridItem item) {
        for (int y = 0; y < inventory.getHeight(); y++) {
            for (int x = 0; x < inventory.getWidth(); x++) {
                if (fits(inventory, layout, item, x, y)) return new int[]{x, y};
            }
        }
        return null;
    }

    /** True when the cells of the item at x/y are free and lie inside one layout area. */
    public static boolean fits(GridInventory inventory, List<SlotLayout> layout, GridItem item, int x, int y) {
        return inventory.canPlace(item, x, y)
                && ContainerLayouts.fits(layout, x, y, item.getWidth(), item.getHeight());
    }

    /**
     * Moves the item at fromX/fromY of one of the player's grids (STASH, RIG, BACKPACK or POUCH)
     * into another, as {@link #moveToGrid} places it. Refused during a raid when either side is
     * the stash. Both sides are re-sent either way, so a refused move is undone on the client.
     */
    public static void moveBetweenGrids(ServerPlayer player, String fromZone, int fromX, int fromY,
                                        String toZone, int toX, int toY, boolean rotated) {
        if (RaidStashGuard.blocks(player, fromZone) || RaidStashGuard.blocks(player, toZone)) return;
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        ContainerHostResolver.Host from = ContainerHostResolver.resolve(player, character, stashData, fromZone);
        ContainerHostResolver.Host to = ContainerHostResolver.resolve(player, character, stashData, toZone);
        if (from == null || to == null) return;
        PlacedItem item = from.inventory().getItemAt(fromX, fromY);
        if (item == null) return;

        boolean moved = moveToGrid(to, item, toX, toY, rotated, () -> from.inventory().removeItem(item));
        if (moved) {
            from.save().run();
            to.save().run();
        }
        ContainerHostResolver.sync(player, character, stashData, fromZone);
        ContainerHostResolver.sync(player, character, stashData, toZone);
        if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
    }

    /**
     * Moves the item worn in an equipment slot into the worn rig, backpack or pouch (zone), as
     * {@link #moveToGrid} places it. A worn container never goes into its own grid. The slot
     * leaves the character only once the item is placed; both slots are re-sent either way.
     */
    public static void moveEquipToGrid(ServerPlayer player, EquipmentSlotType slotType, String zone,
                                       int x, int y, boolean rotated) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());

        EquipmentSlotType zoneSlot = ContainerHostResolver.wornSlot(zone);
        if (slotType == null || slotType == zoneSlot) return;
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return;
        PlacedItem item = slot.getItem();
        ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, null, zone);
        if (host == null) return;

        boolean moved = moveToGrid(host, item, x, y, rotated, slot::clear);
        if (moved) host.save().run();
        CharacterSyncUtil.syncSlots(player, character, slotType, zoneSlot);
        if (!moved) return;
        // What the player wears changed, so players tracking them are told too.
        CharacterSyncUtil.broadcastToTrackers(player, character);
        ItemActionSounds.drop(player, item.getItem().getStack());
    }

    /**
     * Moves the item in a pocket into one of the player's grids (STASH, RIG, BACKPACK or POUCH),
     * as {@link #moveToGrid} places it. Refused during a raid when the grid is the stash. Both
     * sides are re-sent either way.
     */
    public static void movePocketToGrid(ServerPlayer player, int pocketSlot, String zone,
                                        int x, int y, boolean rotated) {
        if (RaidStashGuard.blocks(player, zone)) return;
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        PocketInventory pockets = character.getPocketInventory();
        PlacedItem item = pockets.getItem(pocketSlot);
        if (item == null) return;
        ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, stashData, zone);
        if (host == null) return;

        boolean moved = moveToGrid(host, item, x, y, rotated, () -> pockets.removeItem(pocketSlot));
        if (moved) host.save().run();
        ContainerHostResolver.sync(player, character, stashData, zone);
        CharacterSyncUtil.syncPockets(player, character);
        if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
    }

    /**
     * Moves the item at x/y of one of the player's grids (STASH, RIG, BACKPACK or POUCH) into a
     * pocket. A stack of the same kind in the pocket is merged into; an empty pocket takes the
     * item when its one-cell footprint fits. Refused during a raid when the grid is the stash.
     * Both sides are re-sent either way.
     */
    public static void moveGridToPocket(ServerPlayer player, String zone, int x, int y, int pocketSlot) {
        if (RaidStashGuard.blocks(player, zone)) return;
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, stashData, zone);
        if (host == null) return;
        PlacedItem item = host.inventory().getItemAt(x, y);
        if (item == null) return;

        PocketInventory pockets = character.getPocketInventory();
        PlacedItem occupant = pockets.getItem(pocketSlot);
        Runnable removeFromGrid = () -> host.inventory().removeItem(item);
        boolean moved = false;
        if (occupant != null) {
            moved = ContainerSplit.mergeRub(item, occupant, removeFromGrid)
                    || ContainerSplit.mergeAmmo(item, occupant, removeFromGrid);
        } else if (PocketInventory.fitsIn(pocketSlot, item.getItem())
                && PocketInventory.canPlaceIn(pocketSlot, item.getItem().getStack())) {
            removeFromGrid.run();
            // Pocket items always sit at 0,0 of their one-cell slot.
            item.setGridPosition(0, 0);
            pockets.setItem(pocketSlot, item);
            moved = true;
        }

        if (moved) host.save().run();
        ContainerHostResolver.sync(player, character, stashData, zone);
        CharacterSyncUtil.syncPockets(player, character);
        if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
    }

    /**
     * Moves an item to another cell of the worn rig, backpack or pouch (zone). An item of the same
     * kind at the target cell is merged into; otherwise the item, turned as the client shows it,
     * moves if its footprint there is free (its own old cells aside) and inside one layout area.
     * The slot is re-sent either way.
     */
    public static void moveInsideGrid(ServerPlayer player, String zone, int fromX, int fromY,
                                      int toX, int toY, boolean rotated) {
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());

        ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, null, zone);
        if (host == null) return;
        PlacedItem item = host.inventory().getItemAt(fromX, fromY);
        if (item == null) return;

        boolean moved;
        PlacedItem occupant = host.inventory().getItemAt(toX, toY);
        if (occupant != null && occupant != item) {
            moved = ContainerSplit.mergeRub(item, occupant, () -> host.inventory().removeItem(item))
                    || ContainerSplit.mergeAmmo(item, occupant, () -> host.inventory().removeItem(item));
        } else {
            GridItem gridItem = item.getItem();
            if (rotated != gridItem.isRotated()) gridItem.rotate();
            // The item's own cells don't block it, so a short shift onto them still works.
            moved = host.inventory().canPlaceIgnoring(gridItem, toX, toY, item)
                    && ContainerLayouts.fits(host.layout(), toX, toY, gridItem.getWidth(), gridItem.getHeight());
            if (moved) {
                host.inventory().removeItem(item);
                item.setGridPosition(toX, toY);
                host.inventory().placeItem(item);
            }
        }

        // A refused move is never saved, so a turn applied above stays in the discarded copy.
        if (moved) host.save().run();
        CharacterSyncUtil.syncSlot(player, character, ContainerHostResolver.wornSlot(zone));
        if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
    }

    /**
     * Moves an item into a host grid as a drag asks. An item of the same kind at the target cell
     * is merged into (roubles first, then rounds). Otherwise the item, turned as the client shows
     * it, goes to the target cell if that is free and lies inside one layout area; a target of
     * -1,-1 takes the first spot that fits. removeFromSource takes the item out of its old place,
     * only once it moves; when nothing moves the item keeps the orientation it had. Saving and
     * syncing are the caller's.
     */
    private static boolean moveToGrid(ContainerHostResolver.Host target, PlacedItem item, int x, int y,
                                      boolean rotated, Runnable removeFromSource) {
        PlacedItem occupant = x < 0 ? null : target.inventory().getItemAt(x, y);
        if (occupant != null) {
            return ContainerSplit.mergeRub(item, occupant, removeFromSource)
                    || ContainerSplit.mergeAmmo(item, occupant, removeFromSource);
        }
        GridItem gridItem = item.getItem();
        boolean wasRotated = gridItem.isRotated();
        if (rotated != wasRotated) gridItem.rotate();
        int[] spot;
        if (x < 0) {
            spot = findSpotWithLayout(target.inventory(), target.layout(), gridItem);
        } else {
            spot = fits(target.inventory(), target.layout(), gridItem, x, y) ? new int[]{x, y} : null;
        }
        if (spot == null) {
            // Nothing moved, so the item keeps the orientation it had.
            if (gridItem.isRotated() != wasRotated) gridItem.rotate();
            return false;
        }
        removeFromSource.run();
        item.setGridPosition(spot[0], spot[1]);
        return target.inventory().placeItem(item);
    }

    /**
     * Puts an item from the worn rig, backpack or pouch (sourceZone RIG, BACKPACK or POUCH, at
     * srcX/srcY) into a container item lying in one of the player's grids, a world container or a
     * corpse's rig or backpack. The item goes to the first spot inside the container that its
     * layout allows (turned if it only fits that way). It leaves its old place only once it is in;
     * the sides that changed are re-sent.
     */
    public static void moveIntoContainer(ServerPlayer player, String sourceZone, int srcX, int srcY,
                                         String targetZone, int targetCorpseEntityId,
                                         BlockPos targetContainerPos, int containerX, int containerY,
                                         boolean rotated) {
        if (RaidStashGuard.blocks(player, sourceZone) || RaidStashGuard.blocks(player, targetZone)) return;
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        StashData stashData = player.getData(ModAttachments.STASH.get());

        ContainerHostResolver.Host source = ContainerHostResolver.resolve(player, character, stashData, sourceZone);
        if (source == null) return;
        PlacedItem item = source.inventory().getItemAt(srcX, srcY);
        if (item == null) return;

        // A container lying in the source grid itself is edited through the same decoded grid, so
        // that grid is saved once.
        boolean sameHost = sourceZone.equals(targetZone);
        ContainerHostResolver.Host target = sameHost ? source
                : ContainerHostResolver.resolve(player, character, stashData, targetZone,
                        targetCorpseEntityId, targetContainerPos);
        if (target == null) return;
        // Hidden cells of a world container can't be dropped onto.
        if ("CONTAINER".equals(targetZone) && !SearchManager.isRevealed(
                targetContainerPos, containerX, containerY)) return;

        GridItem gridItem = item.getItem();
        boolean moved = placeIntoContainer(player, target.inventory(), containerX, containerY, gridItem, rotated);
        if (moved) {
            source.inventory().removeItem(item);
            source.save().run();
            if (!sameHost) target.save().run();
        }

        ContainerHostResolver.sync(player, character, stashData, sourceZone);
        if (!sameHost) ContainerHostResolver.sync(player, character, stashData, targetZone);
        if (moved) ItemActionSounds.drop(player, gridItem.getStack());
    }

    /**
     * Puts the item, turned as the client shows it (rotated), into the container item lying at
     * containerX/containerY of the host grid, at the first spot its layout allows, and writes the
     * container's grid back into its stack. The host grid itself is changed only through that
     * stack, so the caller still saves the host. Refused (false, nothing changed, the item keeps
     * the orientation it had) when there is no container there, when the container is the item
     * itself, when a restricted stash container does not allow the item, or when it is full.
     */
    public static boolean placeIntoContainer(ServerPlayer player, GridInventory host,
                                             int containerX, int containerY, GridItem item,
                                             boolean rotated) {
        boolean wasRotated = item.isRotated();
        if (rotated != wasRotated) item.rotate();
        if (tryPlaceIntoContainer(player, host, containerX, containerY, item)) return true;
        // The item stays where it was, so it keeps the orientation it had.
        if (item.isRotated() != wasRotated) item.rotate();
        return false;
    }

    private static boolean tryPlaceIntoContainer(ServerPlayer player, GridInventory host,
                                                 int containerX, int containerY, GridItem item) {
        PlacedItem containerPlaced = host.getItemAt(containerX, containerY);
        if (containerPlaced == null) return false;
        ItemStack containerStack = containerPlaced.getItem().getStack();
        if (!GroundContainerUtil.isContainer(containerStack)) return false;
        // A container can never be put inside itself.
        if (containerStack == item.getStack()) return false;
        if (containerStack.getItem() instanceof StashContainerItem sc && !sc.isAllowedItem(item.getStack())) {
            return false;
        }
        GridInventory nested = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
        if (nested == null) return false;
        int[] spot = findSpotWithLayout(nested, GroundContainerUtil.getLayout(containerStack), item);
        if (spot == null) return false;
        nested.placeItem(new PlacedItem(item, spot[0], spot[1]));
        GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
        return true;
    }
}
