/*
 * Server handler that moves an equipment item from the grid of the worn backpack into an equipment
 * slot. It takes the backpack from the BACKPACK slot, loads its grid from the stack, and picks the
 * item at the packet's coordinates. EquipmentService.equip places it in the slot before the item
 * is removed from the grid, and only then is the grid saved back. Last, the changed slots go to
 * the player and to tracking players, and a pickup sound plays.
 */
package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Move equipment from backpack inventory to character equipment slot (server-side).
 */
public class MoveBackpackToEquipPacketHandler {
    /**
     * The packet names a grid cell (rigX, rigY) and a target equipment slot.
     */
    public static void handle(MoveBackpackToEquipPacket packet, IPayloadContext context) {
        // Queued so that slot and item-data changes run on the server thread, not the network
        // thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());

            // Find backpack
            EquipmentSlotData backpackSlot = characterData.getSlot(EquipmentSlotType.BACKPACK);
            // With no backpack worn there is nothing to take from, so the request is dropped.
            if (backpackSlot == null || backpackSlot.isEmpty()) {
                return;
            }

            ItemStack backpackStack = backpackSlot.getItem().getItem().getStack();
            // A stack in the BACKPACK slot that is not a BackpackItem has no grid size to load
            // with.
            if (!(backpackStack.getItem() instanceof BackpackItem backpackItem)) {
                return;
            }

            // Load backpack inventory
            GridInventory backpackInventory = BackpackUtils.getInventory(
                    backpackStack,
                    backpackItem.getGridWidth(),
                    backpackItem.getGridHeight(),
                    player.registryAccess()
            );

            // Get item to move
            PlacedItem item = backpackInventory.getItemAt(packet.rigX(), packet.rigY());
            // getItemAt looks up the item at that cell; an empty cell ends the request.
            if (item == null) return;

            ItemStack itemStack = item.getItem().getStack();
            // Items that are not EquipmentItem cannot go in an equipment slot.
            if (!(itemStack.getItem() instanceof EquipmentItem equipmentItem)) {
                return;
            }

            // Validate slot is correct for this item
            if (!equipmentItem.isValidForSlot(packet.slot())) {
                // This early return sends nothing back to the client, unlike a refusal from equip
                // below.
                return;
            }

            // equip sets the same PlacedItem on the target slot; on refusal the item is still in
            // the backpack, and resyncRefusedEquip sends the slot back to the client.
            if (!EquipmentService.equip(player, characterData, packet.slot(), item)) {
                CharacterSyncUtil.resyncRefusedEquip(player, characterData, packet.slot());
                return;
            }

            // Remove from backpack
            backpackInventory.removeItem(item);
            // Writes the edited grid back onto the backpack stack, so the removal is kept with the
            // item.
            BackpackUtils.saveInventory(backpackStack, backpackInventory, player.registryAccess());

            // Sync equipment AND backpack items
            CharacterSyncUtil.syncSlots(player, characterData, packet.slot(), EquipmentSlotType.BACKPACK);
            // The BACKPACK slot is sent along with the target slot because its contents changed;
            // trackers then see the newly worn item.
            CharacterSyncUtil.broadcastToTrackers(player, characterData);
            // itemStack was read before the removal, so the sound is chosen for the moved item.
            ItemActionSounds.pickup(player, itemStack);
        });
    }
}
