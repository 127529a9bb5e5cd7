package syvilor.network.grid;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.loot.SlotLayout;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.corpse.CorpseHostResolver;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Turns a zone name sent by the client into the grid that lives there: the stash, or the rig,
 * backpack or pouch a character wears. The grid of a worn item is decoded from its stack, so every
 * change must be written back through {@link Host#save()}.
 */
public final class ContainerHostResolver {

    private ContainerHostResolver() {}

    /**
     * A resolved grid, the layout its items must lie inside (empty for the stash), and the action
     * that persists it. save() only persists; syncing the client is the caller's job.
     */
    public record Host(GridInventory inventory, List<SlotLayout> layout, Runnable save) {}

    /**
     * Resolves STASH, RIG, BACKPACK or POUCH. The character may be a corpse snapshot as well as a
     * player's own data. Returns null for any other zone, for an empty slot, or for STASH when no
     * stash data is given.
     */
    public static Host resolve(ServerPlayer player, CharacterData character, StashData stashData,
                               String zone) {
        if (zone == null) return null;
        // The stash grid is the live one inside StashData, so there is nothing to write back.
        if ("STASH".equals(zone)) {
            return stashData == null ? null : new Host(stashData.getStash(), List.of(), () -> {});
        }
        EquipmentSlotType slotType = wornSlot(zone);
        return slotType == null ? null : worn(player, character, slotType);
    }

    /** The equipment slot whose item holds the grid of RIG, BACKPACK or POUCH; null for any other zone. */
    public static EquipmentSlotType wornSlot(String zone) {
        return switch (zone) {
            case "RIG" -> EquipmentSlotType.TACTICAL_RIG;
            case "BACKPACK" -> EquipmentSlotType.BACKPACK;
            case "POUCH" -> EquipmentSlotType.POUCH;
            default -> null;
        };
    }

    /**
     * Also resolves a world container (CONTAINER, addressed by containerPos) and the rig or
     * backpack worn by a corpse (CORPSE_RIG_HOST / CORPSE_BACKPACK_HOST, addressed by the corpse's
     * entity id). Saving a world container re-sends its grid to the player; saving a corpse host
     * re-sends the corpse snapshot.
     */
    public static Host resolve(ServerPlayer player, CharacterData character, StashData stashData, String zone,
                               int corpseEntityId, BlockPos containerPos) {
        if ("CONTAINER".equals(zone)) {
            ContainerHandle crate = ContainerResolver.resolve(player, containerPos);
            if (crate == null) return null;
            return new Host(crate.getInventory(), crate.layout(), () -> {
                crate.setChanged();
                PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                        containerPos,
                        crate.getInventory().saveNBT(player.registryAccess()),
                        crate.typeName(), crate.gridWidth(), crate.gridHeight(), crate.layout()));
            });
        }
        if (CorpseHostResolver.isCorpseZone(zone)) {
            return CorpseHostResolver.resolve(player, zone, corpseEntityId);
        }
        return resolve(player, character, stashData, zone);
    }

    /**
     * Re-sends the player-side zone that changed: STASH, RIG, BACKPACK or POUCH. World containers
     * and corpses re-send themselves when saved, so any other zone sends nothing.
     */
    public static void sync(ServerPlayer player, CharacterData character, StashData stashData, String zone) {
        if ("STASH".equals(zone)) {
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        } else {
            // Any other zone has no worn slot, and a null slot sends nothing.
            CharacterSyncUtil.syncSlot(player, character, wornSlot(zone));
        }
    }

    private static Host worn(ServerPlayer player, CharacterData character, EquipmentSlotType slotType) {
        if (character == null) return null;
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return null;
        ItemStack stack = slot.getItem().getItem().getStack();
        GridInventory inventory = GroundContainerUtil.getInventory(stack, player.registryAccess());
        if (inventory == null) return null;
        // The grid is written back into the same stack the slot holds, so the character sees it.
        return new Host(inventory, GroundContainerUtil.getLayout(stack),
                () -> GroundContainerUtil.saveInventory(stack, inventory, player.registryAccess()));
    }
}
