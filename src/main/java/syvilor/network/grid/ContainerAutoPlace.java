package syvilor.network.grid;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.SlotLayout;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Finds room for an item inside a container grid whose items must lie within its layout areas,
 * as rigs, backpacks and pouches require.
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
                if (inventory.canPlace(item, x, y)
                        && ContainerLayouts.fits(layout, x, y, item.getWidth(), item.getHeight())) {
                    return new int[]{x, y};
                }
            }
        }
        return null;
    }

    /**
     * Puts the item into the container item lying at containerX/containerY of the host grid, at
     * the first spot its layout allows, and writes the container's grid back into its stack. The
     * host grid itself is changed only through that stack, so the caller still saves the host.
     * Refused (false, nothing changed) when there is no container there, when the container is
     * the item itself, when a restricted stash container does not allow the item, or when it is
     * full.
     */
    public static boolean placeIntoContainer(ServerPlayer player, GridInventory host,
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
