package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.RaidStashGuard;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveEquipItemIntoContainerPacketHandler {

    /**
     * Puts a worn item into a container item lying in one of the player's grids, a world container
     * or a corpse's rig or backpack. The item goes to the first spot inside the container that its
     * layout allows (turned if it only fits that way). It leaves its old place only once it is in;
     * the sides that changed are re-sent.
     */
    public static void handle(MoveEquipItemIntoContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player, packet.targetZone())) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            if (packet.slot() == null) return;
            // A worn rig, backpack or pouch can't go into a container lying inside itself.
            if (packet.slot() == ContainerHostResolver.wornSlot(packet.targetZone())) return;
            EquipmentSlotData slot = character.getSlot(packet.slot());
            if (slot == null || slot.isEmpty()) return;
            PlacedItem item = slot.getItem();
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
                slot.clear();
                target.save().run();
            }

            CharacterSyncUtil.syncSlot(player, character, packet.slot());
            ContainerHostResolver.sync(player, character, stashData, packet.targetZone());
            if (moved) CharacterSyncUtil.broadcastToTrackers(player, character);
            if (moved) ItemActionSounds.drop(player, gridItem.getStack());
        });
    }
}
