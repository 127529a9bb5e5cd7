package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigToPocketPacketHandler {

    /**
     * Moves an item from the worn tactical rig into a pocket. A stack of the same kind in the
     * pocket is merged into; an empty pocket takes the item when its one-cell footprint fits. Both
     * sides are re-sent either way.
     */
    public static void handle(MoveRigToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            ContainerHostResolver.Host rig = ContainerHostResolver.resolve(player, character, null, "RIG");
            if (rig == null) return;
            PlacedItem item = rig.inventory().getItemAt(packet.rigX(), packet.rigY());
            if (item == null) return;

            int slot = packet.pocketSlot();
            PocketInventory pockets = character.getPocketInventory();
            PlacedItem occupant = pockets.getItem(slot);
            boolean moved = false;
            if (occupant != null) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> rig.inventory().removeItem(item))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> rig.inventory().removeItem(item));
            } else if (PocketInventory.fitsIn(slot, item.getItem())
                    && PocketInventory.canPlaceIn(slot, item.getItem().getStack())) {
                rig.inventory().removeItem(item);
                // Pocket items always sit at 0,0 of their one-cell slot.
                item.setGridPosition(0, 0);
                pockets.setItem(slot, item);
                moved = true;
            }

            if (moved) rig.save().run();
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            CharacterSyncUtil.syncPockets(player, character);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
