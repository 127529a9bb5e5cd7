package syvilor.network.corpse;

import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PocketInventory;
import syvilor.loot.search.ContainerSearchState;

import net.minecraft.core.HolderLookup;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Keeps clients in step with a corpse's snapshot after it changed.
 */
public final class CorpseSyncUtil {

    private CorpseSyncUtil() {}

    /** Sends the corpse's current snapshot to every player tracking it, so its gear shows as it is. */
    public static void broadcast(CorpseEntity corpse, HolderLookup.Provider provider) {
        PacketDistributor.sendToPlayersTrackingEntity(corpse,
                new SyncCorpseSnapshotPayload(corpse.getId(), corpse.getSnapshot().saveNBT(provider)));
    }

    /**
     * Marks the corpse LOOTED once nothing is left on it: no worn item and no pocket item. A worn
     * rig or backpack counts as something, whatever it holds.
     */
    public static void markLootedIfEmpty(CorpseEntity corpse, HolderLookup.Provider provider) {
        CharacterData snapshot = corpse.getSnapshot();
        for (EquipmentSlotType slotType : EquipmentSlotType.values()) {
            EquipmentSlotData slot = snapshot.getSlot(slotType);
            if (slot != null && !slot.isEmpty()) return;
        }
        PocketInventory pockets = snapshot.getPocketInventory();
        for (int i = 0; i < pockets.size(); i++) {
            if (pockets.getItem(i) != null) return;
        }
        corpse.setSearchState(ContainerSearchState.LOOTED);
    }
}
