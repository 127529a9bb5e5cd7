package syvilor.network.corpse;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.grid.ContainerHostResolver;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Resolves the rig or backpack worn by a corpse as a host grid, for moves that put items into a
 * container lying in it. Saving writes the grid back into the corpse snapshot and re-sends the
 * snapshot to the player.
 */
public final class CorpseHostResolver {

    /** Same reach as the other corpse handlers, in blocks. */
    private static final double MAX_REACH = 2.0;

    private CorpseHostResolver() {}

    public static boolean isCorpseZone(String zone) {
        return "CORPSE_RIG_HOST".equals(zone) || "CORPSE_BACKPACK_HOST".equals(zone);
    }

    /**
     * Returns null for another zone, an unknown or out-of-reach corpse, a corpse still being
     * searched (nothing may be added to it then), or an empty host slot.
     */
    public static ContainerHostResolver.Host resolve(ServerPlayer player, String zone,
                                                     int corpseEntityId) {
        if (!isCorpseZone(zone)) return null;
        if (!(player.level().getEntity(corpseEntityId) instanceof CorpseEntity corpse)) return null;
        if (corpse.distanceTo(player) > MAX_REACH) return null;
        if (CorpseSearchManager.isSearching(corpseEntityId)) return null;

        CharacterData snapshot = corpse.getSnapshot();
        EquipmentSlotType slotType = "CORPSE_RIG_HOST".equals(zone)
                ? EquipmentSlotType.TACTICAL_RIG
                : EquipmentSlotType.BACKPACK;
        EquipmentSlotData slot = snapshot.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return null;
        ItemStack hostStack = slot.getItem().getItem().getStack();
        GridInventory inventory = GroundContainerUtil.getInventory(hostStack, player.registryAccess());
        if (inventory == null) return null;
        return new ContainerHostResolver.Host(inventory, GroundContainerUtil.getLayout(hostStack), () -> {
            GroundContainerUtil.saveInventory(hostStack, inventory, player.registryAccess());
            CorpseSearchManager.sendResync(player, corpse, snapshot.saveNBT(player.registryAccess()));
        });
    }
}
