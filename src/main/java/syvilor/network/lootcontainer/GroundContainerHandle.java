package syvilor.network.lootcontainer;

import syvilor.entity.GroundLootEntity;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * ContainerHandle for a container item lying on the ground as a {@link GroundLootEntity}. The grid
 * is read from the entity's stack once on resolve and written back into it on setChanged(). The
 * type name is the item's own name, which the client shows as the title of a data-driven
 * container. It does no reach check; {@link ContainerResolver} does that.
 */
public class GroundContainerHandle implements ContainerHandle {

    private final GroundLootEntity entity;
    private final ItemStack stack;
    private final GridInventory inventory;
    private final HolderLookup.Provider provider;

    private GroundContainerHandle(GroundLootEntity entity, ItemStack stack, GridInventory inventory,
                                  HolderLookup.Provider provider) {
        this.entity = entity;
        this.stack = stack;
        this.inventory = inventory;
        this.provider = provider;
    }

    /** Null for an unknown id, another kind of entity, or a ground item that is no container. */
    public static GroundContainerHandle resolve(ServerPlayer player, int entityId) {
        if (!(player.level().getEntity(entityId) instanceof GroundLootEntity ground)) return null;
        ItemStack stack = ground.getItem();
        if (!GroundContainerUtil.isContainer(stack)) return null;
        GridInventory inventory = GroundContainerUtil.getInventory(stack, player.registryAccess());
        if (inventory == null) return null;
        return new GroundContainerHandle(ground, stack, inventory, player.registryAccess());
    }

    /** Records on the item itself that it has been searched, so it stays open when picked up. */
    public void markSearched() {
        GroundContainerUtil.setSearched(stack, true);
        entity.setItem(stack);
    }

    @Override
    public GridInventory getInventory() {
        return inventory;
    }

    @Override
    public void setChanged() {
        GroundContainerUtil.saveInventory(stack, inventory, provider);
        // Set again so the entity's synced item carries the new contents.
        entity.setItem(stack);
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
        return !(stack.getItem() instanceof StashContainerItem sc) || sc.isAllowedItem(item);
    }
}
