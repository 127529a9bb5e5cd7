/*
 * Carries out a player's request to drop one item on the ground during a raid. On the server
 * thread, handle checks the guard for the source and host zones and the raid dimension. It then
 * calls extract, whose per-source helpers remove the item from a gear grid, pocket, equipment
 * slot, stash, loot container or nested container and return a copy. The copy is spawned as an
 * item entity. Afterwards the changed zone is resent to the player and the character is broadcast
 * to trackers. Every helper returns null before changing anything, so a null result means nothing
 * was removed.
 */
package syvilor.network.context;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DropItemPacketHandler {

    /**
     * Packets arriving on the client are ignored, so only the server drops items. The body runs
     * through enqueueWork, which defers it to the main server thread where player attachments and
     * the world can be changed.
     */
    public static void handle(DropItemPacket packet, IPayloadContext context) {
        if (context.flow().isClientbound()) {
            return;
        }

        context.enqueueWork(() -> {
            Player contextPlayer = context.player();

            // The pattern check skips any player that is not a ServerPlayer, because syncing and
            // dropping need the server-side player.
            if (contextPlayer instanceof ServerPlayer player) {

                // Block dropping from the source zone when the guard forbids it
                if (RaidStashGuard.blocks(player, packet.source())) {
                    return;
                }
                // The host zone of a nested move is checked by the same guard
                if (RaidStashGuard.blocks(player, packet.hostZone())) {
                    return;
                }
                // Items only drop inside a raid dimension
                if (!RaidGameplayEvents.isRaidDimension(player.level())) {
                    return;
                }

                // Both attachments are read once and passed to extract and to the sync switch, so
                // the removal and the resent state use the same objects.
                CharacterData character = player.getData(ModAttachments.CHARACTER.get());
                StashData stashData = player.getData(ModAttachments.STASH.get());

                ItemStack toDrop = extract(packet, player, character, stashData);
                // Null covers a missing slot, an empty cell, an unrevealed container cell and the
                // corpse sources.
                if (toDrop == null || toDrop.isEmpty()) return;

                // The dropped stack is the independent copy returned by the extractor, so the new
                // entity shares no stack with any inventory.
                ItemEntity entity = player.drop(toDrop, false);
                if (entity != null) {
                    entity.setThrower(player);
                }

                // Sync the source zone
                switch (packet.source()) {
                    case RIG -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                    case BACKPACK -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                    case POUCH -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                    case POCKET -> CharacterSyncUtil.syncPockets(player, character);
                    // EQUIPMENT resyncs the slot named in the packet, the same slot
                    // extractEquipment cleared.
                    case EQUIPMENT -> CharacterSyncUtil.syncSlot(player, character, packet.equipmentSlot());
                    // The stash has no per-cell sync, so its whole grid is serialized and sent.
                    case STASH -> PacketDistributor.sendToPlayer(player,
                            new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    case CONTAINER -> syncContainer(player, packet);
                    // NESTED_CONTAINER and the corpse sources land here. A nested drop has already
                    // synced its host inside extractFromNested, and corpse sources never reach
                    // this point because extract returns null for them.
                    default -> {
                    }
                }

                // Update tracking clients
                CharacterSyncUtil.broadcastToTrackers(player, character);
            }
        });
    }

    /**
     * The switch expression names every source with no default, so a new source constant fails to
     * compile until it gets a case here.
     */
    private static ItemStack extract(DropItemPacket p, ServerPlayer player,
                                      CharacterData character, StashData stashData) {
        return switch (p.source()) {
            case RIG        -> extractFromRig(p, player, character);
            case BACKPACK   -> extractFromBackpack(p, player, character);
            case POUCH      -> extractFromPouch(p, player, character);
            case POCKET     -> extractFromPocket(p, character);
            case EQUIPMENT        -> extractEquipment(p, character);
            case STASH            -> extractFromStash(p, stashData);
            case CONTAINER        -> extractFromContainer(p, player);
            case NESTED_CONTAINER -> extractFromNested(p, player, character, stashData);
            // These sources are not dropped through this handler
            case CORPSE_EQUIP, CORPSE_POCKET, CORPSE_STORAGE_CELL,
                 CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> null;
        };
    }

    // ── Nested (container-in-container), written back to the outer host ──

    private static ItemStack extractFromNested(DropItemPacket p, ServerPlayer player,
            CharacterData character, StashData stashData) {
        // The item is found by host zone, host cell and nested cell. containerPos only matters
        // when the host zone is CONTAINER.
        NestedContainerAccess.Target t = NestedContainerAccess.resolve(player, character, stashData,
                p.hostZone(), p.hostX(), p.hostY(), p.gridX(), p.gridY(), p.containerPos());
        if (t == null) return null;
        // The stack is copied before take, which removes the item from the nested grid and runs
        // the save callback that writes the nested grid into the container item and then saves the
        // host.
        ItemStack copy = t.stack().copy();
        t.take();
        // syncHost only sends a packet for a STASH host. A CONTAINER host is resent by its own
        // save callback during take.
        NestedContainerAccess.syncHost(player, stashData, p.hostZone(), t);
        return copy;
    }

    private static ItemStack extractFromContainer(DropItemPacket p, ServerPlayer player) {
        ContainerHandle container =
                ContainerResolver.resolve(player, p.containerPos());
        if (container == null) return null;
        // Cells the player has not yet searched cannot be dropped. The check runs before any
        // removal, so a hidden cell leaves the crate unchanged.
        if (!SearchManager.isRevealed(
                p.containerPos(), p.gridX(), p.gridY())) return null;
        GridInventory inv =
                container.getInventory();
        PlacedItem placed = inv.getItemAt(p.gridX(), p.gridY());
        if (placed == null) return null;
        ItemStack copy = placed.getItem().getStack().copy();
        inv.removeItem(placed);
        // setChanged marks the crate so the removal is kept when the container is saved.
        container.setChanged();
        return copy;
    }

    /**
     * The container is resolved again from the packet position and sent whole, with its inventory
     * NBT, type, size and layout, so the client can rebuild the open view. If it no longer
     * resolves, nothing is sent.
     */
    private static void syncContainer(ServerPlayer player, DropItemPacket p) {
        ContainerHandle container =
                ContainerResolver.resolve(player, p.containerPos());
        if (container == null) return;
        PacketDistributor.sendToPlayer(player,
                new OpenLootContainerPayload(
                        p.containerPos(),
                        container.getInventory().saveNBT(player.registryAccess()),
                        container.typeName(), container.gridWidth(), container.gridHeight(), container.layout()));
    }

    // ── STASH ─────────────────────────────────────────────────────

    private static ItemStack extractFromStash(DropItemPacket p, StashData stashData) {
        // The stash grid is edited in place and needs no separate save step. The player sees the
        // change through the SyncStashPacket sent by handle.
        GridInventory stash = stashData.getStash();
        PlacedItem placed = stash.getItemAt(p.gridX(), p.gridY());
        if (placed == null) return null;
        ItemStack copy = placed.getItem().getStack().copy();
        stash.removeItem(placed);
        return copy;
    }

    // ── RIG ───────────────────────────────────────────────────────

    private static ItemStack extractFromRig(DropItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null || rig.isEmpty()) return null;
        // The rig's grid lives in its own item stack. It is read with the size taken from RigItem,
        // and after the removal it is written back with saveInventory.
        ItemStack rigStack = rig.getItem().getItem().getStack();
        // A slot that holds something other than a RigItem yields null, so a mismatched item is
        // never read as a rig grid.
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return null;
        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(),player.registryAccess());
        PlacedItem placed = inv.getItemAt(p.gridX(), p.gridY());
        if (placed == null) return null;
        ItemStack copy = placed.getItem().getStack().copy();
        inv.removeItem(placed);
        RigUtils.saveInventory(rigStack, inv, player.registryAccess());
        return copy;
    }

    // ── BACKPACK ──────────────────────────────────────────────────

    private static ItemStack extractFromBackpack(DropItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData bp = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bp == null || bp.isEmpty()) return null;
        ItemStack bpStack = bp.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return null;
        // The backpack follows the rig pattern: read the grid from the stack using BackpackItem's
        // size, remove the item, then save the grid back into the stack.
        GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(),player.registryAccess());
        PlacedItem placed = inv.getItemAt(p.gridX(), p.gridY());
        if (placed == null) return null;
        ItemStack copy = placed.getItem().getStack().copy();
        inv.removeItem(placed);
        BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
        return copy;
    }

    private static ItemStack extractFromPouch(DropItemPacket p, ServerPlayer player, CharacterData character) {
        EquipmentSlotData pouch = character.getSlot(EquipmentSlotType.POUCH);
        if (pouch == null || pouch.isEmpty()) return null;
        ItemStack pouchStack = pouch.getItem().getItem().getStack();
        if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return null;
        // The pouch uses the same read, remove and save-back sequence, sized from PouchItem.
        GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(),player.registryAccess());
        PlacedItem placed = inv.getItemAt(p.gridX(), p.gridY());
        if (placed == null) return null;
        ItemStack copy = placed.getItem().getStack().copy();
        inv.removeItem(placed);
        PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
        return copy;
    }

    // ── POCKET ────────────────────────────────────────────────────

    private static ItemStack extractFromPocket(DropItemPacket p, CharacterData character) {
        PocketInventory pockets = character.getPocketInventory();
        // Pockets are addressed by the packet's pocketSlot index rather than by grid coordinates.
        PlacedItem placed = pockets.getItem(p.pocketSlot());
        if (placed == null) return null;
        ItemStack copy = placed.getItem().getStack().copy();
        pockets.removeItem(p.pocketSlot());
        return copy;
    }

    // ── EQUIPMENT ─────────────────────────────────────────────────

    private static ItemStack extractEquipment(DropItemPacket p, CharacterData character) {
        // A packet with no equipment slot yields null, which also keeps the EQUIPMENT sync in
        // handle from receiving a null slot.
        if (p.equipmentSlot() == null) return null;
        EquipmentSlotData slot = character.getSlot(p.equipmentSlot());
        if (slot == null || slot.isEmpty()) return null;
        ItemStack copy = slot.getItem().getItem().getStack().copy();
        // The slot is cleared only after its stack has been copied, so the dropped copy survives
        // the clear.
        slot.clear();
        return copy;
    }
}
