package syvilor.client;

import syvilor.inventory.grid.GridInventory;
import syvilor.loot.ContainerTypeInfo;
import syvilor.loot.SlotLayout;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * The loot container whose screen is open: its position, its grid, its type and its slot
 * layout. All four are set together before the screen opens.
 */
public final class LootContainerClientData {

    private LootContainerClientData() {}

    public static BlockPos openContainerPos = null;
    public static GridInventory containerGrid = null;
    public static ContainerTypeInfo containerType = null;
    public static List<SlotLayout> containerLayout = List.of();
}
