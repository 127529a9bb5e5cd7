package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePocketItemIntoContainerPacketHandler {

    /**
     * Puts the item in a pocket into a container item lying in one of the player's grids, a world
     * container or a corpse's rig or backpack. The item goes to the first spot inside the
     * container that its layout allows (turned if it only fits that way). It leaves its old place
     * only once it is in; the sides that changed are re-sent.
     */
    public static void handle(MovePocketItemIntoContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player, packet.targetZone())) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            PlacedItem item = character.getPocketInventory().getItem(packet.pocketSlot());
            if (item == null) return;
            ContainerHostResolver.Host target = ContainerHostResolver.resolve(player, character, stashData,
                    packet.targetZone(), packet.targetCorpseEntityId(), packet.targetContainerPos());
            if (target == null) return;
            // Hidden cells of a world container can't be dropped onto.
            if ("CONTAINER".equals(packet.targetZone()) && !SearchManager.isRevealed(
                    packet.targetContainerPos(), packet.containerX(), packet.containerY())) return;

            GridItem gridItem = item.getItem();
            boolean moved = ContainerAutoPlace.placeIntoContainer(player, target.inventory(),
                    packet.containerX(), packet.containerY(), gridItem, packet.rotated());
            if (moved) {
                character.getPocketInventory().removeItem(packet.pocketSlot());
                target.save().run();
            }

            CharacterSyncUtil.syncPockets(player, character);
            ContainerHostResolver.sync(player, character, stashData, packet.targetZone());
            if (moved) ItemActionSounds.drop(player, gridItem.getStack());
        });
    }
}
