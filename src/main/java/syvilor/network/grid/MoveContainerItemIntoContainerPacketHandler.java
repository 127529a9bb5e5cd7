package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.stash.RaidStashGuard;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveContainerItemIntoContainerPacketHandler {

    /**
     * Puts an item from an open loot container into a container item lying in the same container,
     * one of the player's grids or a corpse's rig or backpack. The item goes to the first spot
     * inside the container that its layout allows (turned if it only fits that way). It leaves its
     * old place only once it is in; the sides that changed are re-sent.
     */
    public static void handle(MoveContainerItemIntoContainerPacket packet,
                              IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player, packet.targetZone())) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            // Hidden cells of the source container can't be taken from.
            if (!SearchManager.isRevealed(packet.sourceContainerPos(), packet.srcX(), packet.srcY())) return;
            ContainerHostResolver.Host source = ContainerHostResolver.resolve(player, character, stashData,
                    "CONTAINER", -1, packet.sourceContainerPos());
            if (source == null) return;
            PlacedItem item = source.inventory().getItemAt(packet.srcX(), packet.srcY());
            if (item == null) return;

            // A target container inside the same world container shares its grid, which is then
            // saved (and re-sent) once.
            boolean sameHost = "CONTAINER".equals(packet.targetZone())
                    && packet.sourceContainerPos().equals(packet.targetContainerPos());
            ContainerHostResolver.Host target = sameHost ? source
                    : ContainerHostResolver.resolve(player, character, stashData, packet.targetZone(),
                            packet.targetCorpseEntityId(), packet.targetContainerPos());
            if (target == null) return;
            // Hidden cells of a world container can't be dropped onto.
            if ("CONTAINER".equals(packet.targetZone()) && !SearchManager.isRevealed(
                    packet.targetContainerPos(), packet.containerX(), packet.containerY())) return;

            GridItem gridItem = item.getItem();
            boolean moved = ContainerAutoPlace.placeIntoContainer(player, target.inventory(),
                    packet.containerX(), packet.containerY(), gridItem, packet.rotated());
            if (moved) {
                source.inventory().removeItem(item);
                source.save().run();
                if (!sameHost) target.save().run();
            }

            if (!sameHost) ContainerHostResolver.sync(player, character, stashData, packet.targetZone());
            if (moved) ItemActionSounds.drop(player, gridItem.getStack());
        });
    }
}
