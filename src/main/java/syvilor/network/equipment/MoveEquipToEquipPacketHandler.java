package syvilor.network.equipment;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipToEquipPacketHandler {

    /**
     * Moves a worn item straight into another equipment slot, such as a weapon from one weapon
     * slot to the other. The target must be empty and accept the item under the usual equip
     * rules. The source is emptied first so the item does not conflict with itself; a refusal puts
     * it back and re-sends the target slot.
     */
    public static void handle(MoveEquipToEquipPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            if (packet.fromSlot() == null || packet.toSlot() == null || packet.fromSlot() == packet.toSlot()) return;

            EquipmentSlotData from = character.getSlot(packet.fromSlot());
            if (from == null || from.isEmpty()) return;
            PlacedItem item = from.getItem();

            from.clear();
            if (!EquipmentService.equip(player, character, packet.toSlot(), item)) {
                from.setItem(item);
                CharacterSyncUtil.resyncRefusedEquip(player, character, packet.toSlot());
                return;
            }

            CharacterSyncUtil.syncSlots(player, character, packet.fromSlot(), packet.toSlot());
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.pickup(player, item.getItem().getStack());
        });
    }
}
