/*
 * Server handler that moves an equipment item from the grid of the worn pouch into an equipment
 * slot. It takes the pouch from the POUCH slot, loads its grid from the stack, and picks the item
 * at the packet's coordinates. EquipmentService.equip places it in the target slot, and only after
 * that succeeds is the item removed and the grid saved back. Both slots are then synced to the
 * player, trackers are updated, and a pickup sound plays.
 */
package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Move equipment from pouch inventory to character equipment slot (server-side).
 */
public class MovePouchToEquipPacketHandler {
    /**
     * The packet names a pouch cell (pouchX, pouchY) and a target equipment slot.
     */
    public static void handle(MovePouchToEquipPacket packet, IPayloadContext context) {
        // Queued so the changes run on the server thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());

            // Find pouch
            EquipmentSlotData pouchSlot = characterData.getSlot(EquipmentSlotType.POUCH);
            // With no pouch worn there is no grid to take from.
            if (pouchSlot == null || pouchSlot.isEmpty()) {
                return;
            }

            ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
            // The stack must be a PouchItem, because its grid width and height are needed to load
            // the inventory.
            if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) {
                return;
            }

            // Load pouch inventory
            GridInventory pouchInventory = PouchUtils.getInventory(
                    pouchStack,
                    pouchItem.getGridWidth(),
                    pouchItem.getGridHeight(),
                    player.registryAccess()
            );

            // Get item to move
            PlacedItem item = pouchInventory.getItemAt(packet.pouchX(), packet.pouchY());
            // getItemAt gives null for an empty cell, which ends the request.
            if (item == null) return;

            ItemStack itemStack = item.getItem().getStack();
            // Non-equipment items cannot be worn.
            if (!(itemStack.getItem() instanceof EquipmentItem equipmentItem)) {
                return;
            }

            // Validate slot is correct for this item
            if (!equipmentItem.isValidForSlot(packet.slot())) {
                // Returns here without any resync to the client.
                return;
            }

            // Equip runs before the removal, so a refused request leaves the pouch unchanged and
            // the client gets the slot resent.
            if (!EquipmentService.equip(player, characterData, packet.slot(), item)) {
                CharacterSyncUtil.resyncRefusedEquip(player, characterData, packet.slot());
                return;
            }

            // Remove from pouch
            pouchInventory.removeItem(item);
            // Saves the edited grid onto the pouch stack so the removal is kept.
            PouchUtils.saveInventory(pouchStack, pouchInventory, player.registryAccess());

            // Sync equipment AND pouch items
            CharacterSyncUtil.syncSlots(player, characterData, packet.slot(), EquipmentSlotType.POUCH);
            // The POUCH slot is included because its contents changed; trackers get the updated
            // character data.
            CharacterSyncUtil.broadcastToTrackers(player, characterData);
            // Uses the stack read before the move, so the sound matches the moved item.
            ItemActionSounds.pickup(player, itemStack);
        });
    }
}
