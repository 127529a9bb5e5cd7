/*
 * Moves an item out of the worn tactical rig's grid into an equipment slot on the player's
 * request. The handler reads the rig's grid from the rig stack and finds the item at the requested
 * cell. It removes the item from the grid only after EquipmentService.equip accepts it. It then
 * writes the grid back onto the rig stack and syncs both slots to the player and to trackers.
 */
package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigToEquipPacketHandler {

    public static void handle(final MoveRigToEquipPacket packet, final IPayloadContext context) {
        // The work is queued onto the main server thread, so reads and writes of the character
        // data happen in step with the game tick.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            var character = player.getData(ModAttachments.CHARACTER.get());

            var rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
            if (rigSlot == null || rigSlot.isEmpty()) return;

            var rigStack = rigSlot.getItem().getItem().getStack();
            if (!(rigStack.getItem() instanceof RigItem rigItem)) return;

            var rigGrid = RigUtils.getInventory(
                rigStack,
                rigItem.getGridWidth(),
                rigItem.getGridHeight(),
                player.registryAccess()
            );

            // rigX and rigY come from the client; an empty cell yields null and the request ends
            // with nothing changed.
            PlacedItem placed = rigGrid.getItemAt(packet.rigX(), packet.rigY());
            if (placed == null) return;

            ItemStack stack = placed.getItem().getStack();
            if (!(stack.getItem() instanceof EquipmentItem equipItem)) return;
            if (!equipItem.isValidForSlot(packet.slot())) return;

            // A refusal sends this player a resync of the requested slot and leaves the rig grid
            // untouched, so the item stays where it was.
            if (!EquipmentService.equip(player, character, packet.slot(), placed)) {
                CharacterSyncUtil.resyncRefusedEquip(player, character, packet.slot());
                return;
            }
            // Removal comes only after a successful equip, so a failed equip never loses the item.
            // The grid was read from the rig stack, so the removal lasts only once saveInventory
            // writes it back.
            rigGrid.removeItem(placed);
            RigUtils.saveInventory(rigStack, rigGrid, player.registryAccess());

            // Sync the destination slot and the source (TACTICAL_RIG) slot.
            CharacterSyncUtil.syncSlots(player, character, packet.slot(), EquipmentSlotType.TACTICAL_RIG);
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.pickup(player, stack);
        });
    }
}
