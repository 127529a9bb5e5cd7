package syvilor.network.firearm;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.items.firearm.FirearmItem;
import syvilor.skill.MagDrills;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of checking the active weapon's magazine. The check itself is shown on the client;
 * the server only credits Mag Drills for a check of a seated magazine.
 */
public class CheckMagPacketHandler {

    public static void handle(CheckMagPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            EquipmentSlotData slot = character.getSlot(character.getActiveWeaponSlot());
            if (slot == null || slot.isEmpty()) return;
            ItemStack weaponStack = slot.getItem().getItem().getStack();
            if (!(weaponStack.getItem() instanceof FirearmItem gun)) return;
            // Without a magazine there is nothing to check, so nothing is credited.
            if (!gun.hasMagazineLoaded(weaponStack) || gun.isReloading(weaponStack)) return;
            MagDrills.awardCheck(player);
        });
    }
}
