/*
 * Handles discard requests on the server. On the server thread it refuses sources and host zones
 * that the raid guard blocks, then removes the addressed item from the matching storage. Only if
 * something was removed does it resync that storage to the sender and rebroadcast the character's
 * equipment to tracking clients. discard picks one helper per storage kind from the packet's
 * source. Each helper returns false when nothing sits at the addressed spot, which stops all
 * syncing. The rig, backpack and pouch helpers share one pattern: load the grid stored on the item
 * stack, remove the item, then save the grid back onto the stack.
 */
package syvilor.network.context;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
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
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DiscardItemPacketHandler {
    public static void handle(DiscardItemPacket packet, IPayloadContext context) {
        // Only requests travelling to the server are acted on; a clientbound copy is ignored.
        if (context.flow().isClientbound()) return;

        // The inventory changes run through enqueueWork, so they happen on the main server thread
        // rather than the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            // Both checks must pass, so a nested request whose host zone is blocked is refused
            // even when its source is allowed.
            if (RaidStashGuard.blocks(player, packet.source())) return;
            if (RaidStashGuard.blocks(player, packet.hostZone())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER);
            StashData stashData = player.getData(ModAttachments.STASH);
            boolean changed = discard(packet, player, character, stashData);
            // A failed discard sends nothing, so the client keeps its current view.
            if (!changed) return;

            // Resync the source the item was removed from.
            switch (packet.source()) {
                case RIG -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                case BACKPACK -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                case POUCH -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                case POCKET -> CharacterSyncUtil.syncPockets(player, character);
                case EQUIPMENT -> CharacterSyncUtil.syncSlot(player, character, packet.equipmentSlot());
                case STASH -> PacketDistributor.sendToPlayer(player,
                        new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                // NESTED_CONTAINER lands here because discardFromNested has already synced its
                // host. Container and corpse sources never reach this switch, since discard
                // returns false for them.
                default -> {
                }
            }
            // Tracking clients get the full character state after every successful discard,
            // including discards from the stash.
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    private static boolean discard(DiscardItemPacket packet, ServerPlayer player,
                                   CharacterData character, StashData stashData) {
        // A switch expression over an enum must cover every constant, so a new DragSource value
        // won't compile until it is handled here.
        return switch (packet.source()) {
            case RIG -> discardFromRig(packet, player, character);
            case BACKPACK -> discardFromBackpack(packet, player, character);
            case POUCH -> discardFromPouch(packet, player, character);
            case POCKET -> discardFromPocket(packet, character);
            case EQUIPMENT -> discardEquipment(packet, character);
            case STASH -> discardFromStash(packet, stashData);
            case NESTED_CONTAINER -> discardFromNested(packet, player, character, stashData);
            // These sources can't be discarded through this packet; returning false skips every
            // sync.
            case CONTAINER, CORPSE_EQUIP, CORPSE_POCKET,
                 CORPSE_STORAGE_CELL, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST -> false;
        };
    }

    /**
     * Discard an item nested inside another item (via hostZone).
     */
    private static boolean discardFromNested(DiscardItemPacket packet, ServerPlayer player,
                                             CharacterData character, StashData stashData) {
        NestedContainerAccess.Target target = NestedContainerAccess.resolve(
                player, character, stashData, packet.hostZone(), packet.hostX(), packet.hostY(),
                packet.gridX(), packet.gridY());
        if (target == null) return false;

        // The item is taken before syncHost runs, so the host state that is sent already reflects
        // the removal.
        target.take();
        NestedContainerAccess.syncHost(player, stashData, packet.hostZone(), target);
        return true;
    }

    private static boolean discardFromRig(DiscardItemPacket packet, ServerPlayer player, CharacterData character) {
        EquipmentSlotData rig = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null || rig.isEmpty()) return false;

        // The rig stack is reached through the slot's nested wrappers; the instanceof check
        // returns false if the rig slot holds an item that is not a RigItem.
        ItemStack rigStack = rig.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return false;

        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(), player.registryAccess());
        // The client's gridX and gridY select the item; a null result means the cell is empty and
        // nothing changes.
        PlacedItem item = inv.getItemAt(packet.gridX(), packet.gridY());
        if (item == null) return false;
        inv.removeItem(item);
        // Writes the edited grid back onto the rig stack, so the stack's stored contents reflect
        // the removal.
        RigUtils.saveInventory(rigStack, inv, player.registryAccess());
        return true;
    }

    private static boolean discardFromBackpack(DiscardItemPacket packet, ServerPlayer player, CharacterData character) {
        EquipmentSlotData bp = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bp == null || bp.isEmpty()) return false;

        ItemStack bpStack = bp.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return false;

        GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(), player.registryAccess());
        PlacedItem item = inv.getItemAt(packet.gridX(), packet.gridY());
        if (item == null) return false;
        inv.removeItem(item);
        BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
        return true;
    }

    private static boolean discardFromPouch(DiscardItemPacket packet, ServerPlayer player, CharacterData character) {
        EquipmentSlotData pouch = character.getSlot(EquipmentSlotType.POUCH);
        if (pouch == null || pouch.isEmpty()) return false;

        ItemStack pouchStack = pouch.getItem().getItem().getStack();
        if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return false;

        GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), player.registryAccess());
        PlacedItem item = inv.getItemAt(packet.gridX(), packet.gridY());
        if (item == null) return false;
        inv.removeItem(item);
        PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
        return true;
    }

    private static boolean discardFromPocket(DiscardItemPacket packet, CharacterData character) {
        PocketInventory pockets = character.getPocketInventory();
        // Pocket discards use only pocketSlot and ignore the grid fields; an empty slot returns
        // false.
        PlacedItem item = pockets.getItem(packet.pocketSlot());
        if (item == null) return false;
        pockets.removeItem(packet.pocketSlot());
        return true;
    }

    private static boolean discardEquipment(DiscardItemPacket packet, CharacterData character) {
        // The slot is null when the client sent no equipment slot.
        if (packet.equipmentSlot() == null) return false;
        EquipmentSlotData slot = character.getSlot(packet.equipmentSlot());
        if (slot == null || slot.isEmpty()) return false;
        // Clearing the slot discards the equipped item itself rather than something inside it.
        slot.clear();
        return true;
    }

    private static boolean discardFromStash(DiscardItemPacket packet, StashData stashData) {
        GridInventory stash = stashData.getStash();
        PlacedItem item = stash.getItemAt(packet.gridX(), packet.gridY());
        if (item == null) return false;
        // Unlike the rig, backpack and pouch helpers, no save step follows here; the caller's
        // STASH case then sends the stash grid to the player.
        stash.removeItem(item);
        return true;
    }
}
