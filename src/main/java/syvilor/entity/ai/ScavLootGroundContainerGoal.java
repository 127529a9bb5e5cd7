package syvilor.entity.ai;

import syvilor.entity.GroundLootEntity;
import syvilor.entity.ScavEntity;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

/**
 * While idle, a scav walks to a container item lying on the ground (a bag, a rig) and takes the
 * items inside one at a time, crouching as it rummages. It holds the container's search claim
 * while it works, so no player searches it at the same time.
 */
public class ScavLootGroundContainerGoal extends ScavRummageGoal<GroundLootEntity> {

    public ScavLootGroundContainerGoal(ScavEntity scav) {
        super(scav);
    }

    @Override
    protected boolean takeOneItem(ServerLevel level) {
        ItemStack containerStack = loot.getItem();
        GridInventory inv = GroundContainerUtil.getInventory(containerStack, scav.registryAccess());
        if (inv == null) return false;
        for (PlacedItem placed : List.copyOf(inv.getItems())) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.isEmpty() || !scav.tryStoreOrEquip(stack.copy())) continue;
            inv.removeItem(placed);
            GroundContainerUtil.saveInventory(containerStack, inv, scav.registryAccess());
            loot.setItem(containerStack);
            rummaged(level);
            return true;
        }
        return false;
    }

    @Override
    protected GroundLootEntity findNearest() {
        List<GroundLootEntity> found = scav.level().getEntitiesOfClass(GroundLootEntity.class,
                scav.getBoundingBox().inflate(SEARCH_RADIUS),
                ground -> ground.isAlive()
                        && !scav.hasLooted(ground)
                        && ground.isSearchableBy(scav)
                        && GroundContainerUtil.isContainer(ground.getItem())
                        && GroundContainerUtil.hasContents(ground.getItem(), scav.registryAccess()));
        return found.stream().min(Comparator.comparingDouble(scav::distanceToSqr)).orElse(null);
    }

    @Override
    protected boolean isSearchableBy(GroundLootEntity ground) {
        return ground.isSearchableBy(scav);
    }

    @Override
    protected void claimSearcher(GroundLootEntity ground) {
        ground.claimSearcher(scav);
    }

    @Override
    protected void releaseSearcher(GroundLootEntity ground) {
        ground.releaseSearcher(scav);
    }
}
