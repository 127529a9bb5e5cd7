package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.firearm.FirearmItem;
import syvilor.network.character.CharacterSyncUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of cycling the firing mode. The client has already switched its own copy; the
 * server switches the weapon in the active slot the same way and resyncs that slot.
 */
public class CycleFireModePacketHandler {

    public static void handle(CycleFireModePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotType activeSlot = character.getActiveWeaponSlot();
            EquipmentSlotData slot = character.getSlot(activeSlot);
            if (slot == null || slot.isEmpty()) return;
            ItemStack weaponStack = slot.getItem().getItem().getStack();
            if (!(weaponStack.getItem() instanceof FirearmItem gun)) return;
            // Guns with a single mode have nothing to cycle, as on the client.
            if (gun.getFiringModes().size() <= 1) return;
            gun.cycleFiringMode(weaponStack);
            CharacterSyncUtil.syncSlot(player, character, activeSlot);
        });
    }
}
