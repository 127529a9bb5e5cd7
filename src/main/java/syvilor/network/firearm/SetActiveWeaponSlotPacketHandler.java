package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.SyncActiveWeaponSlotPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of a weapon switch. The slot must be a weapon slot holding a firearm, or the
 * scabbard holding the 6Kh5 bayonet, the same rule the client applies before sending. A refused
 * switch sends the current active slot back, so the client returns to it.
 */
public class SetActiveWeaponSlotPacketHandler {

    public static void handle(SetActiveWeaponSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotType slot = packet.slot();
            if (!canActivate(character, slot)) {
                PacketDistributor.sendToPlayer(player, new SyncActiveWeaponSlotPacket(character.getActiveWeaponSlot()));
                return;
            }
            character.setActiveWeaponSlot(slot);
            // Players tracking this one see the weapon in hand change.
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    private static boolean canActivate(CharacterData character, EquipmentSlotType slot) {
        if (slot == null || slot.getCategory() != EquipmentSlotType.Category.WEAPON) return false;
        EquipmentSlotData slotData = character.getSlot(slot);
        if (slotData == null || slotData.isEmpty()) return false;
        PlacedItem placed = slotData.getItem();
        if (placed == null) return false;
        ItemStack stack = placed.getItem().getStack();
        return stack.getItem() instanceof FirearmItem
                || (slot == EquipmentSlotType.SCABBARD && stack.getItem() instanceof SixKh5BayonetItem);
    }
}
