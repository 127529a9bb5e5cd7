package syvilor.network.equipment.pocket;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.grid.ContainerSplit;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveToPocketPacketHandler {

    /**
     * Moves a stash item into a pocket. Refused during a raid, when the stash is out of reach. A
     * stack of the same kind in the pocket is merged into; an empty pocket takes the item when its
     * one-cell footprint fits. Both sides are re-sent either way.
     */
    public static void handle(MoveToPocketPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            ContainerHostResolver.Host stash = ContainerHostResolver.resolve(player, character, stashData, "STASH");
            if (stash == null) return;
            PlacedItem item = stash.inventory().getItemAt(packet.stashX(), packet.stashY());
            if (item == null) return;

            int slot = packet.pocketSlot();
            PocketInventory pockets = character.getPocketInventory();
            PlacedItem occupant = pockets.getItem(slot);
            boolean moved = false;
            if (occupant != null) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> stash.inventory().removeItem(item))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> stash.inventory().removeItem(item));
            } else if (PocketInventory.fitsIn(slot, item.getItem())
                    && PocketInventory.canPlaceIn(slot, item.getItem().getStack())) {
                stash.inventory().removeItem(item);
                // Pocket items always sit at 0,0 of their one-cell slot.
                item.setGridPosition(0, 0);
                pockets.setItem(slot, item);
                moved = true;
            }

            if (moved) stash.save().run();
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncPockets(player, character);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
