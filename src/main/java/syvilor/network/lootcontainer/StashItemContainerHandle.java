package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * ContainerHandle for a container item stored in the player's own stash, addressed by its stash
 * cell through {@link StashItemContainerRef}. The grid is read from the item's stack on resolve;
 * setChanged() writes it back and re-sends the stash, whose copy of the item changed with it.
 */
public class StashItemContainerHandle implements ContainerHandle {

    private final ServerPlayer player;
    private final StashData stashData;
    private final ItemStack stack;
    private final GridInventory inventory;

    private StashItemContainerHandle(ServerPlayer player, StashData stashData, ItemStack stack,
                                     GridInventory inventory) {
        this.player = player;
        this.stashData = stashData;
        this.stack = stack;
        this.inventory = inventory;
    }

    /** Null when that stash cell is empty or holds no container. */
    public static StashItemContainerHandle resolve(ServerPlayer player, int stashX, int stashY) {
        StashData stashData = player.getData(ModAttachments.STASH.get());
        PlacedItem placed = stashData.getStash().getItemAt(stashX, stashY);
        if (placed == null) return null;
        ItemStack stack = placed.getItem().getStack();
        if (!GroundContainerUtil.isContainer(stack)) return null;
        GridInventory inventory = GroundContainerUtil.getInventory(stack, player.registryAccess());
        if (inventory == null) return null;
        return new StashItemContainerHandle(player, stashData, stack, inventory);
    }

    @Override
    public GridInventory getInventory() {
        return inventory;
    }

    @Override
    public void setChanged() {
        GroundContainerUtil.saveInventory(stack, inventory, player.registryAccess());
        PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
    }

    @Override
    public String typeName() {
        return stack.getHoverName().getString();
    }

    @Override
    public int gridWidth() {
        return inventory.getWidth();
    }

    @Override
    public int gridHeight() {
        return inventory.getHeight();
    }

    @Override
    public List<SlotLayout> layout() {
        return GroundContainerUtil.getLayout(stack);
    }

    @Override
    public boolean acceptsItem(ItemStack item) {
        // A container can't go into itself, and a restricted container takes only what it allows.
        if (item == stack) return false;
        return !(stack.getItem() instanceof StashContainerItem sc) || sc.isAllowedItem(item);
    }
}
